/*
 * Lets the user drag and tap a floating window. Moves reposition it unless the "float_lock_switch"
 * preference is true. A tap while iconMode is 0 sets iconMode to 1, applies the stored progress,
 * adds the close icon and posts message 1, which FloatWindowHandler handles two seconds later by
 * removing the icon.
 */
package com.ixvono.free.views;

import android.graphics.RectF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.ixvono.free.R;

class FloatDragListener implements View.OnTouchListener {

	final FloatWindow window;

	float[] downPoint;
	float[] upPoint;

	RectF clickArea;

	final int progressPercent;

	FloatDragListener(FloatWindow window, int progressPercent) {
		this.window = window;
		this.progressPercent = progressPercent;
		downPoint = new float[] { 0, 0 };
		upPoint = new float[] { 0, 0 };
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		window.windowParams.gravity = Gravity.TOP | Gravity.LEFT;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downPoint[0] = event.getX();
			downPoint[1] = event.getY();
			// Tap box of 80 by 28 pixels around the raw press point: a press at (100, 200) accepts
			// releases strictly inside x 60..140 and y 186..214.
			clickArea = new RectF(event.getRawX() - 40f, event.getRawY() - 14f, event.getRawX()
					+ 40f, event.getRawY() + 14f);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!window.prefs.getBoolean("float_lock_switch", false)) {
				window.refreshView((int) (event.getRawX() - downPoint[0]), (int) (event.getRawY() - downPoint[1]), window.prefs);
			}
			break;
		case MotionEvent.ACTION_UP:
			upPoint[0] = event.getRawX();
			upPoint[1] = event.getRawY();
			// a tap (release near the press point) shows the close icon for two seconds
			if (upPoint[0] < clickArea.right && upPoint[0] > clickArea.left
					&& upPoint[1] > clickArea.top && upPoint[1] < clickArea.bottom) {
				if (window.iconMode == 0) {
					window.iconMode = 1;
					window.setProgressDrawable(progressPercent);
					window.addLinkIcon(R.drawable.float_close_icon);
					window.handler.sendEmptyMessageDelayed(1, 2000);
				}
			}
			break;
		}
		return true;
	}
}
