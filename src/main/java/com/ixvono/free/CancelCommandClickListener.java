/*
 * Dialog button handler that cancels its dialog whichever button was pressed.
 */
package com.ixvono.free;

import android.content.DialogInterface;

class CancelCommandClickListener implements DialogInterface.OnClickListener {
	
	final QCommandActivity activity;
	
	CancelCommandClickListener(QCommandActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

}
