/*
 * Plan settings screen. setupLayout reads the default preferences, works out this cycle's usage,
 * and builds the plan panel, the reminder panel and a button to the SMS command. Edits go through
 * SettingsItemClickListener, SettingItemListener and SyncClickListener, each handed the panel it
 * serves. The seek bar callbacks keep totalBytes and percentView in step, and validateNumber warns
 * on text that does not parse as a number.
 */
package com.ixvono.free;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvono.free.views.BaseTitleView;
import com.ixvono.free.views.DayRemindView;
import com.ixvono.free.views.MonthTrafficView;

import unnamed.DataUsageUtils;

/**
 * Settings screen opened from Main's title button: the monthly plan (limit, used this month,
 * billing day), the reminder settings and a button to the SMS query command.
 */
public class SettingActivity extends NetBaseActivity implements
		SeekBar.OnSeekBarChangeListener {
	SharedPreferences prefs;
	/**
	 * Used this cycle, in bytes, as shown on the plan panel.
	 */
	long balanceUsage;
	/**
	 * The warning level as a percent of the limit, as last set on the seek bar.
	 */
	int totalBytes;
	TextView percentView;
	/**
	 * Report type labels by index: 0 daily, 1 weekly, 2 off.
	 */
	String[] reportTypes;

	/**
	 * Only shows the warning dialog; nothing tells the caller the result. For example, "12.5"
	 * passes silently, while "abc", an empty string or null shows the dialog.
	 */
	public void validateNumber(String string) {
		try {
			Double.valueOf(string).doubleValue();
		} catch (Exception e) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getResources().getString(R.string.setting_text2))
					.setPositiveButton(R.string.dialog_ok,
							new SettingCancelClickListener(this)).show();
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Runs for user and programmatic changes alike, since fromUser is not checked.
		totalBytes = progress;
		percentView.setText(String.valueOf(progress));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	protected void setupLayout(boolean useScroll) {
		super.setupLayout(true);

		BaseTitleView titleView = new BaseTitleView(this);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleLayout.addView(titleView, titleParams);
		titleView.getTitleText().setText(R.string.adjust);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		reportTypes = new String[3];
		reportTypes[0] = getResources().getString(R.string.settingactivity_text1);
		reportTypes[1] = getResources().getString(R.string.settingactivity_text2);
		reportTypes[2] = getResources().getString(R.string.settingactivity_text3);

		// Defaults to 1073741824 bytes, 2^30, when no limit is stored.
		long totalLimit = prefs.getLong("traffic_up_limit", 1073741824L);
		// Usage is the stored balance usage plus today's traffic minus the cycle traffic. It can
		// go negative, which is why it is clamped below. For example, 500 MB + 20 MB - 600 MB =
		// -80 MB becomes 0.
		balanceUsage = DataUsageUtils.getBalanceUsage(this, prefs)
				+ DataUsageUtils.getTodayTraffic(this)
				- DataUsageUtils.getCycleTraffic(this, prefs);
		if (balanceUsage <= 0) {
			balanceUsage = 0;
		}

		// Plan panel: onDraw draws its texts directly, so the values are set before it is added.
		MonthTrafficView monthTrafficView = new MonthTrafficView(this);
		monthTrafficView.setUsedBytes(totalLimit);
		monthTrafficView.setMonthBytes(balanceUsage);
		// Billing day defaults to 1.
		monthTrafficView.setTrafficCount(prefs.getInt("traffic_balance_day", 1));
		monthTrafficView.setListener(new SettingsItemClickListener(this,
				monthTrafficView));
		LinearLayout.LayoutParams monthParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		monthParams.setMargins(10, 10, 10, 10);
		contentLayout.addView(monthTrafficView, monthParams);

		// Reminder panel, filled with the stored values and the defaults TrafficMonitor uses when
		// nothing is stored: warning level 95% of the limit in MB, daily reminder 20% of the
		// limit, report off at 8.
		DayRemindView dayRemindView = new DayRemindView(this);
		dayRemindView.setSwitchOn(prefs.getBoolean("remind_link_switch", false));
		dayRemindView.setTotalText(String.valueOf(prefs.getInt(
				"month_traffic_surplus",
				(int) (totalLimit / 1048576L * 95L / 100L))));
		// For a 1073741824-byte limit, 20% is 214748364.8, truncated to 214748364 by the cast.
		dayRemindView.setRemindValue(prefs.getLong("notification_remind_day",
				(long) (totalLimit * 0.2D)));
		int reportSwitch = prefs.getInt("remind_report_switch", -1);
		// Only 0 and 1 are kept as they are. -1 (nothing stored) or any other value, such as 5,
		// selects index 2.
		int reportIndex = (reportSwitch == 0 || reportSwitch == 1) ? reportSwitch : 2;
		dayRemindView.setReportType(reportIndex, reportTypes[reportIndex]);
		dayRemindView.setHourLimit(prefs.getInt("remind_report_time", 8));
		dayRemindView.setListener(new SettingItemListener(this, dayRemindView));
		LinearLayout.LayoutParams remindParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		remindParams.setMargins(10, 10, 10, 10);
		contentLayout.addView(dayRemindView, remindParams);

		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonParams.gravity = Gravity.CENTER_HORIZONTAL;
		buttonParams.setMargins(10, 10, 10, 10);
		Button syncButton = new Button(this);
		syncButton.setBackgroundResource(R.drawable.sig_selector_button_l);
		syncButton.setTextColor(0xff111802);
		syncButton.setTextSize(16);
		syncButton.setGravity(Gravity.CENTER);
		syncButton.setText(getResources().getString(R.string.command_text1));
		syncButton.setOnClickListener(new SyncClickListener(this));
		contentLayout.addView(syncButton, buttonParams);
	}
}
