/*
 * Dialog button handler that turns the firewall off through the activity's disableFirewall and
 * then cancels the dialog.
 */
package com.ixvono.free;

import android.content.DialogInterface;

class WallStopClickListener implements DialogInterface.OnClickListener{
    final QWallActivity activity;

    WallStopClickListener(QWallActivity qwallactivity){
        activity=qwallactivity;
    }

    public void onClick(DialogInterface dialoginterface,int i){
        activity.disableFirewall();
        dialoginterface.cancel();
    }
}
