/*
 * Click handler bound to one fixed index, which it passes to the location view's listener through
 * onItemAction when a listener is set.
 */
package com.ixvono.free.views;

import android.view.View;

class LocationClickListener implements View.OnClickListener {

	final LocationView view;

	final int index;

	LocationClickListener(LocationView view, int index) {
		this.view = view;
		this.index = index;
	}

	@Override
	public void onClick(View v) {
		if (view.listener != null) {
			view.listener.onItemAction(index);
		}
	}
}
