/*
 * Removes the floating window's icon on message 1, which is posted two seconds after a tap, and
 * ignores other messages.
 */
package com.ixvono.free.views;

import android.os.Handler;
import android.os.Message;

class FloatWindowHandler extends Handler {

	final FloatWindow window;

	FloatWindowHandler(FloatWindow window) {
		super();
		this.window = window;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			window.removeIcon();
		}
	}
}
