/*
 * Long-running traffic service. onCreate builds the list of TrafficCounter monitors, seeds default
 * preferences and loads the float window. onStart registers the two receivers once, creates a
 * TrafficMessageHandler over the monitors, and turns each "target" extra into a numbered message
 * for that handler. As a Runnable, run queries an upgrade endpoint, copies the parsed version
 * fields into this object's fields and posts 60003 to the handler. LockReceiver changes the static
 * polling interval shared by all TrafficMessageHandler users.
 */
package com.ixvono.free.core;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.ixvono.free.views.FloatWindow;

import java.io.File;
import java.util.ArrayList;

import unnamed.ClientInfoParams;
import unnamed.DataNode;
import unnamed.DataUsageUtils;
import unnamed.NapClient;
import unnamed.XmlResponseParser;

public class NetWorkService extends Service implements Runnable{
	/**
	 * Receives 60001 from UpDateReciver and 60003 from run.
	 */
	private Handler handler = new NetworkServiceHandler(this);
	private ArrayList<TrafficCounter> monitors;

	private TrafficMessageHandler monitor;

	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null whenever no service is
	 * alive.
	 */
	private static NetWorkService instance;

	private UpDateReciver updateReceiver;

	private LockReceiver lockReceiver;

	private SharedPreferences mPrefs;

	Thread workerThread;

	public static NetWorkService getInstance() {
		return instance;
	}

	/**
	 * Uses non-short-circuit & so every monitor is visited. An empty list yields true.
	 */
	public boolean allMonitorsReady() {
		boolean allDataChanged = true;
		for (TrafficCounter tc : monitors) {
			allDataChanged = tc.dataChanged & allDataChanged;
		}
		return allDataChanged;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {

		super.onCreate();
		instance = this;

		// 启动所有监视器
		File file = new File("/proc/uid_stat/");
		// The recorder is added only when /proc/uid_stat exists; without it the list holds two
		// monitors.
		if (file.exists()) {		
			monitors = new ArrayList<TrafficCounter>(3);

			// 当前流量数据监视器
			monitors.add(new TrafficMonitor(this));
			// 当前网络状态数据监视器
			monitors.add(new NetworkMonitor(this));
			// 记录器
			monitors.add(new TrafficRecorder(this));
		} else {
		
			monitors = new ArrayList<TrafficCounter>(2);

			// 当前流量数据监视器
			monitors.add(new TrafficMonitor(this));
			// 当前网络状态数据监视器
			monitors.add(new NetworkMonitor(this));
		}
		
		mPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor e = mPrefs.edit();
		// Clears any update flag a previous run left set, so an update found before a restart is
		// not reported again.
		if (mPrefs.getBoolean("change_more_update", false)) {
			e.putBoolean("change_more_update", false);
			e.commit();
		}

		// -1 means never set; the first start turns on the mobile float window by storing 1.
		if (mPrefs.getInt("float_window_switch", -1) == -1) {
			e.putInt("float_window_switch", 1);
			e.commit();
		}
		int traffic_surplus_open = mPrefs.getInt(
				"is_traffic_surplus_open", -1);
		if (traffic_surplus_open == -1) {
			// Converts the byte limit to MB with long division, then takes 95%. With the 1 GiB
			// default, 1073741824 / 1048576 = 1024, and 1024 * 0.95 = 972.8, which truncates to
			// 972.
			int limit = (int)(mPrefs.getLong("traffic_up_limit", 1024*1024*1024)/(1024*1024)*0.95);
			e.putInt("is_traffic_surplus_open", 1);
			e.putInt("month_traffic_surplus", limit);
			e.putBoolean("notification_first", true);
			e.commit();
		}

		boolean isFloatWindowShow = mPrefs.getBoolean("is_float_window_switch",
				true);

		int status = mPrefs.getInt("float_window_switch",
				-1);

		boolean netWorkWifiSwitch = mPrefs.getBoolean(
				"float_wifi_switch", true);

		FloatWindow fw = FloatWindow.getInstance();
	
		
		// The window is loaded unconditionally and then refreshed or removed by the same status,
		// Wi-Fi switch and connection rules the connectivity receiver uses.
		fw.loadFloatWindow(mPrefs, this, 0);
		if (isFloatWindowShow) {
			if (status == 1
					&& DataUsageUtils.isMobileNetworkConnected(this)) {
				
				fw.refresh(mPrefs);
			}  else if (netWorkWifiSwitch
					&& DataUsageUtils.isWifiConnected(this)) {
				fw.refresh(mPrefs);
	
			} else {
				fw.removeView();
			
			}
		} else {
			fw.removeView();
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		
		unregisterReceiver(updateReceiver);
		unregisterReceiver(lockReceiver);
		super.onDestroy();
		instance = null;
	}

	@Override
	public void onStart(Intent intent, int startId) {

		// Register the receivers only once so repeated starts do not leak them
		if (updateReceiver == null) {
			updateReceiver = new UpDateReciver();
			IntentFilter updateFilter = new IntentFilter();
			updateFilter.addAction("com.wali.NetworkAssistant.core.NetWorkService");
			registerReceiver(updateReceiver, updateFilter);
		}

		if (lockReceiver == null) {
			lockReceiver = new LockReceiver();
			IntentFilter lockFilter = new IntentFilter();
			lockFilter.addAction(Intent.ACTION_SCREEN_OFF);
			lockFilter.addAction(Intent.ACTION_USER_PRESENT);
			registerReceiver(lockReceiver, lockFilter);
		}

		super.onStart(intent, startId);

		// The handler is created on the first start only, and its first 54870 message starts it
		// running over the monitors built in onCreate.
		if(monitor==null)
		{
		   monitor = new TrafficMessageHandler(null,monitors);
			monitor.sendEmptyMessage(54870);
		}

		// A null intent delivers no target, so the method only re-sends 54870 and returns.
		if (intent == null) {
			if(monitor!=null)
				monitor.sendEmptyMessage(54870);
			else{
				if(monitors ==null)
				{
					File file = new File("/proc/uid_stat/");
					if (file.exists()) {		
						monitors = new ArrayList<TrafficCounter>(3);

						// 当前流量数据监视器
						monitors.add(new TrafficMonitor(this));
						// 当前网络状态数据监视器
						monitors.add(new NetworkMonitor(this));
						// 记录器
						monitors.add(new TrafficRecorder(this));
					} else {
					
						monitors = new ArrayList<TrafficCounter>(2);

						// 当前流量数据监视器
						monitors.add(new TrafficMonitor(this));
						// 当前网络状态数据监视器
						monitors.add(new NetworkMonitor(this));
					}
				}
				monitor = new TrafficMessageHandler(null,monitors);
				monitor.sendEmptyMessage(54870);
			}
			
			return;
		}
		String target = intent.getStringExtra("target");
		if (target != null) {
			if ("net_change".equals(target)) {

				monitor.sendEmptyMessage(54874);
			} else if ("mobile_hs".equals(target)) {
				// The -1 default marks a missing extra. Only balances of 0 or more are forwarded
				// as 54875, with month set to 1.
				long balance = intent.getLongExtra("custom1",
						-1);
				if (balance >= 0) {
					
					Message msg = monitor
							.obtainMessage(54875);
					msg.getData().putLong("custom1", balance);
					msg.getData().putLong("month", 1);
					monitor.sendMessage(msg);
				}
			} else if ("mobile_bday".equals(target)) {

				int day = intent.getExtras().getInt(
						"custom");
				// A missing or 0 "custom" day is ignored. Any other day is stored as a long under
				// "bday".
				if (day != 0) {
					Message msg = monitor
							.obtainMessage(54876);
					msg.getData().putLong("bday", day);
					monitor.sendMessage(msg);
				}
			} else if ("mobile_tc".equals(target)) {
				
				Message msg = monitor
						.obtainMessage(54877);
				monitor.sendMessage(msg);
			} else if ("package_clear_day".equals(target)) {
				Message msg = monitor
						.obtainMessage(54878);
				monitor.sendMessage(msg);
			} else if ("package_clear_month".equals(target)) {
				Message msg = monitor
						.obtainMessage(54879);
				// Both monthly clear targets send 54879 and differ only in package_state: 2 for
				// package_clear_month and 3 for package_clear_month_wifi.
				msg.getData().putInt("package_state",
						2);
				monitor.sendMessage(msg);
			}else if ("package_clear_month_wifi".equals(target)) {
				Message msg = monitor
						.obtainMessage(54879);
				msg.getData().putInt("package_state",
						3);
				monitor.sendMessage(msg);
			}
		}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Delegates to the default, which also calls onStart, where all dispatching happens.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Removing pending 60001 messages before sending one collapses a burst of update broadcasts
	 * into a single pending message.
	 */
	public class UpDateReciver extends BroadcastReceiver {

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
		 * android.content.Intent)
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null
					&& action
							.equals("com.wali.NetworkAssistant.core.NetWorkService")) {
				handler.removeMessages(60001);
				handler.sendEmptyMessage(60001);

			}
		}

	}

	public class LockReceiver extends BroadcastReceiver {

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
		 * android.content.Intent)
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null) {
				if (action.equals(Intent.ACTION_SCREEN_OFF)) {					
					// The interval is static, so it applies to the whole traffic handler: 300,000
					// ms while the screen is off and 4,500 ms once the user unlocks.
					TrafficMessageHandler.NORMAL_INTERVAL = 5 * 60 * 1000;
				} else if (action.equals(Intent.ACTION_USER_PRESENT)) {					
					TrafficMessageHandler.NORMAL_INTERVAL =  4500;
				}

			}
		}

	}

	/**
	 * These fields are written by run on the thread executing it and read later, after 60003
	 * reaches the handler.
	 */
	String versionNumber;
	String versionSize;
	String releaseDate;
	String displayPosition;
	String displayTime;
	String effectiveDate;
	String messageText;
	String messagePage;
	String downloadPath;
	String installPath;
	String fileSize;
	@Override
	public void run() {
		
		// run makes a blocking network request, so it must run on a worker thread such as
		// workerThread, not the main thread.
		ClientInfoParams params = new ClientInfoParams(this);
		params.setMsgType(29);
		
		TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		String uam = telephonyManager.getDeviceId();
		String releaseURL = "http://oss.example/osscontrol/upgrade.htm";
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String UID = prefs.getString("UID", null);
		// Without a stored UID no request is made at all. The device id is added as UA only when
		// it is available.
		if(UID!=null)
		{
		params.putParam("UID", UID);		
		
		if(uam!=null)
		{
		params.putParam("UA", uam);
		}
		XmlResponseParser result = new NapClient(this, null, releaseURL, params).execute();
		// The response is accepted only when MsgType, Return "0" and Status "1310" all match. Any
		// other response leaves the fields and preferences unchanged.
		if(result!=null && "WlClientVersionUpdateService".equals(result.findNode(null, "MsgType").getValue())
				&&"0".equals(result.findNode(null,"Return").getValue()) &&
				"1310".equals(result.findNode(null, "Status").getValue())
				)
		{

		
		
		DataNode root = result.findNode(null, "ClientVersion");
		
		for(int i=0;i<root.getChildCount();i++)
		{
			DataNode child = root.getChild(i);
			if("VersionNumber".equals(child.getName()))
			{
				versionNumber = child.getValue();
			}
			else if("VersionSize".equals(child.getName()))
			{
				versionSize = child.getValue();
			}else if("ReleaseDate".equals(child.getName()))
			{
				releaseDate = child.getValue();
			}else if("DisplayPosition".equals(child.getName()))
			{
				displayPosition = child.getValue();
			}else if("DisplayTime".equals(child.getName()))
			{
				displayTime = child.getValue();
			}
			else if("EffectiveDate".equals(child.getName()))
			{
				effectiveDate = child.getValue();
			}else if("Message".equals(child.getName()))
			{
				messageText = child.getValue();
			}else if("MessagePage".equals(child.getName()))
			{
				messagePage = child.getValue();
			}else if("DownloadFile".equals(child.getName()))
			{
				// DownloadFile nests its own children, so its path, install path and size come
				// from a second level of the tree.
				int n = child.getChildCount();
				for(int j=0; j<n; j++)
				{
					DataNode fileNode = child.getChild(j);
					if("DownloadPath".equals(fileNode.getName()))
					{
						downloadPath = fileNode.getValue();
					}
					else if("InstallPath".equals(fileNode.getName()))
					{
						installPath = fileNode.getValue();
					}
					else if("FileSize".equals(fileNode.getName()))
					{
						fileSize = fileNode.getValue();
					}
				}
			}
				
			
		}		
			// The message is posted after all fields are filled, so the handler sees a complete
			// set. The change_more_update flag is then stored for the next onCreate to reset.
			handler.sendEmptyMessage(60003);
			
			SharedPreferences.Editor e = prefs.edit();
			e.putBoolean("change_more_update", true);
			e.commit();
		
		}
		}
	
	}
}
