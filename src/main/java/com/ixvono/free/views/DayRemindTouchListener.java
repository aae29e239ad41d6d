/*
 * Turns touches on a DayRemindView into indexed clicks by hit-testing the view's touchRects. On
 * press it sets the matching optionN flag for indices 1 to 4 and redraws, so the option shows as
 * pressed. On release inside a rect it reports the index to the view's listener, clears that flag
 * and redraws. Index 0 or any index above 4 is still reported but changes no flag.
 */
package com.ixvono.free.views;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

class DayRemindTouchListener implements View.OnTouchListener {

	final DayRemindView view;

	DayRemindTouchListener(DayRemindView view) {

		this.view = view;
	}

	/**
	 * Returns the first rect containing the point, or -1 if none; overlapping rects resolve to the
	 * lowest index.
	 */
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

			// Returning false on a missed or listener-less press means the view does not consume
			// the gesture, so the matching release is not delivered here.
			if (selIndex > -1 && view.listener != null) {

				if (selIndex == 1) {
					view.option1Checked = true;
				} else if (selIndex == 2) {
					view.option2Checked = true;
				} else if (selIndex == 3) {
					view.option3Checked = true;
				} else if (selIndex == 4) {
					view.option4Checked = true;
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

				// The listener runs before the flag is cleared, so during the callback the option
				// still reads as checked.
				view.listener.onItemClick(v, selIndex);

				if (selIndex == 1) {
					view.option1Checked = false;
				} else if (selIndex == 2) {
					view.option2Checked = false;
				} else if (selIndex == 3) {
					view.option3Checked = false;
				} else if (selIndex == 4) {
					view.option4Checked = false;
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
