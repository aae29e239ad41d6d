package com.ixvono.free.views;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Only index 4 shows a pressed state, and only in mode 1.
 */
class NetRemindTouchListener implements View.OnTouchListener {

	final NetRemindView local;

	NetRemindTouchListener(NetRemindView local) {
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

			if (selIndex > -1 && local.listener != null) {

				if (selIndex == 4) {
					if(local.mode == 1){
						local.checked = true;
					}
				}

				local.requestRedraw();
				return true;

			} else {
				return false;
			}

		} else if (event.getAction() == MotionEvent.ACTION_UP) {

			int x = (int) event.getX();
			int y = (int) event.getY();

			int selIndex = findTouchedIndex(x, y);

			if (selIndex > -1 && local.listener != null) {

				// The listener runs before the pressed state is cleared.
				local.listener.onItemClick(v, selIndex);

				if (selIndex == 4) {
					if(local.mode == 1){
						local.checked = false;
					}
				}

				local.requestRedraw();
				return true;

			} else {
				return false;
			}
		}

		return false;
	}
}
