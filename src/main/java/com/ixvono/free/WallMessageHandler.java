/*
 * Message handler for the firewall screen: it hands loading to a RuleSyncThread that receives this
 * handler, and on completion updates the activity. Message codes other than the two checked are
 * ignored.
 */
package com.ixvono.free;

import android.os.Handler;
import android.os.Message;

class WallMessageHandler extends Handler{
    final QWallActivity activity;

    WallMessageHandler(QWallActivity qwallactivity){
        super();
        activity=qwallactivity;
    }

    public void handleMessage(Message message){
        // 9988 starts loading the rules, 9989 signals that they are ready
        if(9988==message.what){
            new RuleSyncThread(this).start();
        }else if(9989==message.what){
            if(activity.progressDialog!=null){
                activity.progressDialog.dismiss();
            }
            activity.refreshAppList();
            // The flag is set after refreshAppList, so NavigationClickListener ignores taps until
            // the list has been refreshed.
            activity.rulesLoaded=true;
        }
    }
}
