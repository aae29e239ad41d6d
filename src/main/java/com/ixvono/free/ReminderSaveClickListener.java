package com.ixvono.free;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;

class ReminderSaveClickListener implements DialogInterface.OnClickListener {

    final SettingItemListener helper;
    final EditText input;
    
    /**
     * @param listener 设置项监听
     * @param editText 输入框
     */
    ReminderSaveClickListener(SettingItemListener listener, EditText editText) {
        helper = listener;
        input = editText;
    }

    /**
     * 单击事件处理
     * @param dialog DialogInterface
     * @param whichButton int
     */
    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        String text = input.getText().toString();
        // Empty input saves nothing. The value is multiplied by 1024 twice, so "1.5" is stored as
        // 1572864. If parsing fails, nothing is stored.
        if (text != null && !"".equals(text)) {
            helper.activity.validateNumber(text);
            long needValue = 0;
            try {
                double value = Double.parseDouble(text) * 1024 * 1024;
                needValue = (long) value;
            } catch (Exception e) {
                return;
            }
            // Both first-reminder flags are set back to true whenever a new value is saved.
            SharedPreferences.Editor editor = helper.activity.prefs.edit();
            editor.putLong("notification_remind_day", needValue);
            editor.putBoolean("remind_notification_first", true);
            editor.putBoolean("remind_day_notification_first", true);
            editor.commit();
            helper.dayRemindView.setRemindValue(needValue);
        }
    }
}
