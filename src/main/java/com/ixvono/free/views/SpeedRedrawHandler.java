/*
 * Handler that invalidates a SpeedView for every message, ignoring the message's content.
 */
package com.ixvono.free.views;

import android.os.Handler;
import android.os.Message;

class SpeedRedrawHandler extends Handler {
	final SpeedView view;

	SpeedRedrawHandler(SpeedView view) {
		super();
		this.view = view;
	}

	@Override
	public void dispatchMessage(Message msg) {
		view.invalidate();

	}

}
