/*
 * Dialog button handler for Main that cancels the dialog on any button and has no other effect.
 */
package com.ixvono.free;

import android.content.DialogInterface;

class MainDialogCancelListener implements DialogInterface.OnClickListener {

	final Main mainActivity;

	MainDialogCancelListener(Main mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
