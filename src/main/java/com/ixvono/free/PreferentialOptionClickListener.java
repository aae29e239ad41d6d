/*
 * Handles taps on the preferential-time settings list. Row 0 flips the enabled state, rows 1 and 2
 * open a time picker for the start or end time, and row 3 opens PreferentialAllDaySet. Rows 1 to 3
 * do nothing while the setting is off. The pickers start from the saved values, and their results
 * go to PreferentialStartTimeListener and PreferentialEndTimeListener, which read this object's
 * view and preferences.
 */
package com.ixvono.free;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;

import com.ixvono.free.views.ItemClickListener;
import com.ixvono.free.views.PreferentialSetView;

class PreferentialOptionClickListener implements ItemClickListener {

    final PreferentialActivity activity;
    final PreferentialSetView view;
    /**
     * Shared with the time listeners, which write the pm flags and the times through it.
     */
    final SharedPreferences preferences;
    
    PreferentialOptionClickListener(PreferentialActivity owner, PreferentialSetView setView, SharedPreferences prefs) {
        activity = owner;
        view = setView;
        preferences = prefs;
    }
    
    @Override
    public void onItemClick(View view, int index) {
        if (index == 0) {
            if (this.view.isPreferentialOn()) {
                this.view.saveEnabled(false, preferences);
            } else {
                this.view.saveEnabled(true, preferences);
            }
        } else if (index == 1) {
            if (this.view.isPreferentialOn()) {
                // The system TIME_12_24 setting picks the picker's mode. Only "24", after
                // trimming, gives 24-hour mode; null or any other value gives 12-hour mode.
                String value = Settings.System.getString(activity.getContentResolver(), Settings.System.TIME_12_24);
                boolean default24Hour = false;
                if (null == value) {
                    default24Hour = false;
                } else {
                    if (value.trim().equals("24")) {
                        default24Hour = true;
                    } else {
                        default24Hour = false;
                    }
                }
                // With nothing saved, the start time defaults to 21:00.
                int hour = preferences.getInt("preferential_start_time_hour", 21);
                // A 12-hour save keeps the afternoon as a flag; the picker takes the hour of day.
                if (!default24Hour && preferences.getInt("preferential_start_time_pm", 0) == 1) {
                    // For example, a saved hour of 9 with the pm flag at 1 opens the picker at 21.
                    hour += 12;
                }
                int minute = preferences.getInt("preferential_start_time_minute", 0);
                // The listener gets the same mode, so it knows whether to split the chosen hour
                // into a 12-hour value and a pm flag.
                TimePickerDialog picker = new TimePickerDialog(activity, new PreferentialStartTimeListener(this, default24Hour), 
                        hour, minute, default24Hour);
                picker.show();
            }
        } else if (index == 2) {
            if (this.view.isPreferentialOn()) {
                String value = Settings.System.getString(activity.getContentResolver(), Settings.System.TIME_12_24);
                boolean default24Hour = false;
                if (null == value) {
                    default24Hour = false;
                } else {
                    if (value.trim().equals("24")) {
                        default24Hour = true;
                    } else {
                        default24Hour = false;
                    }
                }
                // The end time uses its own keys but the same defaults and pm handling as the
                // start time.
                int hour = preferences.getInt("preferential_end_time_hour", 21);
                if (!default24Hour && preferences.getInt("preferential_end_time_pm", 0) == 1) {
                    hour += 12;
                }
                int minute = preferences.getInt("preferential_end_time_minute", 0);
                TimePickerDialog picker = new TimePickerDialog(activity, new PreferentialEndTimeListener(this, default24Hour), 
                        hour, minute, default24Hour);
                picker.show();
            }
        } else if (index == 3) {
            if (this.view.isPreferentialOn()) {
                Intent intent = new Intent(activity, PreferentialAllDaySet.class);
                activity.startActivity(intent);
            }
        }
    }
}
