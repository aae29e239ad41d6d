/*
 * Saves the start time chosen in the picker through the owner's settings view. In 12-hour mode it
 * also records an afternoon flag under preferential_start_time_pm, which the option listener reads
 * to set the picker's starting hour.
 */
package com.ixvono.free;

import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.widget.TimePicker;

/**
 * 开始时间监听
 */
class PreferentialStartTimeListener implements TimePickerDialog.OnTimeSetListener {

    final PreferentialOptionClickListener owner;
    final boolean use24Hour;

    /**
     * 构造器
     */
    PreferentialStartTimeListener(PreferentialOptionClickListener listener, boolean is24Hour) {
        owner = listener;
        use24Hour = is24Hour;
    }

    /**
     * 时间设置事件响应
     */
    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        if (!use24Hour) {
            SharedPreferences.Editor editor = owner.preferences.edit();
            Integer hourOfDay = view.getCurrentHour();
            // An hour of day after 12 sets the flag to 1 and saves the hour minus 12, so 21:05 is
            // saved as 9:05 with flag 1. Hours up to 12 save flag 0 and keep the hour as it is.
            if (hourOfDay > 12) {
                editor.putInt("preferential_start_time_pm", 1);
                editor.commit();
                owner.view.saveStartTime(hour - 12, minute, owner.preferences);
            } else {
                editor.putInt("preferential_start_time_pm", 0);
                editor.commit();
                owner.view.saveStartTime(hour, minute, owner.preferences);
            }
        } else {
            owner.view.saveStartTime(hour, minute, owner.preferences);
        }
    }
}
