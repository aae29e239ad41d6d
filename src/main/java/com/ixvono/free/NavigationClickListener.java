/*
 * Bottom-bar click handler for the firewall screen: the clicked view's Integer tag picks the
 * target screen, and unknown tags do nothing. Each branch acts only once the activity's
 * rulesLoaded flag is set. It then calls updateRules(2) if the firewall is enabled, deselects
 * bottom-bar item 2, starts the target and finishes this activity.
 */
package com.ixvono.free;

import android.content.Intent;
import android.view.View;

import java.io.File;

import unnamed.FirewallRules;

class NavigationClickListener implements View.OnClickListener{
    final QWallActivity activity;

    NavigationClickListener(QWallActivity qwallactivity){
        activity=qwallactivity;
    }

    public void onClick(View view){
        // The tag must be an Integer; a missing tag fails with NullPointerException on unboxing,
        // and any other type fails with ClassCastException.
        int tag=((Integer)view.getTag()).intValue();
        if(tag==7890){
            if(activity.rulesLoaded){
                if(FirewallRules.isEnabled(activity))
                    activity.updateRules(2);
                activity.bottomBar.setItemSelected(false,2);
                activity.startActivity(new Intent(activity,Main.class));
                activity.finish();
            }
        }else
        if(tag==7891){
            if(activity.rulesLoaded){
                if(FirewallRules.isEnabled(activity))
                    activity.updateRules(2);
                // This screen needs the per-uid counters under /proc/uid_stat/; without that
                // directory a message is shown and the user stays here, although updateRules(2)
                // has already run.
                if(!(new File("/proc/uid_stat/")).exists()){
                    activity.showMessage(activity.getResources().getString(R.string.main_text1));
                }else{
                    activity.bottomBar.setItemSelected(false,2);
                    activity.startActivity(new Intent(activity,PackageAppActivity.class));
                    activity.finish();
                }
            }
        }else
        if(tag==7896){
            if(activity.rulesLoaded){
                if(FirewallRules.isEnabled(activity))
                    activity.updateRules(2);
                activity.bottomBar.setItemSelected(false,2);
                activity.startActivity(new Intent(activity,SpeedActivity.class));
                activity.finish();
            }
        }else
        if(tag==7897){
            if(activity.rulesLoaded){
                if(FirewallRules.isEnabled(activity))
                    activity.updateRules(2);
                activity.bottomBar.setItemSelected(false,2);
                activity.startActivity(new Intent(activity,MoreActivity.class));
                activity.finish();
            }
        }
    }
}
