/*
 * Logs each sync plugin callback (end, status and timeout) at error level under one shared tag,
 * and changes no state.
 */
package com.ixvono.free.core;

import android.util.Log;

import cn.com.evteria.zft.ZftPluginCallBack;

class SyncCallback implements ZftPluginCallBack {

	final TrafficMonitor controller;

	SyncCallback(TrafficMonitor controller) {
		this.controller = controller;
	}

	@Override
	public void Sync_End() {
		Log.e(">>>>", "同步结束");
	}

	@Override
	public void Sync_Status(ZftPluginCallBack.SmsStatus status) {
		Log.e(">>>>", "SyncStatus=" + status.toString());
	}

	@Override
	public void Sync_Timeout() {
		Log.e(">>>>", "同步结束=>timeout");
	}

}
