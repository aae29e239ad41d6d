/*
 * Dispatches log-loading results by message code. 1112 shows the loaded log text and closes the
 * loading dialog, 1113 only closes the dialog, and any other code does nothing.
 */
package com.ixvono.free;

import android.os.Handler;
import android.os.Message;

class LogHandler extends Handler {
	
	final LogActivity activity;
	
	LogHandler(LogActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1111) {

		} else if (msg.what == 1112) {
			activity.logView.setText(activity.logText);
			if (activity.loadingDialog != null) {
				activity.loadingDialog.dismiss();
			} 
		} else if (msg.what == 1113) {
			if (activity.loadingDialog != null) {
				activity.loadingDialog.dismiss();
			} 
		}
	}
	
}
