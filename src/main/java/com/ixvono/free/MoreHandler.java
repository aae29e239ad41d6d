/*
 * Drives the update check on the More screen through messages. 600012 shows a cancelable progress
 * dialog and starts the check, and 600013 starts it without a dialog. 60014 closes the dialog and
 * shows the returned text. 60015 shows the more_text3 message and closes the dialog.
 */
package com.ixvono.free;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

/**
 * Handler for UI events
 */
class MoreHandler extends Handler {

    final MoreActivity activity;
    
    MoreHandler(MoreActivity c) {
        activity = c;
    }
    
    /**
     * 处理UI事件
     * @param msg Message
     */
    @Override
    public void handleMessage(Message msg) {
        if (60014 == msg.what) {
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
            }
            String text = (String) msg.obj;
            if (text != null) {
                // A result that arrives after the activity has stopped is dropped, but the
                // progress dialog above is still closed.
                if (!activity.isStopped) {
                    activity.showMessageDialog(text);
                }
            }
        } else if (60015 == msg.what) {
            activity.showMessageDialog(activity.getResources().getString(R.string.more_text3));
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
            }
        } else if (600012 == msg.what) {
            activity.progressDialog = ProgressDialog.show(activity,
                    activity.getResources().getString(R.string.more_text1),
                    activity.getResources().getString(R.string.more_text2));
            activity.progressDialog.setCancelable(true);
            activity.startUpdateCheck();
        } else if (600013 == msg.what) {
            activity.startUpdateCheck();
        }
    }
}
