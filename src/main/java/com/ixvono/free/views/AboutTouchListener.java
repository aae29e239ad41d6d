/*
 * Turns a press on the about view into an item click: the index of the first hit rectangle
 * containing the point goes to the view's listener, if one is set.
 */
package com.ixvono.free.views;

import android.view.MotionEvent;
import android.view.View;

class AboutTouchListener implements View.OnTouchListener{

	final AboutView view;

	AboutTouchListener(AboutView motionView) {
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
				view.listener.onItemClick(v, point);
			}
		}
		// Returning false leaves the event to the view's own touch handling.
		return false;
	}
}
