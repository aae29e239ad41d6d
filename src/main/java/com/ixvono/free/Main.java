/*
 * Dashboard that compares traffic totals against a limit kept in the default SharedPreferences,
 * shown through a prompt, a progress view and a Wi-Fi usage view. setupLayout, called from the
 * base onCreate, builds these views and posts message 90993 to MainMessageHandler, and
 * onPostResume posts it again on every resume. initService either waits for NetWorkService on a
 * background thread or sets up the balance month right away. refreshTrafficStats pulls figures
 * from prefs, DataUsageUtils and a memory-mapped wifi file, then sets the gauges, colours and
 * messages.
 */
package com.ixvono.free;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.ixvono.free.core.NetWorkService;
import com.ixvono.free.menu.TMenuBar;
import com.ixvono.free.views.BaseTitleView;
import com.ixvono.free.views.ItemClickListener;
import com.ixvono.free.views.ProgressView;
import com.ixvono.free.views.PromptView;
import com.ixvono.free.views.PromptView.Level;
import com.ixvono.free.views.WifiView;
import com.flurry.android.FlurryAgent;

import unnamed.DataUsageUtils;
import unnamed.MappedFile;
import unnamed.UidFetcher;

import java.nio.MappedByteBuffer;
import java.util.Calendar;

public class Main extends NetBaseActivity implements ItemClickListener {
	/**
	 * This one params instance is shared by all three content views, so the margins set in
	 * setupLayout apply to each of them.
	 */
	private LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.FILL_PARENT);
	private ProgressView progressView;
	private PromptView promptView;
	private WifiView wifiView;
	ProgressDialog progressDialog;

	Handler handler = new MainMessageHandler(this);
	private View.OnClickListener menuClickListener = new MainTabClickListener(
			this);

	TMenuBar menuBar;
	SharedPreferences prefs;
	private UpDateReceiver updateReceiver;

	/**
	 * Opens QUpdateDialog only when the int extra "update" equals 59999; a missing extra reads as
	 * -1. All extras are copied across, and the dialog is started through the activity field
	 * rather than the received context.
	 */
	public class UpDateReceiver extends BroadcastReceiver {
		Main activity;

		@Override
		public void onReceive(Context context, Intent intent) {

			int num = intent.getIntExtra("update", -1);
			if (num == 59999) {
				Intent intent2 = new Intent(activity, QUpdateDialog.class);
				intent2.putExtras(intent);
				activity.startActivity(intent2);
			}
		}
	}

	/**
	 * If the service instance is absent or not all of its monitors are ready, message 90991 is
	 * posted and ServiceReadyWaitThread is started. Otherwise the balance month is set up and
	 * messages 90992 and 90993 are posted in that order.
	 */
	final void initService() {
		NetWorkService service;
		service = NetWorkService.getInstance();
		if (service == null || (service != null && !service.allMonitorsReady())) {
			handler.sendEmptyMessage(90991);
			Thread thread1 = new ServiceReadyWaitThread(this);
			thread1.start();
		} else {
			initBalanceMonth();
			handler.sendEmptyMessage(90992);
			handler.sendEmptyMessageDelayed(90993, 0);
		}
	}

	private void addMenuItems(Menu menu) {
		menu.add("");
	}

	/**
	 * now is today's traffic minus today's figure from getTodayGprsTraffic. totalBalance is the
	 * balance usage plus today's traffic minus the cycle traffic, never below 0. dayNum spreads
	 * the limit over this month's days with a floor of 1, e.g. the default limit 1073741824 over
	 * 30 days gives 35791394.
	 */
	final void refreshTrafficStats() {

		long now = DataUsageUtils.getTodayTraffic(this)
				- DataUsageUtils.getTodayGprsTraffic(this, prefs);

		long totalBalance = DataUsageUtils.getBalanceUsage(this, prefs)
				+ DataUsageUtils.getTodayTraffic(this)
				- DataUsageUtils.getCycleTraffic(this, prefs);
		if (totalBalance <= 0) {
			totalBalance = 0;
		}

		long totalUp = prefs.getLong("traffic_up_limit", 1073741824L);

		int cycleTrafficDay = DataUsageUtils.getDaysSince(prefs.getInt(
				"traffic_balance_day", 1));
		int remainDays = DataUsageUtils.daysUntilDay(prefs.getInt(
				"traffic_balance_day", 1));
		long dayNum = totalUp / getDaysInMonth();
		if (dayNum == 0) {
			dayNum = 1;
		}

		long averageDailyUsage = totalBalance / cycleTrafficDay;
		progressView.updateReadings(dayNum, averageDailyUsage, now, totalUp,
				totalBalance, remainDays);
		// The first gauge is today's use as a percent of the daily share, e.g. now 17895697
		// against dayNum 35791394 gives 50.
		progressView.setTargetPercent((float) now / dayNum * 100);

		// avoids dividing by a non-positive limit
		long limitDivisor = totalUp <= 0 ? 1 : totalUp;

		progressView.setSecondTargetPercent((float) totalBalance / limitDivisor
				* 100);
		MappedByteBuffer buf = null;
		MappedFile wifiFile;
		wifiFile = new MappedFile(getFilesDir().getAbsolutePath() + "/wifi",
				128, true, false);

		long dayUse = 0, weekUse = 0, total = 0;

		buf = wifiFile.getBuffer();
		// The four longs are relative reads, each advancing 8 bytes, so their order fixes which
		// stored value lands in which variable. A null buffer leaves all three at 0.
		if (buf != null) {
			dayUse = buf.getLong();
			total = buf.getLong();
			// the third value is not shown
			buf.getLong();
			weekUse = buf.getLong();
		}
		wifiFile.close();

		// The three checks run in turn and a later match overrides an earlier one. With a limit of
		// 1000, a totalBalance of 850 gives 85 percent, which is yellow, while 1001 exceeds both
		// 100 percent and the limit, which is red.
		if (progressView.getSecondTargetPercent() <= 80) {
			progressView.setStatusGreen();
			progressView.showGreenPlant();
			promptView.setLevel(Level.INFO);
			promptView.setMessage(getResources().getString(
					R.string.assureduse));
		}
		if (progressView.getSecondTargetPercent() > 80
				&& progressView.getSecondTargetPercent() <= 100) {
			progressView.setStatusYellow();
			progressView.showYellowPlant();
			promptView.setLevel(Level.WARNING);
			promptView.setMessage(getResources().getString(
					R.string.notenough));
		}
		if (progressView.getSecondTargetPercent() > 100
				|| totalBalance > totalUp) {
			progressView.setStatusRed();
			progressView.showRedPlant();
			promptView.setLevel(Level.DANGER);
			promptView.setMessage(getResources().getString(
					R.string.beyond));
		}

		// Values are shifted right by 20, an integer division by 1048576, so 3145727 shows as 2.
		// The rows receive weekUse, total and dayUse respectively.
		wifiView.setTodayUsage(getResources().getString(R.string.used), ""
				+ (weekUse >> 20));
		wifiView.setWeekUsage(getResources().getString(R.string.startdate), ""
				+ (total >> 20));
		wifiView.setMonthUsage(getResources().getString(R.string.installnow),
				"" + (dayUse >> 20));

	}

	/**
	 * getActualMaximum gives the length of the current month, e.g. 28 or 29 for February.
	 */
	private int getDaysInMonth() {
		Calendar calendar = Calendar.getInstance();
		int days = calendar.getActualMaximum(Calendar.DATE);
		return days;
	}

	/**
	 * Runs only while first_login is still true. Calendar.MONTH is zero-based, so January stores 1
	 * in both month keys.
	 */
	final void initBalanceMonth() {
		if (prefs.getBoolean("first_login", true)) {
			Calendar calendar = Calendar.getInstance();
			int month = calendar.get(Calendar.MONTH) + 1;
			Editor editor = prefs.edit();
			editor.putInt("current_month_balance", month);
			editor.putInt("current_month_balance_package", month);
			editor.commit();
		}
	}

	private void syncUserInfo() {
		String uid = prefs.getString("UID", null);
		if (uid != null) {
			Thread thread = new AppOpenUploadThread(this);
			thread.start();
		}
	}

	@Override
	public void onItemClick(View view, int id) {
		// Only item id 4 from the title view opens SettingActivity; other ids are ignored.
		if (4 == id) {
			startActivity(new Intent(this, SettingActivity.class));
		}
	}

	public void showMessageDialog(String message) {
		(new AlertDialog.Builder(this))
				.setMessage(message)
				.setPositiveButton(
						getResources().getString(R.string.main_text2),
						new MainDialogCancelListener(this)).show();
	}

	@Override
	protected void setupLayout(boolean useScroll) {
		// Ignores useScroll and always builds scrolling content. titleLayout, contentLayout and
		// bottomLayout exist only after this call.
		super.setupLayout(true);

		BaseTitleView titleView = new BaseTitleView(this);

		LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleLayout.addView(titleView, lp);
		titleView.getTitleText().setText(R.string.maintitle);

		titleView.setItemClickListener(this);
		titleView.getButton().setText(this.getResources().getString(R.string.adjust));
		titleView.setButtonBackground(R.drawable.sig_selector_title_button);

		Intent intent = getIntent();
		// prefs is first assigned here, so initService, refreshTrafficStats and initBalanceMonth
		// all depend on this method having run.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// With the boolean extra everydayday_times_open set, a missing UID starts UidFetcher
		// before syncUserInfo checks for a UID, and the upload thread starts only if one is
		// stored.
		if (intent != null && intent.getBooleanExtra("everydayday_times_open", false)) {
			if (prefs.getString("UID", null) == null) {
				UidFetcher uidFetcher = new UidFetcher();
				uidFetcher.start(this);
			}
			syncUserInfo();
			
		}
		promptView = new PromptView(this);
		progressView = new ProgressView(this);
		wifiView = new WifiView(this);

		contentParams.setMargins(dpToPx(10), dpToPx(10), dpToPx(10), dpToPx(10));
		contentLayout.addView(promptView, contentParams);
		contentLayout.addView(progressView, contentParams);
		contentLayout.addView(wifiView, contentParams);



		LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, dpToPx(50));

		menuBar = new TMenuBar(this, menuClickListener);
		menuBar.setId(10);
		menuBar.setItemSelected(true, 0);
		bottomLayout.addView(menuBar, bottomParams);

		handler.sendEmptyMessage(90993);
		
		// On first login, a Chinese language code posts 90994 and leaves first_login set here. Any
		// other language clears the flag at once, so later initBalanceMonth calls do nothing.
		if (prefs.getBoolean("first_login", true)) {
			if(DataUsageUtils.getLanguage() != null && ("ZH".equals(DataUsageUtils.getLanguage())||"zh".equals(DataUsageUtils.getLanguage()))){
				handler.sendEmptyMessage(90994);
			}else{
				Editor editor = prefs.edit();
				editor.putBoolean("first_login", false);
				editor.commit();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		addMenuItems(menu);
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// Returning false keeps the options menu panel from opening, even though
		// onCreateOptionsMenu adds one untitled item.
		return false;
	}

	@Override
	protected void onPostResume() {
		// Resets the bottom bar so only tab 0 is selected, then posts 90993 before the base call.
		menuBar.setItemSelected(true, 0);
		menuBar.setItemSelected(false, 1);
		menuBar.setItemSelected(false, 2);
		menuBar.setItemSelected(false, 3);
		menuBar.setItemSelected(false, 4);
		handler.sendEmptyMessage(90993);
		super.onPostResume();
	}


	@Override
	public void onStart() {
		this.getWindow().setWindowAnimations(0);
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.logEvent("page_dashboard");
	}
	@Override
	protected void onStop() {
		// Unregisters only a receiver that is held, then clears the field, so a later onStop does
		// not unregister twice, which would throw IllegalArgumentException.
		if (updateReceiver != null) {
			unregisterReceiver(updateReceiver);
		}
		updateReceiver = null;
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
