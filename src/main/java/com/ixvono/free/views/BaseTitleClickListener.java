/*
 * Forwards every click on the title view to its listener as item index 4, when a listener is set.
 */
package com.ixvono.free.views;

import android.view.View;

class BaseTitleClickListener implements View.OnClickListener {

	final BaseTitleView view;

	BaseTitleClickListener(BaseTitleView view) {
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		if (view.listener != null) {
			view.listener.onItemClick(v, 4);
		}
	}

}
