/*
 * Gives the preferential settings view press feedback and item clicks: a press on a hit rectangle
 * redraws it, and a release on one calls the listener with its index and redraws.
 */
package com.ixvono.free.views;

import android.view.MotionEvent;
import android.view.View;

class PreferentialSetTouchListener implements View.OnTouchListener{

	final PreferentialSetView view;

	PreferentialSetTouchListener(PreferentialSetView motionView) {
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
			if (point > -1 && view.listener != null) {
				// Only items 1 and 2 have pressed flags; the press sets secondToggle or
				// thirdToggle so the redraw can show it, and a release on that item clears it.
				if (point == 1) {
					view.secondToggle = true;
				} else if (point == 2) {
					view.thirdToggle = true;
				}
				view.invalidate();
				return true;
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			int point = indexAt((int) event.getX(), (int) event.getY());
			if (point > -1 && view.listener != null) {
				if (point == 1) {
					view.secondToggle = false;
				} else if (point == 2) {
					view.thirdToggle = false;
				}
				view.listener.onItemClick(v, point);
				view.invalidate();
				return true;
			}
		}
		return false;
	}
}
