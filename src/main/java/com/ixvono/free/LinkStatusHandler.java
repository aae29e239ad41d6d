/*
 * Handler that ignores the message's what code. It asks LinkActivity whether WiFi is enabled and
 * sets linkView's state to 2 if it is or 0 if not; nothing happens while linkView is null.
 */
package com.ixvono.free;

import android.os.Handler;
import android.os.Message;

/*
 * 连接状态检测
 */
class LinkStatusHandler extends Handler {

	final LinkActivity linkActivity;

	LinkStatusHandler(LinkActivity linkActivity) {
		this.linkActivity = linkActivity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (linkActivity.linkView != null) {
			boolean linkup = linkActivity.isWifiEnabled();
			if (linkup) {
				linkActivity.linkView.setWifiState(2);
			} else {
				linkActivity.linkView.setWifiState(0);
			}
		}
	}
}
