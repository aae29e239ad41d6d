/*
 * Any message, including those ProgressAnimThread sends on each step, only invalidates the
 * progress view.
 */
package com.ixvono.free.views;

import android.os.Handler;
import android.os.Message;

class ProgressRedrawHandler extends Handler {

	final ProgressView view;

	ProgressRedrawHandler(ProgressView motionView) {
		super();
		view = motionView;
	}

	@Override
	public void dispatchMessage(Message msg) {
		view.invalidate();
	}
}
