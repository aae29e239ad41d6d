package com.ixvono.free.views;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Sets an option's pressed flag on down and clears it on up; index 0 changes no flag but is still
 * reported.
 */
class SmsCorrectionTouchListener implements View.OnTouchListener {
	final SmsCorrectionView local;

	SmsCorrectionTouchListener(SmsCorrectionView local) {
		this.local = local;
	}

	private int findTouchedIndex(int x, int y) {
		int selIndex = -1;
		for (int i = 0; i < local.scaledTouchRects.length; i++) {
			if (local.scaledTouchRects[i].contains(x, y)) {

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
				if (selIndex == 1) {
					local.option1Checked = false;
				} else if (selIndex == 2) {
					local.option2Checked = false;
				} else if (selIndex == 3) {
					local.option3Checked = false;
				}

				// The flag is already cleared when the listener runs.
				local.listener.onItemClick(v, selIndex);
				local.invalidate();
				return true;
			} else {
				return false;
			}
		}

		return false;
	}

}
