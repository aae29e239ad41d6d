/*
 * Takes the used-traffic value typed in megabytes, converts it to bytes and sends it to
 * NetWorkService. It then logs a "set_total" analytics event and dismisses the dialog.
 */
package com.ixvono.free;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.ixvono.free.core.NetWorkService;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

class CommandUsageClickListener implements DialogInterface.OnClickListener{

	final QCommandActivity activity;
	final EditText text;
	
	CommandUsageClickListener(QCommandActivity activity, EditText text) {
		this.activity = activity;
		this.text = text;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		String str = text.getText().toString();
		activity.validateNumber(str);
		// Unparseable input sends nothing.
		long used = 0L;
		try {
			// Megabytes to bytes, cut to a whole number. For example, 1.5 gives 1572864.
			used = (long) (Double.parseDouble(str) * 1024 * 1024);
		} catch (Exception e) {
			return;
		}
		Intent intent = new Intent(activity, NetWorkService.class);
		// Target "mobile_hs" with the byte count as a long under "custom1".
		// UsedTrafficClickListener sends the same pair.
		intent.putExtra("target", "mobile_hs");
		intent.putExtra("custom1", used);
		activity.startService(intent);
		
		Map<String, String> prams = new HashMap<String, String>();
		prams.put("usage", String.valueOf(used));
		FlurryAgent.logEvent("set_total",prams, false);

		dialog.dismiss();
	}

}
