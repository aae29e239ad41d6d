/*
 * Runs a ten-second download speed test against a chosen site and reports progress through
 * uiHandler. A pick from the list or the context menu sets testUrl and calls startSpeedTest, which
 * starts a SpeedTestThread. Once the server answers 200, that thread starts a SpeedMonitorThread
 * and reads the stream until the volatile stopped field is set. The monitor samples an interface
 * byte counter once a second and posts message 0 for each sample and 1 after the tenth; either
 * thread posts 2 with an error text, and the test thread posts 3 when it begins. submitResult
 * sends the network type, stored ids, final URL and log text as one report.
 */
package com.ixvono.free;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixvono.free.menu.TMenuBar;
import com.ixvono.free.views.BaseTitleView;
import com.ixvono.free.views.ItemActionListener;
import com.ixvono.free.views.MenuButtonBar;
import com.ixvono.free.views.SpeedTableView;
import com.ixvono.free.views.SpeedView;
import com.flurry.android.FlurryAgent;
import com.wali.NetworkAssistant.core.InterfaceTools;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import unnamed.ClientInfoParams;
import unnamed.DataUsageUtils;
import unnamed.HttpRequest;
import unnamed.NetHttpClient;

public class SpeedActivity extends NetBaseActivity implements
		AdapterView.OnItemClickListener, ItemActionListener {
	SpeedView speedView;
	SpeedTableView speedTable;
	MenuButtonBar menuButtons;
	long highestSpeed;
	long lowestSpeed;
	long averageSpeed;
	String currentUrl;
	/**
	 * Shared by the UI and both worker threads, and volatile so that a write on one thread is seen
	 * by the read loop on another. The download runs while it is false; requestStop, onStop and
	 * the back key set it.
	 */
	volatile boolean stopped;
	TMenuBar menuBar;
	ProgressDialog progressDialog;
	String[][] speedSites;
	int pendingIndex = 0;
	/**
	 * The address the next SpeedTestThread opens; it must be set before startSpeedTest, as
	 * onItemClick and onContextItemSelected do.
	 */
	String testUrl = null;
	boolean idle = true;
	/**
	 * Extra query text that submitResult appends to the report; both submitResult and
	 * startSpeedTest empty it.
	 */
	StringBuffer logBuffer = new StringBuffer();
	int sessionCount = 0;
	private Handler uiHandler = new SpeedMessageHandler(this);

	/**
	 * Takes bytes per second and picks the unit with a strict greater-than test against 1048576.
	 * For example, 2097152 gives "2.00MB/S", exactly 1048576 stays "1024.00KB/S", and 512 gives
	 * "0.50KB/S".
	 */
	String formatSpeed(long speed) {
		if (speed > 1048576L) {
			return String.format("%.2f", Double.valueOf(speed / 1048576.0D)) + "MB/S";
		}
		return String.format("%.2f", Double.valueOf(speed / 1024.0D)) + "KB/S";
	}

	// 启动网络监控线程
	private void startMonitor(SpeedTestThread test) {
		// Each call replaces monitor, so onDestroy and the download's error path cancel only the
		// latest monitor.
		monitor = new SpeedMonitorThread(this, test);
		monitor.start();
	}

	/**
	 * Shows the text in a dialog titled speederror. When the language is ZH or zh, it re-enables
	 * both menu buttons that onContextItemSelected disabled. It then marks the page idle.
	 */
	void showError(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.speederror);
		builder.setMessage(msg);
		builder.show();
		if (DataUsageUtils.getLanguage()!=null && ("ZH".equals(DataUsageUtils.getLanguage()) || "zh"
				.equals(DataUsageUtils.getLanguage()))) {
			menuButtons.getLeftButton().setEnabled(true);
			menuButtons.getRightButton().setEnabled(true);
		}
		idle = true;
	}

	final void startSpeedTest() {
		// The table, the highest speed, the sample count and the log are cleared before the new
		// run starts, so nothing of an earlier run mixes with its samples.
		speedTable.clear();
		highestSpeed = 0;
		sessionCount = 0;
		logBuffer.setLength(0);
		// The thread reads testUrl only when it runs, so the value set just before this call is
		// the one tested.
		SpeedTestThread test = new SpeedTestThread();
		test.start();
	}

	/**
	 * Resets sessionCount and reads command_pid, command_carrier and UID from the default
	 * preferences, each empty when unset. It then sends one GET through
	 * NetHttpClient.requestWithRetry.
	 */
	final void submitResult() {
		sessionCount = 0;
		ClientInfoParams info = new ClientInfoParams(this);
		info.setMsgType(31);
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		String PID = prefs.getString("command_pid", "");
		String CARRIER = prefs.getString("command_carrier", "");
		String UID = prefs.getString("UID", "");
		// The query reads "...&PID=<pid>&CARRIER=<carrier>&TESTURL=<url>&UID=<uid>", then the
		// log text and a final "&".
		HttpRequest request = HttpRequest.create(
				"http://speedtest.example/1.html?TYPE=" + getNetworkType()
						+ "&PID=" + PID + "&CARRIER=" + CARRIER + "&TESTURL="
						+ lastRedirectUrl + "&UID=" + UID
						+ logBuffer.toString() + "&",
				HttpRequest.HttpMethod.GET, null,
				"application/x-www-form-urlencoded");
		// The log is emptied right after its text is copied into the URL, so the next report
		// starts without it.
		logBuffer.delete(0, logBuffer.length());
		NetHttpClient.requestWithRetry(this, request);
	}

	public String getNetworkType() {
		String threeG = getResources().getString(R.string.threeg);
		String wifiStr = getResources().getString(R.string.speedwifi);
		String not = getResources().getString(R.string.notnet);
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the notnet label is returned.
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info != null) {
			// Every active network type other than TYPE_WIFI is reported with the 3G label.
			return info.getType() == ConnectivityManager.TYPE_WIFI ? wifiStr : threeG;
		}
		return not;
	}

	/**
	 * Actions 1 and 2 are the ids given to the MenuButtonBar buttons in setupLayout. Both show the
	 * same speed_text12 prompt and differ only in the mode passed to SpeedModeDialogListener.
	 */
	@Override
	public void onItemAction(int action) {
		if (action == 1)
			this.showRetryDialog(
					this.getResources().getString(R.string.speed_text12), 1);
		else if (action == 2)
			this.showRetryDialog(
					this.getResources().getString(R.string.speed_text12), 2);
	}

	public void showMessage(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setPositiveButton(
				this.getResources().getString(R.string.more_text5),
				new SpeedPromptCancelListener(this)).show();
	}

	/**
	 * Two-button prompt: the positive button hands mode to SpeedModeDialogListener, and the
	 * negative one goes to SpeedDialogCancelListener.
	 */
	public void showRetryDialog(String message, int mode) {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setMessage(message);
		b.setPositiveButton(
				this.getResources().getString(R.string.speed_text13),
				new SpeedModeDialogListener(this, mode));
		b.setNegativeButton(
				this.getResources().getString(R.string.speed_text14),
				new SpeedDialogCancelListener(this));

		b.show();
	}

	@Override
	protected void setupLayout(boolean useScroll) {
		super.setupLayout(true);
		sessionCount = 0;
		// Each row is {label, URL}. List positions and context-menu item ids index these rows
		// directly, so the nine rows accept indexes 0 to 8.
		this.speedSites = new String[][] {
				new String[] {
						getResources().getString(R.string.speed_text1),
						"http://speedtest.example/napcontrol/FTServlet?language=zh&platform=android&site=youku" },
				new String[] {
						getResources().getString(R.string.speed_text2),
						"http://speedtest.example/napcontrol/FTServlet?language=zh&platform=android&site=cntv" },
				new String[] {
						getResources().getString(R.string.speed_text3),
						"http://speedtest.example/napcontrol/FTServlet?language=zh&platform=android&site=ku6" },
				new String[] {
						getResources().getString(R.string.speed_text4),
						"http://speedtest.example/napcontrol/FTServlet?language=zh&platform=android&site=tudou" },
				new String[] {
						getResources().getString(R.string.speed_text5),
						"http://speedtest.example/napcontrol/FTServlet?language=zh&platform=android&site=56" },
				new String[] {
						getResources().getString(R.string.speed_text6),
						"http://speedtest.example/napcontrol/FTServlet?language=zh&platform=android&site=qiyi" },
				new String[] {
						getResources().getString(R.string.speed_text7),
						"http://speedtest.example/napcontrol/FTServlet?language=zh&platform=android&site=sina" },
				new String[] {
						getResources().getString(R.string.speed_text8),
						"http://speedtest.example/napcontrol/FTServlet?language=zh&platform=android&site=joy" },
				new String[] {
						getResources().getString(R.string.speed_text9),
						"http://speedtest.example/napcontrol/FTServlet?language=zh&platform=android&site=cntv" } };
		BaseTitleView titleView = new BaseTitleView(this);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleLayout.addView(titleView, titleParams);
		titleView.getTitleText().setText(R.string.speed);
		LinearLayout.LayoutParams speedLP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		speedView = new SpeedView(this);
		String speedNetworkType = getNetworkType();
		if (speedNetworkType != null) {
			this.speedView.setNetworkType(speedNetworkType);
		}
		this.contentLayout.addView(speedView, speedLP);
		LinearLayout.LayoutParams speedTableLP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		speedTable = new SpeedTableView(this);
		contentLayout.addView(speedTable, speedTableLP);
		// Sizes are given in dp and scaled by density; at density 2.0 the button bar is 80 px high
		// with a 40 px top margin.
		float speedScale = this.getResources().getDisplayMetrics().density;
		LinearLayout.LayoutParams testButtonLP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, (int) (40f * speedScale));
		testButtonLP.setMargins(0, (int) (20f * speedScale), 0, 0);
		// A ZH or zh language gets a two-button bar with a context-menu listener on the right
		// button. Any other language, including a null one, gets a single button with id 1.
		if (DataUsageUtils.getLanguage()!=null && ("ZH".equals(DataUsageUtils.getLanguage()) || "zh"
				.equals(DataUsageUtils.getLanguage()))) {
			menuButtons = new MenuButtonBar(this, LinearLayout.LayoutParams.MATCH_PARENT,
					this.getResources().getString(R.string.button1), this
							.getResources().getString(R.string.button2),
					R.drawable.btn_test_down, R.drawable.btn_test_down, 1,
					R.drawable.button_selector_test, 2);
			menuButtons.setListener(this);
			
			menuButtons.getRightButton().setOnCreateContextMenuListener(new SpeedContextMenuListener(this));
			contentLayout.addView(menuButtons, testButtonLP);
		} else {
			MenuButtonBar barItem = new MenuButtonBar(this,
					LinearLayout.LayoutParams.MATCH_PARENT, getResources().getString(
							R.string.button1), 1,
					R.drawable.button_selector_test);
			barItem.setListener(this);
			contentLayout.addView(barItem, testButtonLP);
		}
		RelativeLayout.LayoutParams menuViewLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, dpToPx(50));
		menuViewLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		menuBar = new TMenuBar(this, menuClickListener);
		menuBar.setItemSelected(true, 3);
		bottomLayout.addView(menuBar, menuViewLP);
	}

	/**
	 * Drops the view references before the base class clears its layouts, then requests a garbage
	 * collection.
	 */
	@Override
	protected void clearLayouts() {
		speedView = null;
		speedTable = null;
		menuButtons = null;
		super.clearLayouts();
		System.gc();
	}

	/**
	 * The item id is used directly as a speedSites row, so it must lie in 0 to 8. On ZH or zh,
	 * both buttons stay disabled until showError enables them again.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int id = item.getItemId();
		testUrl = speedSites[id][1];
		startSpeedTest();
		if (DataUsageUtils.getLanguage()!=null && ("ZH".equals(DataUsageUtils.getLanguage()) || "zh"
				.equals(DataUsageUtils.getLanguage()))) {
			menuButtons.getLeftButton().setEnabled(false);
			menuButtons.getRightButton().setEnabled(false);
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Cancelling the monitor also calls requestStop on its test thread, so both the sampling loop
	 * and the download end.
	 */
	@Override
	protected void onDestroy() {
		speedTable = null;
		speedView = null;
		if (monitor != null) {
			monitor.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		testUrl = speedSites[position][1];
		startSpeedTest();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back sets the shared stopped flag, which ends the download loop. The monitor keeps
			// its own flag and runs on to its tenth sample or an error.
			if (!stopped) {
				stopped = true;
			}
			if (stopped) {
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
		this.getWindow().setWindowAnimations(0);
		FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
		FlurryAgent.logEvent("page_speed");
	}

	@Override
	public void onStop() {
		super.onStop();
		// Leaving the foreground ends the download loop the same way.
		stopped = true;
		FlurryAgent.onEndSession(this);
	}

	private View.OnClickListener menuClickListener = new SpeedTabClickListener(this);

	// 最近一次测速连接的实际地址（可能经过重定向）
	private String lastRedirectUrl = "";
	
	SpeedMonitorThread monitor;

	// 监控当前的流量情况的线程。
	class SpeedMonitorThread extends Thread {
		/**
		 * Separate from the activity's stopped field, which it shadows inside this class. Only
		 * cancel sets it, and run checks only this flag.
		 */
		private boolean stopped = false;
		private SpeedTestThread testThread;
		private Context context;

		public SpeedMonitorThread(Context context,
				SpeedTestThread testThread) {
			this.testThread = testThread;
			this.context = context;
		}

		/**
		 * Sets this thread's flag and stops the download together, but only when a test thread was
		 * given.
		 */
		public void cancel() {
			if (this.testThread != null) {
				this.stopped = true;
				this.testThread.requestStop();
			}
		}

		@Override
		public void run() {
			long launchTime = System.currentTimeMillis();
			System.out.println(launchTime);
			String netTypeStr = getResources().getString(R.string.threeg);
			String wifiStr = getResources().getString(R.string.speedwifi);
			long startTime = 0;
			int seconds = 0;
			ConnectivityManager manager = (ConnectivityManager) this.context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			long lastBytes = 0L;
			// Any type other than TYPE_MOBILE is read from the wifi counters. With no network the
			// loop's first pass reports the error.
			int netType = info == null ? -1 : info.getType();
			if (netType == ConnectivityManager.TYPE_MOBILE) {
				lastBytes = InterfaceTools.getMobileBytes();
			} else {
				lastBytes = InterfaceTools.getWifiBytes();
				netTypeStr = wifiStr;
			}
			// The counter value at launch, used as the base for the running average.
			long firstBytes = lastBytes;
			Message msg = uiHandler.obtainMessage(0);
			msg.getData().putLong("speed", 0);
			msg.getData().putLong("avgspeed", 0);
			msg.getData().putInt("second", 0);
			msg.getData().putString("net", netTypeStr);
			uiHandler.sendMessage(msg); // 第一次发送0, 因为后面的需要做差值

			startTime = System.currentTimeMillis();
			seconds = 0;
			while (true) {
				if (stopped) {
					return;
				}

				// 睡一秒
				try {
					// Sleeping about a second between reads makes each difference close to bytes
					// per second. An interrupt only prints its trace, and the sample is then taken
					// early.
					Thread.sleep(1000);
				} catch (InterruptedException e2) {
					e2.printStackTrace();
				}

				// A missing network at launch ends the test on the first pass with speederror1 and
				// stops the download.
				if (info == null) {
					uiHandler.sendMessage(uiHandler.obtainMessage(2,
							getResources().getString(R.string.speederror1)));
					if (this.testThread != null) {
						this.testThread.requestStop();
					}
					return;
				}

				// 获取新的connectinoinfo.看是否网络中断
				info = manager.getActiveNetworkInfo();
				if (info == null) {
					uiHandler.sendMessage(uiHandler.obtainMessage(2,
							getResources().getString(R.string.speederror2)));
					if (testThread != null) {
						testThread.requestStop();
					}
					return;
				}
				// 再检测一下网络制是否切换
				int newType = info.getType();
				// A change of connection type also ends the test with speederror2, as the counter
				// picked at launch belongs to the old type.
				if (newType != netType) {
					uiHandler.sendMessage(uiHandler.obtainMessage(2,
							getResources().getString(R.string.speederror2)));
					if (testThread != null) {
						testThread.requestStop();
					}
					return;
				}

				long curTotalRxByte = 0L;
				// 计算当前的网速
				if (netType == ConnectivityManager.TYPE_MOBILE) {
					curTotalRxByte = InterfaceTools.getMobileBytes();
				} else {
					curTotalRxByte = InterfaceTools.getWifiBytes();
				}

				long now = System.currentTimeMillis();
				// Averages over whole elapsed seconds. For example, 3,000,000 bytes received 3,050
				// ms after startTime gives 3,000,000 / 3 = 1,000,000 bytes per second.
				long avgSpeed = (curTotalRxByte - firstBytes)
						/ ((now - startTime) / 1000L);
				// Bytes since the previous sample, reported as the current speed.
				long speed = curTotalRxByte - lastBytes;
				seconds += 1;
				// arg1 and arg2 carry the speed cut to int; the bundle keeps the full long values
				// along with the sample number and the label.
				Message speedMsg = uiHandler.obtainMessage(0, (int) speed,
						(int) speed, netTypeStr);
				speedMsg.getData().putLong("speed", speed);
				speedMsg.getData().putLong("avgspeed", avgSpeed);
				speedMsg.getData().putInt("second", seconds);
				speedMsg.getData().putString("net", netTypeStr);
				uiHandler.sendMessage(speedMsg);

				// The tenth sample posts message 1 and ends the download, so a run lasts about ten
				// seconds after the server answers.
				if (seconds >= 10) {
					uiHandler.sendEmptyMessage(1);
					// 10秒之后，直接退出测试
					testThread.requestStop();
					return;
				} else {
					// The baseline moves forward only when another sample follows.
					lastBytes = curTotalRxByte;
				}

			}

		}
	}


	/**
	 * Opens testUrl; on a 200 answer it starts the monitor and reads into a 10 KB buffer until the
	 * activity's stopped field is set. The bytes read are discarded, since the monitor measures
	 * throughput from interface counters.
	 */
	class SpeedTestThread extends Thread {
		/**
		 * Sets the activity-level flag, not the monitor's own one.
		 */
		public void requestStop() {
			stopped = true;
		}

		@Override
		public void run() {
			HttpURLConnection connection = null;
			try {
				try {
					uiHandler.sendMessage(uiHandler.obtainMessage(3));
					// Clears a flag left set by an earlier run so the read loop below can run.
					stopped = false;
					URL url = new URL(testUrl);
					connection = (HttpURLConnection) url.openConnection();
					connection.setDoInput(true);
					connection.setDoOutput(true);
					connection.setConnectTimeout(30000);
					// getResponseCode sends the request. Any status other than 200 posts
					// speed_text15 and returns without starting a monitor.
					int code = connection.getResponseCode();

					if (code != HttpURLConnection.HTTP_OK) {
						uiHandler.sendMessage(uiHandler.obtainMessage(2,
								getResources().getString(R.string.speed_text15)));
						return;
					}

					// 启动监控的线程
					startMonitor(this);

					byte[] chunk = new byte[10 * 1024];
					// getURL after the response gives the address finally reached, which
					// submitResult sends as TESTURL.
					lastRedirectUrl = connection.getURL().toString();
					InputStream inStream = connection.getInputStream();
					// The loop ends only once stopped is set: by the monitor after ten samples or
					// a network error, by onStop, by the back key, or by this thread's error path.
					while (!stopped) {
						inStream.read(chunk);
						Thread.yield();
					}
				} catch (Exception e) {
					Log.d("SpeedActivity", String.valueOf(e.getMessage()));
					uiHandler.sendMessage(uiHandler.obtainMessage(2, getResources().getString(R.string.speederror5)));

					stopped = true;
					// The monitor reads only its own flag, so it is cancelled too: no samples or
					// finish follow the error.
					if (monitor != null) {
						monitor.cancel();
					}
					e.printStackTrace();
				}
			} finally {
				// Disconnect failures are ignored so that they cannot replace the outcome already
				// reported.
				try {
					if (connection != null) {
						connection.disconnect();
					}
				} catch (Exception e1) {
				}
			}
			// Reached after the loop ends or after an exception, but not after the early return on
			// a non-200 status.
			stopped = true;
		}
	}
}
