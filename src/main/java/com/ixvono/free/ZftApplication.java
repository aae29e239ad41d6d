/*
 * Sets up process-wide pieces when the application starts. onCreate keeps the instance for
 * getInstance, initialises the plugin and registers an SMS receiver, turns off Flurry logging,
 * then starts NetWorkService with a "net_change" target extra.
 */
package com.ixvono.free;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import cn.com.evteria.zft.plugin;

import com.ixvono.free.Sms.SmsReceiver;
import com.ixvono.free.core.NetWorkService;
import com.flurry.android.FlurryAgent;

public class ZftApplication extends Application {
	private static ZftApplication instance;

	public static ZftApplication getInstance() {
		return instance;
	}

	private void initReceivers() {
		Log.e(">>>", "" + plugin.Init(this.getApplicationContext(),
				this.getApplicationContext().getPackageName(),
				"YOUR_PLUGIN_APP_KEY"));
		new IntentFilter("com.ixvono.free.zft.plugin.varchange");
		
		//短信接受
		IntentFilter smsFilter = new IntentFilter();
		smsFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
		// Integer.MAX_VALUE is the highest priority, placing this receiver ahead of lower-priority
		// receivers of the SMS broadcast.
		smsFilter.setPriority(Integer.MAX_VALUE);
		ZftApplication.this.registerReceiver(
				new SmsReceiver(), smsFilter, null, null);
	}

	/**
	 * Returns the base context rather than the application object; this is the context that
	 * plugin.Init receives.
	 */
	@Override
	public Context getApplicationContext() {
		return getBaseContext();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		initReceivers();
		FlurryAgent.setLogEnabled(false);
		
		Intent intent = new Intent(this.getBaseContext(), NetWorkService.class);
		intent.putExtra("target", "net_change");
		this.startService(intent);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

}
