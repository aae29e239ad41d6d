/*
 * Confirm handler for the used-traffic dialog. It sets the month usage shown from megabytes typed
 * in and re-arms the reminder flags. It refreshes the float window and notification against the
 * stored limit. It then sends cycle traffic plus the entered amount to NetWorkService and logs it.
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

class UsedTrafficClickListener implements DialogInterface.OnClickListener {
	
	final SettingsItemClickListener owner;
	final EditText text;
	
	UsedTrafficClickListener(SettingsItemClickListener listener, EditText text) {
		this.owner = listener;
		this.text = text;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String str = text.getText().toString();
		owner.activity.validateNumber(str);
		// If the input does not parse, the view's current month value is reused.
		long used = owner.trafficView.getMonthBytes();
		try {
			// Megabytes to bytes, cut to a whole number. For example, 300 gives 314572800.
			used = (long) (Double.parseDouble(str) * 1024 * 1024);
		} catch (Exception e) {
		}
		owner.trafficView.setMonthBytes(used);
		owner.trafficView.refresh();
		
		SharedPreferences.Editor editor = owner.activity.prefs.edit();
		// All three reminder flags are set back to true, so the reminders can fire again after the
		// correction.
		editor.putBoolean("notifi_remind_onem", true);
		editor.putBoolean("notifi_remind_yellow", true);
		editor.putBoolean("notifi_remind_red", true);
		editor.commit();
		
		// Without a stored limit the default is 1073741824 bytes, which is 1 GiB.
		long total = owner.activity.prefs.getLong("traffic_up_limit",1073741824L);
		// Same float-window rule as the total-traffic dialog: the main switch must be on, then
		// Wi-Fi with its switch or mobile with "float_window_switch" equal to 1.
		if (owner.activity.prefs.getBoolean("is_float_window_switch", true)) {
			if (DataUsageUtils.isWifiConnected(owner.activity)
					&& owner.activity.prefs.getBoolean("float_wifi_switch", true)) {
				owner.updateFloatWindow(total, used);
			} else if (DataUsageUtils.isMobileNetworkConnected(owner.activity)
					&& owner.activity.prefs.getInt("float_window_switch", -1) == 1) {
				owner.updateFloatWindow(total, used);
			}
		}

		
		if (owner.activity.prefs.getBoolean("notification_switch", true)) {
			owner.showTrafficNotification(owner.activity, total, used);
		}
		
		// The value sent adds the current cycle traffic to the entered usage. For example, 200 MiB
		// of cycle traffic plus 300 MiB entered sends 500 MiB in bytes under "custom1".
		long mobileused = DataUsageUtils.getCycleTraffic(owner.activity, owner.activity.prefs) + used;
		Intent intent = new Intent(owner.activity, NetWorkService.class);
		intent.putExtra("target", "mobile_hs");
		intent.putExtra("custom1", mobileused);
		owner.activity.startService(intent);
		
		Map<String, String> prams = new HashMap<String, String>();
		prams.put("usage", String.valueOf(mobileused));
		FlurryAgent.logEvent("set_total",prams, false);
		Toast.makeText(owner.activity, owner.activity.getResources().getString(R.string.settingactivity_text9), Toast.LENGTH_LONG).show();
	}

}
