/*
 * Click handler for the SMS correction settings rows. It uses the shared preferences and an
 * SmsCorrectionView whose on/off state gates rows 1 to 3. Row 0 toggles correction, but only after
 * both command_city and command_brand have been stored. Rows 1 to 3 open a repeat-option list, a
 * time picker and a two-option dialog, and each passes this listener to its own callback class.
 * Any other index does nothing.
 */
package com.ixvono.free;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixvono.free.views.ItemClickListener;
import com.ixvono.free.views.SmsCorrectionView;

import unnamed.UiConstants;

class SmsCorrectionItemListener implements ItemClickListener
{
    final SmsCorrectionActivity activity;
    final SharedPreferences preferences;
    /**
     * Shadowed by onItemClick's view parameter, so that method must refer to it as this.view.
     */
    final SmsCorrectionView view;

    SmsCorrectionItemListener(SmsCorrectionActivity activity, SharedPreferences preferences, SmsCorrectionView view)
    {
        this.activity = activity;
        this.preferences = preferences;
        this.view = view;
    }

    @Override
    public void onItemClick(View view, int index)
    {
        if(index == 0)
        {
            String city = preferences.getString("command_city", "");
            String brand = preferences.getString("command_brand", "");
            // Missing keys read as "", so until both values are saved the correct_text6 toast
            // appears instead of a toggle.
            if(!"".equals(city) && !"".equals(brand)){
                if(this.view.isCorrectionOn())
                {
                    this.view.saveSwitch(false, preferences);
                } else
                {
                    this.view.saveSwitch(true, preferences);
                }
            } else
            {
                Toast.makeText(activity, activity.getResources().getString(R.string.correct_text6), Toast.LENGTH_LONG).show();
            }
        } else
        if(index == 1)
        {
            if(this.view.isCorrectionOn())
            {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
                builder1.setItems(UiConstants.REPEAT_OPTIONS, new FrequencyClickListener(this));
                builder1.show();
            }
        } else
        if(index == 2)
        {
            if(this.view.isCorrectionOn())
            {
                // 24-hour format is used only when the system setting time_12_24 is exactly "24"
                // after trimming; an unset (null) or any other value gives 12-hour.
                boolean is24Hour = true;
                String timeFormat = Settings.System.getString(activity.getContentResolver(), "time_12_24");
                if(timeFormat == null)
                    is24Hour = false;
                else if(!timeFormat.trim().equals("24"))
                    is24Hour = false;
                // With no stored time the picker opens at 09:00.
                int hour = preferences.getInt("correction_time_hour", 9);
                int minute = preferences.getInt("correction_time_minute", 0);
                TimePickerDialog timePickerDialog = new TimePickerDialog(activity, new TimeSetListener(this, is24Hour), hour, minute, is24Hour);
                timePickerDialog.show();
            }
        } else
        if(index == 3 && this.view.isCorrectionOn())
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            LinearLayout linearlayout = new LinearLayout(activity);
            LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearlayout.setOrientation(LinearLayout.VERTICAL);
            // CorrectionOptionRow is an inner class, so it is created through the activity
            // instance; the texts come from correctTexts 0 to 3, so that array needs at least four
            // entries.
            SmsCorrectionActivity.CorrectionOptionRow shieldRow = activity.new CorrectionOptionRow(
                    activity, activity.correctTexts[0], activity.correctTexts[1], true);
            shieldRow.setOnClickListener(new CorrectionShieldClickListener(this));
            linearlayout.addView(shieldRow, layoutparams);
            SmsCorrectionActivity.CorrectionOptionRow unshieldRow = activity.new CorrectionOptionRow(
                    activity, activity.correctTexts[2], activity.correctTexts[3], false);
            unshieldRow.setOnClickListener(new CorrectionUnshieldClickListener(this));
            linearlayout.addView(unshieldRow, layoutparams);
            builder.setView(linearlayout);
            // The shown dialog is kept on the activity rather than in a local variable, so it can
            // be reached after this method returns.
            activity.dialog = builder.show();
        }
    }

}
