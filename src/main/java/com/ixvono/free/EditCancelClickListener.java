/*
 * Logs the cancel-edit analytics event, then cancels the dialog.
 */
package com.ixvono.free;

import android.content.DialogInterface;

import com.flurry.android.FlurryAgent;

class EditCancelClickListener implements DialogInterface.OnClickListener {
	
	final MainMessageHandler owner;
	
	EditCancelClickListener(MainMessageHandler owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		FlurryAgent.logEvent("click_cancel_edit", false);
		dialog.cancel();
	}

}
