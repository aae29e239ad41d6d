/*
 * Calls the link view's listener with the index of the hit rectangle under a release; presses only
 * claim the gesture.
 */
package com.ixvono.free.views;

import android.view.MotionEvent;
import android.view.View;

class LinkTouchListener implements View.OnTouchListener {

	final LinkView view;

	LinkTouchListener(LinkView motionView) {
		view = motionView;
	}

	private int indexAt(int x, int y) {
		for (int i = 0; i < view.hitRects.length; i++) {
			if (view.hitRects[i].contains(x, y)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			int point = indexAt((int) event.getX(), (int) event.getY());
			if (point > -1 && view.listener != null) {
				return true;
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			int point = indexAt((int) event.getX(), (int) event.getY());
			if (point > -1 && view.listener != null) {
				view.listener.onItemClick(v, point);
			}
		}
		// Returning true for every event keeps the whole gesture coming to this listener, so the
		// up event arrives even after a press that missed.
		return true;
	}
}
