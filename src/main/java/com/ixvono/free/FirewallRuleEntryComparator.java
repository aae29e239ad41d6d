/*
 * Comparator for firewall rule entries. It is built by RuleSyncThread and keeps it as host, though
 * compare never reads it.
 */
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

    public int compare(FirewallRules.FirewallRuleEntry left,FirewallRules.FirewallRuleEntry right){
        // True when both entries are blocked somewhere, or both are open on every network.
        boolean sameGroup=(left.mobileBlocked | left.wifiBlocked)==(right.mobileBlocked | right.wifiBlocked);
        int i;
        // For example, a blocked entry against an open one gives -1, so the blocked entry comes
        // first. Two open entries named "b" and "A" sort "A" before "b".
        if(sameGroup)
            i=String.CASE_INSENSITIVE_ORDER.compare(left.names[0],right.names[0]);
        else
        if(!(left.mobileBlocked | left.wifiBlocked))
            i=1;
        else
            i=-1;
        return i;
    }
}
