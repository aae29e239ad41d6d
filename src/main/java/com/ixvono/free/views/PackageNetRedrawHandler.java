/*
 * Handler that invalidates a PackageNetView for every message, whatever the message holds.
 */
package com.ixvono.free.views;

import android.os.Handler;
import android.os.Message;

class PackageNetRedrawHandler extends Handler {
	final PackageNetView view;

	PackageNetRedrawHandler(PackageNetView view) {
		super();
		this.view = view;
	}

	@Override
	public void dispatchMessage(Message msg) {
		view.invalidate();
	}

}
