package com.ixvono.free.views;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Drives the pressed state and clicks of a PackageNetView from its rects. Unlike the other
 * listeners it returns true for every event, so it receives the whole gesture even when the press
 * missed. A click fires only on ACTION_UP inside a rect.
 */
class PackageTouchListener implements View.OnTouchListener {

	final PackageNetView view;

	PackageTouchListener(PackageNetView view) {
		this.view = view;
	}

	private int findTouchedIndex(int x, int y) {
		int selIndex = -1;
		for (int i = 0; i < view.rects.length; i++) {
			if (view.rects[i].contains(x, y)) {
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

			// The pressed state is set only when the press lands in a rect and a listener exists.
			if (selIndex > -1 && view.listener != null) {
				view.pressed = true;
				view.requestRedraw();
			}

		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

			int x = (int) event.getX();
			int y = (int) event.getY();

			int selIndex = findTouchedIndex(x, y);

			// Pressed is cleared on any release or cancel, wherever it happens, so the highlight
			// cannot stay stuck.
			view.pressed = false;
			view.requestRedraw();
			// A cancel never clicks, even if its coordinates fall inside a rect.
			if (event.getAction() == MotionEvent.ACTION_UP && selIndex > -1 && view.listener != null) {
				view.listener.onItemClick(v, selIndex);

			}
		}

		return true;
	}

}
