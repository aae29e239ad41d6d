/*
 * Handles a dialog button by cancelling the dialog, whichever button was pressed.
 */
package com.ixvono.free.views;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {

	final NetAppListView view;

	DialogCancelListener(NetAppListView view) {
		this.view = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
