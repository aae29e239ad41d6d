/*
 * Dialog button handler that only cancels its dialog and does nothing with the activity it is
 * given.
 */
package com.ixvono.free;

import android.content.DialogInterface;

class WallCancelClickListener implements DialogInterface.OnClickListener{
    final QWallActivity activity;

    WallCancelClickListener(QWallActivity qwallactivity){
        activity=qwallactivity;
    }

    public void onClick(DialogInterface dialoginterface,int i){
        dialoginterface.cancel();
    }
}
