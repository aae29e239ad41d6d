/*
 * Passes the index given at construction to MenuButtonBar.listener on each click; the field is
 * read on every click, so a listener set later still takes effect.
 */
package com.ixvono.free.views;

import android.view.View;

class MenuButtonRightListener implements View.OnClickListener {
	MenuButtonRightListener(MenuButtonBar bar, int index) {
		this.bar = bar;
		this.index = index;
	}
 
	@Override
	public void onClick(View v) {
		// Reports this button's fixed index, and clicks made before a listener is set are dropped.
		if (bar.listener != null) {
			bar.listener.onItemAction(index);
		}
	}
 
	final MenuButtonBar bar;
 
	final int index;
}
