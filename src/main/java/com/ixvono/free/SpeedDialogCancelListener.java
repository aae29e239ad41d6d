/*
 * Dialog button handler for SpeedActivity that cancels the dialog on any button and does nothing
 * else.
 */
package com.ixvono.free;

import android.content.DialogInterface;

class SpeedDialogCancelListener implements DialogInterface.OnClickListener {

	final SpeedActivity speedActivity;

	SpeedDialogCancelListener(SpeedActivity speedActivity) {
		this.speedActivity = speedActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
