/*
 * Receives the end time chosen in the picker and saves it through the preferential settings view.
 * In 12-hour mode it also stores whether the time is in the afternoon under
 * preferential_end_time_pm.
 */
package com.ixvono.free;

import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.widget.TimePicker;

class PreferentialEndTimeListener implements TimePickerDialog.OnTimeSetListener {

    final PreferentialOptionClickListener owner;
    final boolean use24Hour;

    PreferentialEndTimeListener(PreferentialOptionClickListener listener, boolean is24Hour) {
        owner = listener;
        use24Hour = is24Hour;
    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        if (!use24Hour) {
            SharedPreferences.Editor editor = owner.preferences.edit();
            Integer hourOfDay = view.getCurrentHour();
            // An hour of day above 12 sets the flag and takes 12 off the hour. So a pick of 15:30
            // saves 3:30 with flag 1, while 12:00 keeps hour 12 and flag 0.
            if (hourOfDay > 12) {
                editor.putInt("preferential_end_time_pm", 1);
                editor.commit();
                owner.view.saveEndTime(hour - 12, minute, owner.preferences);
            } else {
                editor.putInt("preferential_end_time_pm", 0);
                editor.commit();
                owner.view.saveEndTime(hour, minute, owner.preferences);
            }
        } else {
            owner.view.saveEndTime(hour, minute, owner.preferences);
        }
    }
}
