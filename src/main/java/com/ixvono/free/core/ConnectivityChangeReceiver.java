/*
 * Reacts to connectivity changes. It always tells NetWorkService a net_change happened, then, if
 * the floating window is allowed, chooses a link icon for Wi-Fi or mobile, shows a formatted usage
 * figure and schedules a delayed message on its handler. When no network is up, or the active
 * network is not enabled for the window, the window is removed instead.
 */
package com.ixvono.free.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.ixvono.free.R;
import com.ixvono.free.views.FloatWindow;

import unnamed.DataUsageUtils;

public class ConnectivityChangeReceiver extends BroadcastReceiver{
	/**
	 * Receives the message 1 that each shown-window branch posts five seconds after the window is
	 * added.
	 */
	Handler handler = new ConnectionResetHandler(this);
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (context == null)
			return;

		// The service is notified before any preference checks, so the net_change message is sent
		// even when the float window is switched off.
		Intent i = new Intent(context, NetWorkService.class);
		i.putExtra("target", "net_change");
		context.startService(i);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean needShow = prefs.getBoolean("is_float_window_switch", true);
		if (needShow) {
			
			// status 1 enables the window on mobile data. Wi-Fi is governed separately by
			// float_wifi_switch, which defaults to true.
			int status = prefs.getInt("float_window_switch", -1);
			boolean netWorkWifiSwitch = prefs.getBoolean(
					"float_wifi_switch", true);
			FloatWindow fw = FloatWindow.getInstance();
			boolean mobile = DataUsageUtils.isMobileNetworkConnected(context);
			boolean wifi = DataUsageUtils.isWifiConnected(context);
			if (!mobile && !wifi) {
				fw.removeView();
				
				
			} else if (netWorkWifiSwitch && wifi) {
				// Wi-Fi is checked before mobile, so when both report connected the Wi-Fi icon is
				// used.
				SharedPreferences.Editor e = prefs.edit();
				e.putBoolean("change_connecation", true);
				e.commit();
				
				fw.addLinkIcon(R.drawable.float_wifi_icon);
				// Usage is balance usage plus today's traffic minus cycle traffic, and negative
				// results are clamped to 0. For example, 3,000,000 + 500,000 - 1,000,000 =
				// 2,500,000 bytes.
				long use = DataUsageUtils.getBalanceUsage(context, prefs)
				+DataUsageUtils.getTodayTraffic(context)
				- DataUsageUtils.getCycleTraffic(context, prefs);
				if(use<=0)
					use=0;
				
				String balanceText;
				// Values above 1 MiB (1,048,576 bytes) are shown in MB: 2,500,000 becomes
				// "2.38MB". Anything smaller is shown in KB, so 0 becomes "0.00KB".
				if(use>1024*1024)
				{
					balanceText = String.format("%.2f", use/1024.0/1024.0)+"MB";
				}
				else {
					balanceText = String.format("%.2f", use/1024.0)+"KB";
				}
				fw.setProgressText(balanceText);	
				fw.addView(prefs, context);
				fw.refresh(prefs);
				
				handler.sendEmptyMessageDelayed(1, 5000);
				
			} else {
				// On mobile the window shows only when float_window_switch is 1. The -1 default
				// removes it.
				if (status == 1
						&& mobile) {
					SharedPreferences.Editor e = prefs.edit();
					e.putBoolean("change_connecation", true);
					e.commit();
					fw.addLinkIcon(R.drawable.float_3g_icon);
					long use = DataUsageUtils.getBalanceUsage(context, prefs)
					+DataUsageUtils.getTodayTraffic(context)
					- DataUsageUtils.getCycleTraffic(context, prefs);
					if(use<=0)
						use=0;
					
					String balanceText;
					if(use>1024*1024)
					{
						balanceText = String.format("%.2f", use/1024.0/1024.0)+"MB";
					}
					else {
						balanceText = String.format("%.2f", use/1024.0)+"KB";
					}
					fw.setProgressText(balanceText);	
					
					fw.addView(prefs, context);
					fw.refresh(prefs);
					handler.sendEmptyMessageDelayed(1, 5000);
				} else {
					fw.removeView();
				}
			}
		}

	}
}
