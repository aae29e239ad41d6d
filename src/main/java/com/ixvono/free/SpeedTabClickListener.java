/*
 * Bottom-menu handler for SpeedActivity that picks a screen from the clicked view's Integer tag.
 * Each switch clears the selection of menu item 3, starts the target and finishes SpeedActivity.
 * The speed tag itself does nothing.
 */
package com.ixvono.free;

import android.content.Intent;
import android.view.View;

import java.io.File;

class SpeedTabClickListener implements View.OnClickListener {

	final SpeedActivity speedActivity;

	SpeedTabClickListener(SpeedActivity speedActivity) {
		this.speedActivity = speedActivity;
	}

	@Override
	public void onClick(View v) {
		// Views must carry an Integer tag; an untagged view fails on unboxing.
		int tag = (Integer) v.getTag();

		if (tag == 7890) {
			speedActivity.menuBar.setItemSelected(false, 3);
			Intent mainintent = new Intent(speedActivity, Main.class);
			speedActivity.startActivity(mainintent);
			speedActivity.finish();
		} else if (tag == 7891) {

			// Without /proc/uid_stat/ the app list is not opened; showMessage reports this and
			// SpeedActivity stays open.
			File file = new File("/proc/uid_stat/");
			if (!file.exists()) {
				String message = speedActivity.getResources().getString(
						R.string.main_text1);
				speedActivity.showMessage(message);
			} else {
				speedActivity.menuBar.setItemSelected(false, 3);
				Intent serviceintent = new Intent(speedActivity,
						PackageAppActivity.class);
				speedActivity.startActivity(serviceintent);
				speedActivity.finish();
			}

		} else if (tag == 7896) {
			// 当前是测速, 什么都不用操作
		} else if (tag == 7998) {
			speedActivity.menuBar.setItemSelected(false, 3);
			Intent intent = new Intent(speedActivity, QWallActivity.class);
			speedActivity.startActivity(intent);
			speedActivity.finish();

		} else if (tag == 7897) {
			speedActivity.menuBar.setItemSelected(false, 3);
			Intent intent = new Intent(speedActivity, MoreActivity.class);
			speedActivity.startActivity(intent);
			speedActivity.finish();
		}
	}
}
