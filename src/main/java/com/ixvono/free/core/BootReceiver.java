/*
 * Starts a BootCheckThread with this receiver and the context on each broadcast, so onReceive
 * returns at once and the work runs on that thread.
 */
package com.ixvono.free.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * At boot, applies the saved firewall rules (FirewallRules applies none while the firewall is off).
 */
public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		new BootCheckThread(this, context).start();
	}
}
