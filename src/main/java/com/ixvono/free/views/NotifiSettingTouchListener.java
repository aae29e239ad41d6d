/*
 * Turns touches on a NotifiSettingView into indexed clicks by hit-testing the view's touchRects.
 * Only index 1 has a pressed look, through option1Checked. It is set on press and cleared on
 * release after the listener is told.
 */
package com.ixvono.free.views;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

class NotifiSettingTouchListener implements View.OnTouchListener {

	final NotifiSettingView view;

	NotifiSettingTouchListener(NotifiSettingView view) {
		this.view = view;
	}

	private int findTouchedIndex(int x, int y) {
		int selIndex = -1;
		for (int i = 0; i < view.touchRects.length; i++) {
			if (view.touchRects[i].contains(x, y)) {

				selIndex = i;
				break;
			}
		}

		return selIndex;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			int x = (int) event.getX();
			int y = (int) event.getY();

			int selIndex = findTouchedIndex(x, y);

			// A press with no hit, or on a view with no listener, returns false, so the rest of
			// that gesture goes elsewhere.
			if (selIndex > -1 && view.listener != null) {

				if (selIndex == 1) {
					view.option1Checked = true;
				}

				view.invalidate();
				return true;

			} else {
				return false;
			}

		} else if (event.getAction() == MotionEvent.ACTION_UP) {

			int x = (int) event.getX();
			int y = (int) event.getY();

			int selIndex = findTouchedIndex(x, y);

			if (selIndex > -1 && view.listener != null) {

				// The listener is called while option1Checked is still true; it is cleared
				// afterwards.
				view.listener.onItemClick(v, selIndex);

				if (selIndex == 1) {
					view.option1Checked = false;
				}

				view.invalidate();
				return true;

			} else {
				return false;
			}
		}

		return false;
	}
}
