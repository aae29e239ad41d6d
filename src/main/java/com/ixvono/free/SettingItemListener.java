/*
 * Tap handler for the settings rows, chosen by position. Row 0 flips the DayRemindView switch and
 * logs a Flurry event for the new state. Row 1 opens a dialog that shows usage as a percent of the
 * monthly limit, with a SeekBar. Rows 2 to 4 open a reminder-MB input, a report-type picker and an
 * hour-limit input. Dialog buttons go to listeners built with this object, and the input fields
 * are prefilled from dayRemindView.
 */
package com.ixvono.free;

import android.app.AlertDialog;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvono.free.views.DayRemindView;
import com.ixvono.free.views.ItemClickListener;
import com.flurry.android.FlurryAgent;

import unnamed.DataUsageUtils;

/*
 * 日流量监控  点击事件监听器
 */
class SettingItemListener implements ItemClickListener {

	final SettingActivity activity;
	final DayRemindView dayRemindView;

	SettingItemListener(SettingActivity activity, DayRemindView dayRemindView) {
		this.activity = activity;
		this.dayRemindView = dayRemindView;
	}

	@Override
	public void onItemClick(View view, int position) {
		switch (position) {
		case 0:
			if (dayRemindView.isSwitchOn()) {
				dayRemindView.setSwitchOn(false);
				FlurryAgent.logEvent("turn_off_disconnect_link");
			} else {
				dayRemindView.setSwitchOn(true);
				FlurryAgent.logEvent("turn_on_disconnect_link");
			}
			break;
		case 1: {

			// When no limit is stored the default is 1 GiB, which is 1073741824 bytes.
			long traffic_up_limit = activity.prefs.getLong("traffic_up_limit",
					1024 * 1024 * 1024L);

			// Usage is today's traffic plus the balance usage minus the cycle traffic; a negative
			// result is treated as 0.
			long total = DataUsageUtils.getTodayTraffic(activity)
					+ DataUsageUtils.getBalanceUsage(activity, activity.prefs)
					- DataUsageUtils.getCycleTraffic(activity, activity.prefs);

			if (total <= 0) {
				total = 0;
			}

			int percent = 0;
			// Example: a total of 268435456 with the 1073741824 default gives 26843545600 /
			// 1073741824 = 25. Usage above the limit is capped at 100.
			if (traffic_up_limit <= 0) {
				// 上限不为正数时按 1 计算, 避免除零
				percent = (int) Math.min(total * 100 / 1, 100);
			} else {
				percent = (int) Math.min(total * 100 / traffic_up_limit, 100);
			}
			if (percent >= 100) {
				percent = 100;
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setCancelable(true);
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setTitle(activity.getResources().getString(
					R.string.settingactivity_text4));
			// The neutral button's listener receives the same limit that this percent was computed
			// from.
			builder.setNeutralButton(R.string.dialog_ok,
					new MonthlyTotalClickListener(this, traffic_up_limit));
			builder.setPositiveButton(R.string.dialog_exit,
					new DialogDismissClickListener(this));

			LinearLayout ll = new LinearLayout(activity);
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setGravity(Gravity.CENTER);
			ll.setLayoutParams(new LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT));

			// The percent label is stored on the activity, which is also the SeekBar's change
			// listener. The label starts at the computed value.
			activity.percentView = new TextView(activity);
			activity.percentView.setGravity(Gravity.CENTER);
			activity.percentView.setPadding(0, 0, 0, 5);
			activity.percentView.setText(String.valueOf(percent));

			ll.addView(activity.percentView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			SeekBar sb = new SeekBar(activity);
			sb.setOnSeekBarChangeListener(activity);
			// A max of 100 keeps the SeekBar progress on the same 0 to 100 scale as the label.
			sb.setMax(100);
			sb.setPadding(5, 5, 5, 5);
			sb.setProgress(percent);

			ll.addView(sb, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

			builder.setView(ll);
			builder.show();
		}
			break;
		case 2:
			showMbInputDialog();
			break;
		case 3:
			showUnitDialog();
			break;
		case 4:
			showNumberInputDialog();
			break;
		// Other positions do nothing.
		default:

		}
	}

	/**
	 * Shows activity.reportTypes as a pick list. ReportTypeClickListener handles the choice.
	 */
	private void showUnitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setItems(activity.reportTypes, new ReportTypeClickListener(this));
		builder.show();

	}

	/**
	 * Builds a dialog with an 80 dp numeric field and a unit label, prefilled with dayRemindView's
	 * hour limit and with the cursor at its end. HourLimitClickListener receives the EditText and
	 * reads it when OK is pressed.
	 */
	private void showNumberInputDialog() {

		AlertDialog.Builder alert = new AlertDialog.Builder(activity);

		LinearLayout l1 = new LinearLayout(activity);
		l1.setGravity(Gravity.CENTER);
		l1.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(
				NetBaseActivity.dpToPx(80), LayoutParams.WRAP_CONTENT);

		final EditText editText = new EditText(activity);
		l1.addView(editText, param1);

		TextView tv = new TextView(activity);
		tv.setText("  " + activity.getResources().getString(R.string.settingactivity_text6));
		tv.setTextSize(18);

		l1.addView(tv, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		editText.setSingleLine(true);
		// The decimal flag permits a point, so values such as 1.5 can be typed.
		editText.setInputType(InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_NUMBER_FLAG_DECIMAL);

		alert.setTitle(activity.getResources().getString(
				R.string.settingactivity_text7));
		alert.setView(l1);

		InputFilter[] FilterArray = new InputFilter[1];
		// Input is capped at 8 characters, for example "12345678".
		FilterArray[0] = new InputFilter.LengthFilter(8);
		editText.setFilters(FilterArray);

		final String hl = String.valueOf(dayRemindView.getHourLimit());
		if (hl == null) {
			return;
		}
		editText.setText(hl);
		int textLength = hl.length();
		// Putting the cursor after the prefilled text lets typing extend the current value.
		editText.setSelection(textLength > 0 ? textLength : 0);
		alert.setPositiveButton(R.string.builder_ok1, new HourLimitClickListener(
				this, editText));
		alert.show();
	}

	/**
	 * Same layout as the hour-limit dialog, but with an MB label and the reminder value. If
	 * getReminderMb returns null no dialog is shown; OK goes to ReminderSaveClickListener.
	 */
	public void showMbInputDialog() {

		AlertDialog.Builder alert = new AlertDialog.Builder(activity);

		LinearLayout l1 = new LinearLayout(activity);
		l1.setGravity(Gravity.CENTER);
		l1.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(
				NetBaseActivity.dpToPx(80), LayoutParams.WRAP_CONTENT);

		final EditText editText = new EditText(activity);
		l1.addView(editText, param1);

		TextView tv = new TextView(activity);
		tv.setText("  MB");
		tv.setTextSize(18);
		l1.addView(tv, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		editText.setSingleLine(true);
		editText.setInputType(InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_NUMBER_FLAG_DECIMAL);

		alert.setTitle(activity.getResources().getString(
				R.string.settingactivity_text5));
		alert.setView(l1);

		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(8);
		editText.setFilters(FilterArray);

		final String num = dayRemindView.getReminderMb();
		if (num == null) {
			return;
		}
		editText.setText(num);
		int textLength = num.length();
		editText.setSelection(textLength > 0 ? textLength : 0);
		alert.setPositiveButton(R.string.builder_ok1, new ReminderSaveClickListener(
				this, editText));
		alert.show();
	}

}
