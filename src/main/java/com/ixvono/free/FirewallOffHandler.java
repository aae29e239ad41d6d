/*
 * Runs on the activity's handler thread once a firewall-off request has been posted. It closes the
 * progress dialog. If the firewall is already off it shows an explanatory dialog. Otherwise it
 * clears the rules, syncs the switch to the real state and marks both network icons as closed.
 */
package com.ixvono.free;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import unnamed.FirewallRules;

class FirewallOffHandler extends Handler {
	final QWallActivity activity;
	
	FirewallOffHandler(QWallActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		// The progress dialog may never have been shown, hence the null check.
		if (activity.progressDialog != null) {
			activity.progressDialog.dismiss();
			
		} 

		// When the firewall is already off, the dialog gets a message and two button labels from
		// resources.
		if (!FirewallRules.isFirewallOn(activity,false)) {
			activity.showWallDialog(
					activity.getResources().getString(R.string.wall_dialog_message_t3),
					activity.getResources().getString(R.string.wall_dialog_button_t6),
					activity.getResources().getString(R.string.wall_dialog_button_t3));
		} else {
			// A toast is shown only on success. Both outcomes are logged as separate analytics
			// events.
			if (FirewallRules.clearRules(activity,true) ){
				Toast.makeText(activity,activity.getResources().getString(R.string.clear_rules), Toast.LENGTH_SHORT).show();
				FlurryAgent.logEvent("turn_off_firewall_success");
			} else {
				FlurryAgent.logEvent("turn_off_firewall_failed");
			}
			// The status is read again rather than assumed to be off, so the switch still shows on
			// if clearing failed.
			boolean isFirewallOn = FirewallRules.getFirewallStatus(activity);
			activity.firewallSwitch.setChecked(isFirewallOn);
			// Code 9989 is the same message RuleSyncThread posts once the app list is sorted.
			activity.handler.sendEmptyMessage(9989);
			// Both icons are set to their closed images whether or not clearing succeeded.
			activity.iconViews.setGprsIcon(activity.getResources().getDrawable(R.drawable.wall_3g_little_close));
			activity.iconViews.setWifiIcon(activity.getResources().getDrawable(R.drawable.wall_wifi_little_close));
			
		}
	}
}
