/*
 * Runs the location query through messages. 88881 shows a cancelable progress dialog, starts a UID
 * fetch if none is stored and starts the query. 88882 starts the query again without a dialog.
 * 88883 and 88884 end it by closing the dialog and showing the result text or the location_text3
 * message.
 */
package com.ixvono.free;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import unnamed.UidFetcher;

/**
 * 位置查询业务处理器
 */
class LocationQueryHandler extends Handler {
	final QLocationActivity activity;
    
	/**
	 * @param c 所属界面
	 */
    LocationQueryHandler(QLocationActivity c) {
        activity = c;
    }
    
    /**
     * 处理UI事件
     * @param msg Message
     */
    @Override
    public void handleMessage(Message msg) {
        if (88881 == msg.what) {
            activity.progressDialog = ProgressDialog.show(activity, 
                    activity.getResources().getString(R.string.location_text1),
                    activity.getResources().getString(R.string.location_text2));
            activity.progressDialog.setCancelable(true);
            String uid = activity.prefs.getString("UID", null);
            // The query starts right after fetcher.start returns, whether or not a UID was stored.
            if (null == uid) {
                UidFetcher fetcher = new UidFetcher();
                fetcher.start(activity);
            }
            activity.startQuery();
        } else if (88882 == msg.what) {
            activity.startQuery();
        } else if (88883 == msg.what) {
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
            }
            // The dialog is closed before the destroyed check so it is not left on screen. The
            // text is shown only while the activity is alive, and a null result shows nothing.
            if (activity.destroyed) {
                return;
            }
            String text = (String) msg.obj;
            if (text != null) {
                activity.showMessage(text);
            }
        } else if (88884 == msg.what) {
            if (activity.destroyed) {
                return;
            }
            activity.showMessage(activity.getResources().getString(R.string.location_text3));
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
            }
        }
    }
    
}
