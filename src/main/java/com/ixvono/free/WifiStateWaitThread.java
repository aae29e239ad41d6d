/*
 * Waits off the UI thread for the WiFi state to settle, then signals LinkActivity's handler. The
 * WifiManager is fetched at the start of run and kept in a field.
 */
package com.ixvono.free;

import android.content.Context;
import android.net.wifi.WifiManager;

/*
 * WiFi状态等待线程
 */
class WifiStateWaitThread extends Thread {

	final LinkActivity linkActivity;
	WifiManager wifiManager;

	WifiStateWaitThread(LinkActivity linkActivity) {
		this.linkActivity = linkActivity;
	}

	@Override
	public void run() {
		long maxWaitMillis = 30000;
		wifiManager = (WifiManager) linkActivity
				.getSystemService(Context.WIFI_SERVICE);

		long start = System.currentTimeMillis();

		// Poll every 2 seconds until WiFi is enabled or disabled, at most 30 seconds
		while (System.currentTimeMillis() - start < maxWaitMillis) {
			// Transitional states such as enabling or disabling keep the loop going; an interrupt
			// ends it early.
			if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED
					|| wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED) {
				break;
			}
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				break;
			}
		}

		// Message 0 is sent whether the state settled or the 30 seconds ran out, so the receiver
		// must read the state itself.
		linkActivity.handler.sendEmptyMessage(0);
	}
}
