package com.ixvono.free;

import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.widget.TimePicker;

/**
 * Saves a picked time. In 12-hour mode the time is stored in 12-hour form with a pm flag.
 */
class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
	final boolean use24Hour;
	final SmsCorrectionItemListener owner;
	TimeSetListener(SmsCorrectionItemListener listener, boolean use24Hour) {
		this.owner = listener;
		this.use24Hour = use24Hour;
	}
	@Override
	public void onTimeSet(TimePicker view, int hour, int minute) {
		if (!use24Hour) {
			SharedPreferences.Editor editor = owner.preferences.edit();
			// Hours 13–23 are stored as 1–11 with correction_pm 1, e.g. 15:30 becomes 3:30. Hour
			// 12 stays 12 with correction_pm 0.
			if(view.getCurrentHour().intValue() >12){
				editor.putInt("correction_pm", 1);
				hour -= 12;
			}else{
				editor.putInt("correction_pm", 0);
			}
			editor.commit();
			
			owner.view.saveTime(hour,minute,owner.preferences);
		} else {
			owner.view.saveTime(hour,minute,owner.preferences);
		}
		
	}
}
