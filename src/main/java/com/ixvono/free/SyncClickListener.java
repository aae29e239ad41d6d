/*
 * Logs a sync-carrier click to Flurry. It then opens QLocationActivity while the first_location
 * preference is true, which is its default when unset, and QCommandActivity once it is false.
 */
package com.ixvono.free;

import android.content.Intent;
import android.view.View;

import com.flurry.android.FlurryAgent;

class SyncClickListener implements View.OnClickListener {
	final SettingActivity activity;

	SyncClickListener(SettingActivity settingActivity) {
		this.activity = settingActivity;
	}

	@Override
	public void onClick(View v) {
		FlurryAgent.logEvent("click_sync_carrier", false);
		if (this.activity.prefs.getBoolean("first_location", true)) {
			activity.startActivity(new Intent(activity, QLocationActivity.class));
		} else {
			activity.startActivity(new Intent(activity, QCommandActivity.class));
		}
	}
}
