/*
 * Listens to the notification settings list. Item 0 toggles the ongoing traffic notification and
 * item 1 opens a list of the activity's options. When the toggle turns on, the cycle usage is
 * computed from DataUsageUtils and passed with the stored limit to showTrafficNotification. That
 * method builds a RemoteViews layout, a progress bar, text and an icon from the used percentage.
 * The notification is posted under a fixed id, and turning the toggle off cancels that same id.
 */
package com.ixvono.free;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.ixvono.free.views.ItemClickListener;
import com.ixvono.free.views.NotifiSettingView;
import com.flurry.android.FlurryAgent;

import unnamed.DataUsageUtils;

class NotifiSettingListener implements ItemClickListener{

	final NotifiSettingView view;
	final RemindSettingActivity activity;

	NotifiSettingListener(RemindSettingActivity activity, NotifiSettingView view) {
		this.activity = activity;
		this.view = view;
	}
	
	/**
	 * Posts or replaces the ongoing traffic notification. totalBytes is the limit and usedBytes
	 * the cycle usage, both in bytes.
	 */
	private void showTrafficNotification(Context context, long totalBytes,
			long usedBytes) {

		// Only today's text uses this value. It is today's total traffic minus today's GPRS
		// traffic.
		long today = DataUsageUtils.getTodayTraffic(context)
				- DataUsageUtils.getTodayGprsTraffic(context, this.activity.prefs);
		
		// Remaining data, clamped so that going over the limit shows 0 rather than a negative
		// amount.
		long surplus = totalBytes - usedBytes;
		surplus = (surplus > 0) ? surplus : 0;

		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// For example, 800 MiB used of a 1024 MiB limit gives 78.125.
		float percent = (float) usedBytes / (float) totalBytes * 100;

		RemoteViews contentView = null;

		// Layout by usage: up to 80 percent is the normal layout, above 80 up to 100 the yellow
		// one, and above 100 the red one.
		if (percent <= 80) {
			contentView = new RemoteViews(context.getPackageName(),R.layout.notification_layout);
		} else if (percent > 80 && percent <= 100) {
			contentView = new RemoteViews(context.getPackageName(),R.layout.notification_layout_yellow);
		} else {
			contentView = new RemoteViews(context.getPackageName(),R.layout.notification_layout_red);
		}

		// The cast drops the fraction, so 78.125 percent fills the bar to 78 of 100.
		contentView.setProgressBar(R.id.traffic_bar, 100, (int) percent, false);
		contentView.setImageViewResource(R.id.tv3_, R.drawable.notifi_gprs_off);
		contentView.setImageViewResource(R.id.tv5, R.drawable.notifi_wifi_off);

		String used_usage = "";
		String surplus_usage = "";
		// Values above 1 MiB are shown in M and smaller ones in K, both with two decimals. For
		// example, 1572864 bytes gives "1.50M".
		if (today > 1024 * 1024) {
			used_usage = String.format("%.2f", ((double) (today)) / 1048576)
					+ "M";
		} else {
			used_usage = String.format("%.2f", ((double) (today)) / 1024) + "K";
		}

		if (surplus > 1024 * 1024) {
			surplus_usage = String
					.format("%.2f", ((double) (surplus)) / 1048576) + "M";
		} else {
			surplus_usage = String.format("%.2f", ((double) (surplus)) / 1024)
					+ "K";
		}
		contentView.setTextViewText(R.id.traffic_text, context.getResources()
				.getString(R.string.notification_text2)
				+ used_usage
				+ ","
				+ context.getResources().getString(R.string.notification_text3)
				+ surplus_usage);

		// The speed field always starts at a fixed zero rate.
		contentView.setTextViewText(R.id.tv4, "0.00KB/s");

		
		Intent detailIntent = new Intent();
		detailIntent.putExtra("everydayday_times_open", true);
		detailIntent.setClass(context, Main.class);
		// FLAG_ACTIVITY_NEW_TASK is needed because the notification starts Main from outside any
		// activity task.
		detailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_UPDATE_CURRENT makes a pending intent with request code 0 carry the latest extras.
		PendingIntent details = PendingIntent.getActivity(context, 0,
				detailIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		contentView.setOnClickPendingIntent(R.id.notifi, details);

		Notification notifi = null;

		// The icon steps every 10 percent. Buckets run from 0 to 10 up to 100 to 110, and anything
		// above 110 shares the last icon, so 78.125 percent picks notifi_icon_percent7.
		if (percent <= 10) {
			notifi = new Notification(R.drawable.notifi_icon_percent0,
					"", System.currentTimeMillis());
		} else if (percent > 10 && percent <= 20) {
			notifi = new Notification(R.drawable.notifi_icon_percent1,
					"", System.currentTimeMillis());
		} else if (percent > 20 && percent <= 30) {
			notifi = new Notification(R.drawable.notifi_icon_percent2,
					"", System.currentTimeMillis());
		} else if (percent > 30 && percent <= 40) {
			notifi = new Notification(R.drawable.notifi_icon_percent3,
					"", System.currentTimeMillis());
		} else if (percent > 40 && percent <= 50) {
			notifi = new Notification(R.drawable.notifi_icon_percent4,
					"", System.currentTimeMillis());
		} else if (percent > 50 && percent <= 60) {
			notifi = new Notification(R.drawable.notifi_icon_percent5,
					"", System.currentTimeMillis());
		} else if (percent > 60 && percent <= 70) {
			notifi = new Notification(R.drawable.notifi_icon_percent6,
					"", System.currentTimeMillis());
		} else if (percent > 70 && percent <= 80) {
			notifi = new Notification(R.drawable.notifi_icon_percent7,
					"", System.currentTimeMillis());
		} else if (percent > 80 && percent <= 90) {
			notifi = new Notification(R.drawable.notifi_icon_percent8,
					"", System.currentTimeMillis());
		} else if (percent > 90 && percent <= 100) {
			notifi = new Notification(R.drawable.notifi_icon_percent9,
					"", System.currentTimeMillis());
		} else if (percent > 100 && percent <= 110) {
			notifi = new Notification(R.drawable.notifi_icon_percent10,
					"", System.currentTimeMillis());
		} else if (percent > 110) {
			notifi = new Notification(R.drawable.notifi_icon_percent11,
					"", System.currentTimeMillis());
		}

		notifi.contentView = contentView;
		notifi.contentIntent = details;
		// The ongoing flag keeps the notification from being swiped away. It stays until cancelled
		// with the same id.
		notifi.flags |= Notification.FLAG_ONGOING_EVENT;

		// The same id is cancelled in onItemClick, and posting again with it replaces the shown
		// notification.
		nm.notify(65465740, notifi);
	}
	
	@Override
	public void onItemClick(View v, int position) {
		// Item 0 flips the check state. Turning it off cancels the notification, and turning it on
		// computes the usage and may post one.
		if (position == 0 ) {
			if(view.isChecked()){
				view.setChecked(false);
				NotificationManager nm = (NotificationManager) this.activity
						.getSystemService(Context.NOTIFICATION_SERVICE);
				nm.cancel(65465740);
				FlurryAgent.logEvent("turn_off_notification");
			}else{
				FlurryAgent.logEvent("turn_on_notification");
				view.setChecked(true);
				// Without a stored limit the default is 1073741824 bytes, which is 1 GiB.
				long total = this.activity.prefs.getLong("traffic_up_limit",1073741824L);
				// Same cycle-usage formula as the balance-day dialog: balance usage plus today's
				// traffic minus cycle traffic, floored at 0.
				long usage = DataUsageUtils.getBalanceUsage(this.activity, this.activity.prefs) + 
						DataUsageUtils.getTodayTraffic(this.activity) -
						 DataUsageUtils.getCycleTraffic(this.activity, this.activity.prefs);
				usage = usage > 0 ?usage:0;
				

				// The notification is posted only while the "notification_switch" preference is
				// true, which is its default.
				if (this.activity.prefs.getBoolean("notification_switch", true)) {
					showTrafficNotification(this.activity, total, usage);
				}
			}
			
		}else if(position == 1){
			// Item 1 lists the activity's options. Choices go to a SelectionClickListener built
			// around this listener.
			AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
			builder.setItems(this.activity.options, new SelectionClickListener(this));
			builder.show();
		}
		
	}


}
