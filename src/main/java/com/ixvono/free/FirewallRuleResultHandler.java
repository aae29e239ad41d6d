/*
 * Main-thread handler that completes a firewall on/off request whenever it receives a message,
 * ignoring the message contents. It dismisses the activity's progress dialog, then applies or
 * purges rules according to the mode and enable flag fixed at construction. It then syncs the
 * switch and icons and posts code 9989 to the activity's handler. In mode 1 a failed enable shows
 * a dialog, clears the enabled flag and returns early; in other modes a failed enable only
 * suppresses the toast.
 */
package com.ixvono.free;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import unnamed.FirewallRules;

class FirewallRuleResultHandler extends Handler{
    final QWallActivity activity;
    final int mode;
    final boolean enable;

    FirewallRuleResultHandler(QWallActivity qwallactivity,int mode,boolean enable){
        super();
        activity=qwallactivity;
        this.mode=mode;
        this.enable=enable;
    }

    public void handleMessage(Message message){
        if(activity.progressDialog!=null)
            activity.progressDialog.dismiss();
        // Mode 1 failure path: the dialog is shown and the firewall is marked disabled, and the
        // early return skips the switch, icon and 9989 refresh at the end.
        if(mode==1){
            if(enable){
                boolean flag=FirewallRules.applySavedRules(activity,false);
                // Short-circuit: applyRules is only tried when applySavedRules returned true, so a
                // failure in either one takes the rollback path.
                if(!flag||!FirewallRules.applyRules(activity,true,false)){
                    activity.showWallDialog(activity.getResources().getString(R.string.wall_dialog_message_t3),activity.getResources().getString(R.string.wall_dialog_button_t6),activity.getResources().getString(R.string.wall_dialog_button_t3));
                    FirewallRules.setEnabled(activity,false);
                    com.flurry.android.FlurryAgent.logEvent("turn_on_firewall_failed");
                    return;
                }
                Toast.makeText(activity,R.string.rules_applied,Toast.LENGTH_SHORT).show();
            }else{
                FirewallRules.purgeRules(activity);
                Toast.makeText(activity,R.string.rules_saved,Toast.LENGTH_SHORT).show();
            }
        }else{
            if(enable){
                // The order here is the reverse of mode 1, current rules first and saved rules
                // second, and a false result still falls through to the refresh below.
                if(FirewallRules.applyRules(activity,true,false)&&FirewallRules.applySavedRules(activity,false))
                    Toast.makeText(activity,R.string.rules_saved,Toast.LENGTH_SHORT).show();
            }else{
                FirewallRules.purgeRules(activity);
                Toast.makeText(activity,R.string.rules_saved,Toast.LENGTH_SHORT).show();
            }
        }
        // The switch shows the stored enabled state rather than the requested one, so it matches
        // what FirewallRules reports after the calls above.
        boolean enabled=FirewallRules.isEnabled(activity);
        activity.firewallSwitch.setChecked(enabled);
        activity.iconViews.setGprsIcon(activity.getResources().getDrawable(R.drawable.wall_3g_all_open));
        activity.iconViews.setWifiIcon(activity.getResources().getDrawable(R.drawable.wall_wifi_all_open));
        com.flurry.android.FlurryAgent.logEvent("turn_on_firewall_success");
        // 9989 is the code WallMessageHandler treats as rules ready: it refreshes the app list and
        // sets rulesLoaded.
        activity.handler.sendEmptyMessage(9989);
    }
}
