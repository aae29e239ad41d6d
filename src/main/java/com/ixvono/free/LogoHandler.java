/*
 * Drives the splash screen of LogoActivity. Message 1 builds its layout and queues message 0 one
 * second later; message 0 opens Main with a flag extra and finishes the splash.
 */
package com.ixvono.free;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

class LogoHandler extends Handler {
	final LogoActivity activity;

	LogoHandler(LogoActivity logoActivity) {
		this.activity = logoActivity;
	}

	@Override
	public void dispatchMessage(Message msg) {
		if (msg.what == 0) {
			Intent i = new Intent(activity, Main.class);
			i.putExtra("everydayday_times_open", true);
			activity.startActivity(i);
			activity.finish();
		} else if (msg.what == 1) {
			activity.buildLayout();
			activity.handler.sendEmptyMessageDelayed(0, 1000L);
		}
	}
}
