/*
 * Confirm handler for the SMS-edit dialog. It asks the main activity to init its service, logs an
 * analytics event and opens QLocationActivity.
 */
package com.ixvono.free;

import android.content.DialogInterface;
import android.content.Intent;

import com.flurry.android.FlurryAgent;

class EditSmsClickListener implements DialogInterface.OnClickListener {
	
	final MainMessageHandler owner;
	
	EditSmsClickListener(MainMessageHandler owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		owner.mainActivity.initService();
		FlurryAgent.logEvent("click_sms_edit", false);
		owner.mainActivity.startActivity(new Intent(owner.mainActivity, QLocationActivity.class));
	}

}
