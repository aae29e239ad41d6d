/*
 * Navigation click handler. It opens the command screen when both a city and a brand are already
 * stored, and the location picker otherwise.
 */
package com.ixvono.free;

import android.content.Intent;
import android.view.View;

class CorrectionNavClickListener implements View.OnClickListener {

	final SmsCorrectionActivity activity;
	
	CorrectionNavClickListener(SmsCorrectionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Both stored strings must be non-empty. A missing key reads as empty, so it also leads to
		// QLocationActivity.
		if(!"".equals(activity.preferences.getString("command_city", "")) && 
				!"".equals(activity.preferences.getString("command_brand", ""))){
			activity.startActivity(new Intent(activity, QCommandActivity.class));
		}else{
			activity.startActivity(new Intent(activity, QLocationActivity.class));
		}
	}
}
