/*
 * Turns touches on an SmsCorrectionView into indexed clicks by hit-testing scaledTouchRects.
 * Indices 1 to 3 set their optionN flag on press. On release the flag is cleared first, and only
 * then is the listener called, so the callback already sees the option unchecked. A missed or
 * listener-less press returns false and is not consumed.
 */
package com.ixvono.free.views;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

class SmsCorrectionTouchListener implements View.OnTouchListener {
	final SmsCorrectionView view;

	SmsCorrectionTouchListener(SmsCorrectionView view) {
		this.view = view;
	}

	/**
	 * Hit-tests against the scaled rects, so they must already match the view's drawn size; the
	 * first match wins and -1 means no hit.
	 */
	private int findTouchedIndex(int x, int y) {
		int selIndex = -1;
		for (int i = 0; i < view.scaledTouchRects.length; i++) {
			if (view.scaledTouchRects[i].contains(x, y)) {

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

			if (selIndex > -1 && view.listener != null) {

				if (selIndex == 1) {
					view.option1Checked = true;
				} else if (selIndex == 2) {
					view.option2Checked = true;
				} else if (selIndex == 3) {
					view.option3Checked = true;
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
				// Index 0 or any index above 3 clears no flag but is still reported.
				if (selIndex == 1) {
					view.option1Checked = false;
				} else if (selIndex == 2) {
					view.option2Checked = false;
				} else if (selIndex == 3) {
					view.option3Checked = false;
				}

				// The redraw follows the callback, so any state the listener changes shows in the
				// same frame.
				view.listener.onItemClick(v, selIndex);
				view.invalidate();
				return true;
			} else {
				return false;
			}
		}

		return false;
	}

}
