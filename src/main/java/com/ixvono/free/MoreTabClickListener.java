/*
 * Bottom-menu handler for MoreActivity that maps the clicked view's Integer tag to a screen. Each
 * switch clears the selection of menu item 4, starts the target and finishes MoreActivity, so it
 * is not left beneath the new screen. The More tag itself does nothing.
 */
package com.ixvono.free;

import android.content.Intent;
import android.view.View;

import java.io.File;

class MoreTabClickListener implements View.OnClickListener {
	
	final MoreActivity moreActivity;

	MoreTabClickListener(MoreActivity moreActivity) {
		this.moreActivity = moreActivity;
	}

	@Override
	public void onClick(View v) {

		// Tags must be Integer; an untagged view fails when its null tag is unboxed.
		int tag = (Integer) v.getTag();

		if (tag == 7890) {
			moreActivity.menuBar.setItemSelected(false, 4);
			Intent serviceintent = new Intent(
					moreActivity,Main.class);
			moreActivity.startActivity(serviceintent);
			moreActivity.finish();
		} else if (tag == 7891) {

			// The app list needs /proc/uid_stat/. Without it a message dialog is shown and
			// MoreActivity stays open.
			File file = new File("/proc/uid_stat/");
			if (!file.exists()) {
				String message = moreActivity.getResources().getString(
						R.string.main_text1);
				moreActivity.showMessageDialog(message);
			} else{
				moreActivity.menuBar.setItemSelected(false, 4);
				Intent serviceintent = new Intent(
						moreActivity,PackageAppActivity.class);
				moreActivity.startActivity(serviceintent);
				moreActivity.finish();
			}
				
		}else if (tag == 7896) {
			moreActivity.menuBar.setItemSelected(false, 4);
			Intent speedintent = new Intent(moreActivity, SpeedActivity.class);
			moreActivity.startActivity(speedintent);
			moreActivity.finish();
		} else if (tag == 7998) {
			moreActivity.menuBar.setItemSelected(false, 4);
			Intent intent = new Intent(moreActivity, QWallActivity.class);
			moreActivity.startActivity(intent);
			moreActivity.finish();
		} else if (tag == 7897) {
			// 当前是更多
		}
	}
}
