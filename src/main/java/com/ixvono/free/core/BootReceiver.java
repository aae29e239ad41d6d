package com.ixvono.free.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.FirewallRules;

/**
 * At boot, applies the saved firewall rules when the firewall is on.
 */
public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (FirewallRules.isEnabled(context)) {
			new BootCheckThread(this, context).start();
		}
	}
}
