package com.ixvono.free;

import java.util.Comparator;

import unnamed.FirewallRules;

/**
 * Sorts entries blocked on mobile or Wi-Fi ahead of fully open ones. Within each group, entries
 * are ordered by names[0], ignoring case, so names must be non-empty.
 */
class FirewallRuleEntryComparator implements Comparator<FirewallRules.FirewallRuleEntry>{
    final RuleSyncThread host;

    FirewallRuleEntryComparator(RuleSyncThread ruleSyncThread){
        host=ruleSyncThread;
    }

    public int compare(FirewallRules.FirewallRuleEntry s1,FirewallRules.FirewallRuleEntry s2){
        // True when both entries are blocked somewhere, or both are open on every network.
        boolean flag=(s1.mobileBlocked | s1.wifiBlocked)==(s2.mobileBlocked | s2.wifiBlocked);
        int i;
        if(flag)
            i=String.CASE_INSENSITIVE_ORDER.compare(s1.names[0],s2.names[0]);
        else
        if(!(s1.mobileBlocked | s1.wifiBlocked))
            i=1;
        else
            i=-1;
        return i;
    }
}
