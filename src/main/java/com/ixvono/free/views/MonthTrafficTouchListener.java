package com.ixvono.free.views;

import android.view.MotionEvent;
import android.view.View;

/**
 * Marks the touched hit rect as selected on press, then clears it and reports a click on release
 * inside a rect.
 */
class MonthTrafficTouchListener implements View.OnTouchListener{

	final MonthTrafficView view;

	MonthTrafficTouchListener(MonthTrafficView motionView) {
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
			// Touches are consumed only over a hit rect and only once a listener is set. Without a
			// listener nothing is ever selected.
			if (point > -1 && view.listener != null) {
				view.selected[point] = true;
				view.refresh();
				return true;
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			int point = indexAt((int) event.getX(), (int) event.getY());
			if (point > -1 && view.listener != null) {
				view.listener.onItemClick(v, point);
				view.selected[point] = false;
				view.refresh();
				return true;
			}
		}
		return false;
	}
}
