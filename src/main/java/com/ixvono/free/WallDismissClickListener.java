/*
 * Dialog button handler that simply cancels the dialog; the QWallActivity reference plays no part
 * in it.
 */
package com.ixvono.free;

import android.content.DialogInterface;

class WallDismissClickListener implements DialogInterface.OnClickListener{
    final QWallActivity activity;

    WallDismissClickListener(QWallActivity qwallactivity){
        activity=qwallactivity;
    }

    public void onClick(DialogInterface dialoginterface,int i){
        dialoginterface.cancel();
    }
}
