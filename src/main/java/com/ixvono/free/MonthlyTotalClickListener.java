/*
 * Applies a percentage picked for the monthly total. On click it stores the amount in megabytes,
 * shows it on the day-remind view, logs it as a Flurry event and closes the dialog.
 */
package com.ixvono.free;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 月设置值事件监听
 */
class MonthlyTotalClickListener implements DialogInterface.OnClickListener {

    final SettingItemListener helper;
    final long total;
    
    /**
     * @param listener 设置项监听
     * @param value 月设置值
     */
    MonthlyTotalClickListener(SettingItemListener listener, long value) {
        helper = listener;
        total = value;
    }
    
    /**
     * 单击事件处理
     * @param dialog DialogInterface
     * @param whichButton int
     */
    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        SharedPreferences.Editor editor = helper.activity.prefs.edit();
        // total is a percentage of activity.totalBytes: the product is divided by 100, then by
        // 1024 twice. For example, 50 percent of 209715200 bytes gives 100.
        int monthSurplus = (int)((total * helper.activity.totalBytes / 100)/1024/1024);
        editor.putInt("month_traffic_surplus", monthSurplus);
        editor.commit();
        // The shown text uses double arithmetic rounded to a whole number, while the stored value
        // is cut down by integer division.
        helper.dayRemindView.setTotalText(
                String.format("%.0f", (double) total * helper.activity.totalBytes / 100.0 / 1024 / 1024));
        Map<String, String> flurryParams = new HashMap<String, String>();
        flurryParams.put("daily", String.valueOf(monthSurplus));
        FlurryAgent.logEvent("set_total", flurryParams, false);
        dialog.dismiss();
    }
}
