package com.ixvono.free;

import android.content.DialogInterface;

/**
 * Only closes the dialog. The activity is left alone.
 */
class SpeedPromptCancelListener implements DialogInterface.OnClickListener {

	final SpeedActivity speedActivity;

	SpeedPromptCancelListener(SpeedActivity speedActivity) {
		this.speedActivity = speedActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
