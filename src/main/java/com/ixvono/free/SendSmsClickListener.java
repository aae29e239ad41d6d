/*
 * Opens the SMS composer addressed to the stored command port with the stored command text as its
 * body. It then logs the click, finishes this activity and shows a reminder toast.
 */
package com.ixvono.free;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

class SendSmsClickListener implements View.OnClickListener {
	
	final QCommandActivity activity;
	
	SendSmsClickListener(QCommandActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		String code = activity.prefs.getString("CmdContent", "");
		// If no port is stored the URI is just "smsto:", so the composer opens without a
		// recipient.
		Uri uri = Uri.parse("smsto:" + activity.prefs.getString("CmdPort", ""));
		Intent it = new Intent(Intent.ACTION_SENDTO, uri);
		// The message body goes in the "sms_body" extra. The composer only pre-fills it and does
		// not send it.
		it.putExtra("sms_body", code);
		activity.startActivity(it);
		FlurryAgent.logEvent("click_send_sms", false); 
		activity.finish();
		Toast.makeText(activity, activity.getResources().getString(R.string.toast_sendsms), Toast.LENGTH_LONG).show();
	}
	
}
