/*
 * Dialog button handler that opens a fixed forum thread with a VIEW intent and then cancels the
 * dialog; the browser choice is left to the system.
 */
package com.ixvono.free;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class ForumLinkClickListener implements DialogInterface.OnClickListener{
    final QWallActivity activity;

    ForumLinkClickListener(QWallActivity qwallactivity){
        activity=qwallactivity;
    }

    public void onClick(DialogInterface dialoginterface,int i){
        activity.startActivity(new Intent("android.intent.action.VIEW",Uri.parse("http://forum.example/forum.php?mod=viewthread&tid=51473&extra=page%3D1")));
        dialoginterface.cancel();
    }
}
