package com.ixvono.free.views;

import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;

/**
 * Marks the touched hit rect as selected on press. A release or cancel clears it, and only a release
 * inside the pressed rect reports a click.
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
		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			int point = indexAt((int) event.getX(), (int) event.getY());
			boolean click = event.getAction() == MotionEvent.ACTION_UP && point > -1 && view.selected[point];
			if (click && view.listener != null) {
				view.listener.onItemClick(v, point);
			}
			Arrays.fill(view.selected, false);
			view.refresh();
			return click;
		}
		return false;
	}
}
