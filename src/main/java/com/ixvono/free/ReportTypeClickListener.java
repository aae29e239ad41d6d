/*
 * Applies the report type picked from a list dialog: the index and its label from the activity's
 * reportTypes go to the day-remind view, and the choice is logged as a Flurry event.
 */
package com.ixvono.free;

import android.content.DialogInterface;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

class ReportTypeClickListener implements DialogInterface.OnClickListener {

    final SettingItemListener helper;
    
    /**
     * @param listener 设置项监听
     */
    ReportTypeClickListener(SettingItemListener listener) {
        helper = listener;
    }

    /**
     * onClick
     * @param dialog DialogInterface
     * @param whichButton int
     */
    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        this.helper.dayRemindView.setReportType(whichButton, this.helper.activity.reportTypes[whichButton]);
        Map<String, String> flurryParams = new HashMap<String, String>();
        // Index 0 is logged as day, 1 as week and any other index as off.
        flurryParams.put("type", whichButton == 0 ? "day" : whichButton == 1 ? "week" : "off");
        FlurryAgent.logEvent("setting_report_type", flurryParams, false);
    }
}
