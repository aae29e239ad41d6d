/*
 * Click handler that turns the floating window off. It sets iconMode to 0, saves
 * is_float_window_switch as false, and then removes the icon and the view.
 */
package com.ixvono.free.views;

import android.content.SharedPreferences;
import android.view.View;

class FloatWindowDisableListener implements View.OnClickListener {

	final FloatWindow view;

	FloatWindowDisableListener(FloatWindow view) {
		this.view = view;
	}

	@Override
	public void onClick(View v) {

		// Once iconMode is 0, further clicks do nothing, so the removal calls run at most once per
		// enable.
		if (view.iconMode != 0) {
			view.iconMode = 0;

			SharedPreferences.Editor edit = view.prefs.edit();
			edit.putBoolean("is_float_window_switch", false);
			edit.commit();

			view.removeIcon();
			view.removeView();

		}

	}
}
