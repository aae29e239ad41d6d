/*
 * Confirm handler for the total-traffic dialog. It turns the typed megabytes into a byte limit,
 * shows it in the traffic view and stores it with a 95 percent reminder threshold, re-arming the
 * three reminder flags. It then recomputes cycle usage so the float window and notification can be
 * refreshed, and starts NetWorkService with target "mobile_tc".
 */
package com.ixvono.free;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Toast;

import com.ixvono.free.core.NetWorkService;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

import unnamed.DataUsageUtils;

class TotalTrafficClickListener implements DialogInterface.OnClickListener {
	
	final SettingsItemClickListener owner;
	final EditText text;
	
	TotalTrafficClickListener(SettingsItemClickListener listener, EditText text) {
		this.owner = listener;
		this.text = text;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String str = text.getText().toString();
		owner.activity.validateNumber(str);
		// If the input does not parse, the view's current value is kept and stored again.
		Long newtotal = owner.trafficView.getUsedBytes();
		try {
			// Megabytes to bytes, cut to a whole number. For example, 1000.5 gives 1049100288.
			newtotal = (long) (Double.parseDouble(str) * 1024 * 1024);
		} catch (Exception e) {
		}
		// The new limit is handed to the view through setUsedBytes.
		owner.trafficView.setUsedBytes(newtotal);
		owner.trafficView.refresh();
		
		SharedPreferences.Editor editor = owner.activity.prefs.edit();
		editor.putLong("traffic_up_limit", newtotal);
		
		// The threshold is 95 percent of the limit in whole megabytes, after the division drops
		// any fraction. For example, 1049100288 bytes gives 1000, then 95000 / 100 = 950.
		int surplus = (int)( newtotal/(1024*1024)*95 / 100 );
		editor.putInt("is_traffic_surplus_open", 1);
		editor.putInt("month_traffic_surplus", surplus);
		// All three reminder flags are set back to true, so each reminder can fire again under the
		// new limit.
		editor.putBoolean("notifi_remind_onem", true);
		editor.putBoolean("notifi_remind_yellow", true);
		editor.putBoolean("notifi_remind_red", true);
		editor.commit();
		
		// Cycle usage is today's traffic plus balance usage minus cycle traffic, clamped at 0.
		long used = DataUsageUtils.getTodayTraffic(owner.activity) + 
				DataUsageUtils.getBalanceUsage(owner.activity, owner.activity.prefs) -
				 DataUsageUtils.getCycleTraffic(owner.activity, owner.activity.prefs);
		used = used > 0 ?used:0;
		
		
		// The float window is updated only while its main switch is on, which is the default.
		// Wi-Fi is checked first and needs its own switch, on by default. Mobile needs
		// "float_window_switch" equal to 1, and its default of -1 leaves it off.
		if (owner.activity.prefs.getBoolean("is_float_window_switch", true)) {
			if (DataUsageUtils.isWifiConnected(owner.activity)
					&& owner.activity.prefs.getBoolean("float_wifi_switch", true)) {
				owner.updateFloatWindow(newtotal, used);
			} else if (DataUsageUtils.isMobileNetworkConnected(owner.activity)
					&& owner.activity.prefs.getInt("float_window_switch", -1) == 1) {
				owner.updateFloatWindow(newtotal, used);
			}
		}

		if (owner.activity.prefs.getBoolean("notification_switch", true)) {
			owner.showTrafficNotification(owner.activity, newtotal, used);
		}
		Intent intent = new Intent(owner.activity, NetWorkService.class);
		intent.putExtra("target", "mobile_tc");
		owner.activity.startService(intent);
		
		Toast.makeText(owner.activity, owner.activity.getResources().getString(R.string.settingactivity_text8), Toast.LENGTH_LONG).show();
		
		Map<String, String> prams = new HashMap<String, String>();
		prams.put("total", String.valueOf(newtotal));
		FlurryAgent.logEvent("set_total",prams, false);
    }

}
