/*
 * Dialog button handler for MoreActivity that cancels the dialog on any button and does nothing
 * else.
 */
package com.ixvono.free;

import android.content.DialogInterface;

class MoreDialogCancelListener implements DialogInterface.OnClickListener {

	final MoreActivity moreActivity;

	MoreDialogCancelListener(MoreActivity moreActivity) {
		this.moreActivity = moreActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
