/*
 * Runs on the service's handler thread. Message 60001 starts a worker thread that runs the service
 * itself as its Runnable. Message 60003 turns the update details held in the service's fields into
 * a notification that opens QUpdateDialog. Other codes do nothing.
 */
package com.ixvono.free.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.ixvono.free.QUpdateDialog;
import com.ixvono.free.R;

import java.io.UnsupportedEncodingException;

import unnamed.Base64Util;

class NetworkServiceHandler extends Handler {
	final NetWorkService service;

	NetworkServiceHandler(NetWorkService service) {
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 60001:
			// Every 60001 message replaces the stored thread reference with a fresh thread.
			service.workerThread = new Thread(service);
			service.workerThread.start();
			break;
		case 60003:
			// The notification is built only when message text exists. Each extra is added only
			// when its field is non-null, so the dialog must handle missing keys.
			if (service.messageText != null) {
				RemoteViews contentView = new RemoteViews(service.getPackageName(),
						R.layout.notification_update_layout);
				contentView.setImageViewResource(R.id.traffic_icon,
						R.drawable.icon);
				Intent popup = new Intent(service, QUpdateDialog.class);
				if (service.versionNumber != null)
					popup.putExtra("VersionNumber", service.versionNumber);
				if (service.versionSize != null)
					popup.putExtra("VersionSize", service.versionSize);
				if (service.releaseDate != null)
					popup.putExtra("ReleaseDate", service.releaseDate);
				if (service.displayPosition != null)
					popup.putExtra("DisplayPosition", service.displayPosition);
				if (service.displayTime != null)
					popup.putExtra("DisplayTime", service.displayTime);
				if (service.effectiveDate != null)
					popup.putExtra("EffectiveDate", service.effectiveDate);
				if (service.messageText != null) {
					// The Base64 text is decoded as UTF-8 and written back into
					// service.messageText, so the service holds the decoded text afterward. If
					// decoding returns null, the raw text is shown.
					byte[] temp = Base64Util.decode(service.messageText);
					if (temp != null) {
						try {
							service.messageText = new String(temp, "utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}
				if (service.messagePage != null)
					popup.putExtra("MessagePage", service.messagePage);
				if (service.downloadPath != null)
					popup.putExtra("DownloadPath", service.downloadPath);
				if (service.installPath != null)
					popup.putExtra("InstallPath", service.installPath);
				if (service.fileSize != null)
					popup.putExtra("FileSize", service.fileSize);
				contentView.setTextViewText(R.id.traffic_text_used,
						service.messageText);
				// FLAG_UPDATE_CURRENT replaces the extras of an existing matching pending intent,
				// so the dialog sees the latest values.
				PendingIntent contentIntent = PendingIntent.getActivity(service, 0,
						popup, PendingIntent.FLAG_UPDATE_CURRENT);
				if (contentIntent != null) {
					NotificationManager nm = (NotificationManager) service
							.getSystemService(Context.NOTIFICATION_SERVICE);
					Notification notification = new Notification(
							R.drawable.icon, "", System.currentTimeMillis());
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					notification.contentView = contentView;
					notification.contentIntent = contentIntent;
					// A fixed notification id means each new update replaces the previous one, and
					// FLAG_AUTO_CANCEL dismisses it when tapped.
					nm.notify(1001085, notification);
				}
			}
			break;
		default:
			break;
		}
	}
}
