/*
 * On message 1, stores false under the "change_connecation" preference and removes the floating
 * window icon. All other message codes are ignored.
 */
package com.ixvono.free.core;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.ixvono.free.ZftApplication;
import com.ixvono.free.views.FloatWindow;

class ConnectionResetHandler extends Handler {
	final ConnectivityChangeReceiver receiver;

	ConnectionResetHandler(ConnectivityChangeReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			ZftApplication app = ZftApplication.getInstance();
			// The preference write is skipped when no application instance exists yet, but the
			// icon is removed in either case.
			if (app != null) {
				SharedPreferences.Editor editor = PreferenceManager
						.getDefaultSharedPreferences(app).edit();
				editor.putBoolean("change_connecation", false);
				editor.commit();
			}
			FloatWindow.getInstance().removeIcon();
		}
	}
}
