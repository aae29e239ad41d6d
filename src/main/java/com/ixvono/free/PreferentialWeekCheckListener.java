/*
 * Saves one weekday checkbox of the preferential schedule to shared preferences as soon as it
 * changes.
 */
package com.ixvono.free;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

class PreferentialWeekCheckListener implements CompoundButton.OnCheckedChangeListener {
	
	final PreferentialAllDaySet.WeekRow holder;
	final PreferentialAllDaySet set;
	final SharedPreferences preferences;
	final int index;
	
	PreferentialWeekCheckListener(PreferentialAllDaySet.WeekRow holder, PreferentialAllDaySet set, SharedPreferences preferences, int index) {
		this.holder = holder;
		this.set = set;
		this.preferences = preferences;
		this.index = index;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		SharedPreferences.Editor editor = preferences.edit();
		// Keys count from 1, so index 0 is stored as "preferential_week_1". commit writes
		// synchronously before returning.
		editor.putBoolean("preferential_week_"+(index+1), isChecked);
		editor.commit();
	}

}
