/*
 * Stores the inverse of the checkbox in the default preferences: checking writes wall_remind false
 * and unchecking writes true, so a checked box means no reminder.
 */
package com.ixvono.free;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

class WallRemindCheckedListener implements CompoundButton.OnCheckedChangeListener{
    final QWallActivity activity;

    WallRemindCheckedListener(QWallActivity qwallactivity){
        activity=qwallactivity;
    }

    public void onCheckedChanged(CompoundButton compoundbutton,boolean checked){
        // commit writes synchronously before returning, so the value is on disk by the time the
        // listener ends.
        SharedPreferences.Editor ed=PreferenceManager.getDefaultSharedPreferences(activity).edit();
        if(checked){
            ed.putBoolean("wall_remind",false);
            ed.commit();
        }else{
            ed.putBoolean("wall_remind",true);
            ed.commit();
        }
    }
}
