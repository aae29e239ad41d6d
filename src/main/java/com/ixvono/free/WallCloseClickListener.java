/*
 * Dialog button handler that cancels its dialog; the QWallActivity passed in is stored but not
 * consulted.
 */
package com.ixvono.free;

import android.content.DialogInterface;

class WallCloseClickListener implements DialogInterface.OnClickListener{
    final QWallActivity activity;

    WallCloseClickListener(QWallActivity qwallactivity){
        activity=qwallactivity;
    }

    public void onClick(DialogInterface dialoginterface,int i){
        dialoginterface.cancel();
    }
}
