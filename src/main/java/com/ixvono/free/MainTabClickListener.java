/*
 * Bottom-menu handler on the main screen that chooses a screen from the clicked view's Integer
 * tag. Main is not finished when it starts another screen, unlike the More and Speed tab handlers,
 * and the home tag does nothing.
 */
package com.ixvono.free;

import android.content.Intent;
import android.view.View;

import java.io.File;

class MainTabClickListener implements View.OnClickListener {
	
	final Main mainActivity;

	MainTabClickListener(Main mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	public void onClick(View v) {

		// Each tab view must carry an Integer tag; a missing tag fails on unboxing, and a tag of
		// another type fails the cast.
		int tag = (Integer) v.getTag();

		if (tag == 7890) {
			// 当前是主页, 什么都不用操作
		} else if (tag == 7891) {

			// The app list opens only when /proc/uid_stat/ exists; otherwise a message dialog is
			// shown and the menu selection is left unchanged.
			File file = new File("/proc/uid_stat/");
			if (!file.exists()) {
				String message = mainActivity.getResources().getString(
						R.string.main_text1);
				mainActivity.showMessageDialog(message);
			} else{
				mainActivity.menuBar.setItemSelected(false, 0);
				Intent serviceintent = new Intent(
						mainActivity,PackageAppActivity.class);
				mainActivity.startActivity(serviceintent);
			}
				
		}else if (tag == 7896) {
			mainActivity.menuBar.setItemSelected(false, 0);
			Intent speedintent = new Intent(mainActivity, SpeedActivity.class);
			mainActivity.startActivity(speedintent);
		} else if (tag == 7998) {
			mainActivity.menuBar.setItemSelected(false, 0);
			Intent intent = new Intent(mainActivity, QWallActivity.class);
			mainActivity.startActivity(intent);
		} else if (tag == 7897) {
			mainActivity.menuBar.setItemSelected(false, 0);
			Intent intent = new Intent(mainActivity, MoreActivity.class);
			mainActivity.startActivity(intent);
		}
	}
}
