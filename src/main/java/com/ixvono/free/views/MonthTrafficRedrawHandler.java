/*
 * Because dispatchMessage is overridden, every message, whatever its code, only makes the month
 * traffic view redraw.
 */
package com.ixvono.free.views;

import android.os.Handler;
import android.os.Message;

class MonthTrafficRedrawHandler extends Handler {

	final MonthTrafficView view;

	MonthTrafficRedrawHandler(MonthTrafficView motionView) {
		super();
		view = motionView;
	}

	@Override
	public void dispatchMessage(Message msg) {
		view.invalidate();
	}
}
