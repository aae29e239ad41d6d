/*
 * Reports its fixed index to the wall remind view's listener through onItemAction on every click,
 * when a listener is set.
 */
package com.ixvono.free.views;

import android.view.View;

class WallRemindButtonListener implements View.OnClickListener {

	final WallRemindView view;

	final int index;

	WallRemindButtonListener(WallRemindView view, int index) {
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
