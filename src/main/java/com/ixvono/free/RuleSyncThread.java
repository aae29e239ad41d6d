/*
 * Runs off the main thread to bring the app list's blocked flags in line with the current firewall
 * rules. It loads the app items once if they are missing and parses the rules read from
 * FirewallRules. It matches each rule to an app by the numeric suffix of its name, sorts the list,
 * then posts message 9989 to the activity's handler.
 */
package com.ixvono.free;

import android.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import unnamed.DataUsageUtils;
import unnamed.FirewallRules;
import unnamed.NamedToggle;
import unnamed.RuleParser;

class RuleSyncThread extends Thread {
	final WallMessageHandler owner;
	
	RuleSyncThread(WallMessageHandler owner) {
		this.owner = owner;
	}
	
	@Override
    public void run() {
		// The loaded items are kept on the activity, so later runs reuse them.
		if (owner.activity.appItems == null) {
			owner.activity.appItems = FirewallRules.loadAppItems(owner.activity);
		}
		
		// parseRules may return null, and both later uses check for it.
		HashMap<String, NamedToggle> items = RuleParser.parseRules(FirewallRules.readRules(owner.activity));
		if (items != null && items.size() > 0) {
			Set<Map.Entry<String, NamedToggle>> entries = items.entrySet();
			// Every app is compared with every rule. Apps with no matching rule keep their
			// previous flags.
			for (int i = 0; i < owner.activity.appItems.length; i++) {
				for (Map.Entry<String, NamedToggle> entry : entries) {
					if (entry != null) {
						String key = entry.getValue().getName();
						// A name must contain an underscore, and the id is the text after the
						// first one. For example, "x_35" gives "35", which matches uid 10035.
						if (null != key && key.indexOf("_") > -1) {
							key = key.substring(key.indexOf("_") + 1, key.length()) ;
							if (null != key && key.length() > 0 && DataUsageUtils.isNumeric(key)) {
								Log.d("QWallActivity", "=================>"
										+ key);
								// rule names carry the app id, uids start at 10000
								if (owner.activity.appItems[i].uid == Integer.parseInt(key.trim()) + 10000) {
									// Blocked flags are the inverse of the rule's allowed flags,
									// for mobile and Wi-Fi separately.
									owner.activity.appItems[i].mobileBlocked = !entry.getValue()
											.isMobileAllowed();
									owner.activity.appItems[i].wifiBlocked = !entry.getValue()
											.isWifiAllowed();
								}
							}
						}
					 }
				}
			}
		}
		if (items != null) {
			// The parsed map is only needed here, so it is emptied once applied.
			items.clear();
		}
		// The sort runs even when no rules matched. The message then tells the handler the list is
		// ready.
		Arrays.sort(owner.activity.appItems, new FirewallRuleEntryComparator(this));
		owner.activity.handler.sendEmptyMessage(9989);
	}
}
