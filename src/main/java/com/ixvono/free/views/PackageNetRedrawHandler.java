package com.ixvono.free.views;

import android.os.Handler;
import android.os.Message;

/**
 * Turns any message posted to it into a redraw of the view.
 */
class PackageNetRedrawHandler extends Handler {
	final PackageNetView local;

	PackageNetRedrawHandler(PackageNetView local) {
		// The no-argument Handler binds to the current thread's Looper, so this must be built on
		// the UI thread where invalidate() is allowed.
		super();
		this.local = local;
	}

	@Override
	public void dispatchMessage(Message msg) {
		// Overriding dispatchMessage skips handleMessage and any posted Runnable; only the redraw
		// happens.
		local.invalidate();
	}

}
