/*
 * Turns touches on a NetRemindView into indexed clicks by hit-testing the view's touchRects. Only
 * index 4 in mode 1 shows a pressed state, through the view's checked flag. Press and release both
 * call requestRedraw rather than invalidating directly.
 */
package com.ixvono.free.views;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

class NetRemindTouchListener implements View.OnTouchListener {

	final NetRemindView view;

	NetRemindTouchListener(NetRemindView view) {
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

			if (selIndex > -1 && view.listener != null) {

				// Other indices, or index 4 in any other mode, still consume the press and redraw,
				// but they set no flag.
				if (selIndex == 4) {
					if(view.mode == 1){
						view.checked = true;
					}
				}

				view.requestRedraw();
				return true;

			} else {
				// Not consuming a missed press means this listener will not see the release of
				// that gesture.
				return false;
			}

		} else if (event.getAction() == MotionEvent.ACTION_UP) {

			int x = (int) event.getX();
			int y = (int) event.getY();

			int selIndex = findTouchedIndex(x, y);

			if (selIndex > -1 && view.listener != null) {

				// The listener is notified before checked is reset, so the callback can still
				// observe the pressed state.
				view.listener.onItemClick(v, selIndex);

				if (selIndex == 4) {
					if(view.mode == 1){
						view.checked = false;
					}
				}

				view.requestRedraw();
				return true;

			} else {
				return false;
			}
		}

		return false;
	}
}
