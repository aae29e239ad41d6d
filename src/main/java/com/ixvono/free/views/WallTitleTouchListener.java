/*
 * On a press inside one of the wall title view's hit rectangles, calls the listener with that
 * index only when the view's mode is 2 or 3; in other modes the press is still consumed.
 */
package com.ixvono.free.views;

import android.view.MotionEvent;
import android.view.View;

class WallTitleTouchListener implements View.OnTouchListener{

	final WallTitleView view;

	WallTitleTouchListener(WallTitleView motionView) {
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
				if (view.mode == 3 || view.mode == 2) {
					view.listener.onItemClick(v, point);
				}
				return true;
			}
		}
		return false;
	}
}
