package com.ixvono.free.views;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Pressed flags cover options 1 to 4; index 0 is reported without a flag.
 */
class DayRemindTouchListener implements View.OnTouchListener {

	final DayRemindView local;

	DayRemindTouchListener(DayRemindView local) {

		this.local = local;
	}

	private int findTouchedIndex(int x, int y) {
		int selIndex = -1;
		for (int i = 0; i < local.touchRects.length; i++) {
			if (local.touchRects[i].contains(x, y)) {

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

			// Returning false hands the event on to the view's own onTouchEvent.
			if (selIndex > -1 && local.listener != null) {

				if (selIndex == 1) {
					local.option1Checked = true;
				} else if (selIndex == 2) {
					local.option2Checked = true;
				} else if (selIndex == 3) {
					local.option3Checked = true;
				} else if (selIndex == 4) {
					local.option4Checked = true;
				}

				local.invalidate();
				return true;
			} else {
				return false;
			}

		} else if (event.getAction() == MotionEvent.ACTION_UP) {

			int x = (int) event.getX();
			int y = (int) event.getY();

			int selIndex = findTouchedIndex(x, y);

			if (selIndex > -1 && local.listener != null) {

				// The listener runs while the option still shows pressed; the flag is cleared
				// afterwards.
				local.listener.onItemClick(v, selIndex);

				if (selIndex == 1) {
					local.option1Checked = false;
				} else if (selIndex == 2) {
					local.option2Checked = false;
				} else if (selIndex == 3) {
					local.option3Checked = false;
				} else if (selIndex == 4) {
					local.option4Checked = false;
				}

				local.invalidate();
				return true;
			} else {
				return false;
			}
		}

		return false;
	}

}
