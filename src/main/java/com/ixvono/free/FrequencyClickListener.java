/*
 * Handles a pick in the correction-frequency dialog. It writes the picked option's text and a
 * matching day interval to the SmsCorrectionItemListener's preferences, resets the stored day
 * difference, and shows the option as the listener's view title.
 */
package com.ixvono.free;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import unnamed.UiConstants;

class FrequencyClickListener implements DialogInterface.OnClickListener {
	final SmsCorrectionItemListener picker;

	FrequencyClickListener(SmsCorrectionItemListener picker) {
		this.picker = picker;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		SharedPreferences.Editor editor = picker.preferences.edit();
		editor.putString("correction_frequency", UiConstants.REPEAT_OPTIONS[which]);
		// Index 1 maps to 2 days, 2 to 3 and 3 to 6; index 0 or any other value falls to 1 day.
		if (which == 1) {
			editor.putInt("correction_frequency_day", 2);
		} else if (which == 2) {
			editor.putInt("correction_frequency_day", 3);
		} else if (which == 3) {
			editor.putInt("correction_frequency_day", 6);
		} else {
			editor.putInt("correction_frequency_day", 1);
		}
		editor.putInt("correction_difference_day", 0);
		editor.commit();
		picker.view.setTitle(UiConstants.REPEAT_OPTIONS[which]);
	}
}
