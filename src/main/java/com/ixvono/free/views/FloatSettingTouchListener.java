/*
 * Gives the float settings view press feedback and item clicks: a press on a hit rectangle only
 * redraws, and a release on one calls the callback with its index and redraws. Misses, or no
 * callback, return false.
 */
package com.ixvono.free.views;

import android.view.MotionEvent;
import android.view.View;

class FloatSettingTouchListener implements View.OnTouchListener{

	final FloatSettingView view;

	FloatSettingTouchListener(FloatSettingView motionView) {
		view = motionView;
	}

	private int indexAt(int x, int y) {
		for (int i = 0; i < view.rects.length; i++) {
			if (view.rects[i].contains(x, y)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			int point = indexAt((int) event.getX(), (int) event.getY());
			if (point > -1 && view.callback != null) {
				view.invalidate();
				return true;
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// The release is tested on its own, so it counts even if the press began on another
			// rectangle.
			int point = indexAt((int) event.getX(), (int) event.getY());
			if (point > -1 && view.callback != null) {
				view.callback.onItemClick(v, point);
				view.invalidate();
				return true;
			}
		}
		return false;
	}
}
