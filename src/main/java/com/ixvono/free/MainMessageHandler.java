/*
 * Main-screen handler that picks an action from msg.what. 90991 shows a progress dialog; 90992
 * closes it, initializes the balance month and may show a first-login prompt; 90993 refreshes
 * traffic stats; 90990 opens FashtionGuideActivity; 90994 runs Main's initService. Other codes are
 * ignored. The show and close codes share Main's progressDialog field.
 */
package com.ixvono.free;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import unnamed.DataUsageUtils;

class MainMessageHandler extends Handler {

	final Main mainActivity;

	MainMessageHandler(Main mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	public void dispatchMessage(Message msg) {

		if (msg.what == 90991) {
			mainActivity.progressDialog = ProgressDialog.show(mainActivity, "",
					mainActivity.getResources().getString(R.string.progresstext));
		} else if (msg.what == 90992) {
			// Dismiss errors are swallowed so that initBalanceMonth and the first-login check
			// still run.
			try {
				if (mainActivity.progressDialog != null) {
					if (mainActivity.progressDialog.isShowing()) {
						mainActivity.progressDialog.dismiss();
					}
				}
			} catch (Exception e) {
			}
			mainActivity.initBalanceMonth();

			// first_login defaults to true when unset. It is only written false on the ZH/zh path,
			// so in other languages this check repeats on every 90992.
			if (mainActivity.prefs.getBoolean("first_login", true)) {
				if (DataUsageUtils.getLanguage()!=null&&
						("ZH".equals(DataUsageUtils.getLanguage())||"zh".equals(DataUsageUtils.getLanguage()))) {
					SharedPreferences.Editor editor = mainActivity.prefs.edit();
					editor.putBoolean("first_login", false);
					editor.commit();

					AlertDialog.Builder alert = new AlertDialog.Builder(
							mainActivity);
					alert.setTitle(R.string.first_builder_title);
					alert.setMessage(R.string.first_builder_message);
					alert.setPositiveButton(R.string.first_builder_ok,
							new EditSmsClickListener(this));
					alert.setNegativeButton(R.string.first_builder_exit,
							new EditCancelClickListener(this));
					alert.show();
				}
			}
		} else if (msg.what == 90993) {
			mainActivity.refreshTrafficStats();
		} else if (msg.what == 90990) {

			Intent intent = new Intent(mainActivity, FashtionGuideActivity.class);
			mainActivity.startActivity(intent);

		} else if (msg.what == 90994) {

			mainActivity.initService();

		}
	}
}
