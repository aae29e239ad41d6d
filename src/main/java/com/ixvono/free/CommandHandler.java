package com.ixvono.free;

import android.os.Handler;
import android.os.Message;

/**
 * Every message, whatever its code, makes the activity show its traffic input dialog.
 */
class CommandHandler extends Handler {
	final QCommandActivity activity;
	CommandHandler(QCommandActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		activity.showTrafficInputDialog();
	}
}
