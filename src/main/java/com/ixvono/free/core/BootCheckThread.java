/*
 * When started, applies the firewall rules on its own thread, using the Context it was given, with
 * both flags false. The BootReceiver passed in is kept in a final field.
 */
package com.ixvono.free.core;

import android.content.Context;

import unnamed.FirewallRules;

/**
 * Applies the firewall rules after boot and falls back to
 * setEnabled(false) when that fails.
 */
class BootCheckThread extends Thread {
	final BootReceiver receiver;
	final Context context;
	
	BootCheckThread(BootReceiver receiver, Context context) {
		super();
		this.receiver = receiver;
		this.context = context;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Thread#run()
	 */
	@Override
	public void run() {
		// Only a false return leads to setEnabled(false); a true return leaves the enabled state
		// untouched.
		if (!FirewallRules.applyRules(context, false, false)) {
			FirewallRules.setEnabled(context, false);
		}
	}
}
