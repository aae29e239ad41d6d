/*
 * Handler for the test-mode choice, fixed by the mode given at construction. Mode 1 logs a Flurry
 * event, disables both menu buttons for ZH/zh languages, sets testUrl and pendingIndex 1, and
 * starts the test. Mode 2 logs its event, sets pendingIndex 2 and triggers a long click on the
 * right menu button. Every click then cancels the dialog.
 */
package com.ixvono.free;

import android.content.DialogInterface;

import com.flurry.android.FlurryAgent;

import unnamed.DataUsageUtils;

class SpeedModeDialogListener implements
		DialogInterface.OnClickListener {

	final SpeedActivity speedActivity;
	final int mode;

	SpeedModeDialogListener(SpeedActivity speedActivity,int mode) {
		this.speedActivity = speedActivity;
		this.mode = mode;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		if (mode == 1) {
			FlurryAgent
					.logEvent(
							"click_speed_common",
							false);
			if (DataUsageUtils.getLanguage() != null
					&& ("ZH".equals(DataUsageUtils
							.getLanguage()) || "zh"
							.equals(DataUsageUtils
									.getLanguage()))) {
				speedActivity.menuButtons.getLeftButton().setEnabled(
						false);
				speedActivity.menuButtons.getRightButton().setEnabled(
						false);
			}
			if (DataUsageUtils.getLanguage() != null
					&& ("ZH".equals(DataUsageUtils
							.getLanguage()) || "zh"
							.equals(DataUsageUtils
									.getLanguage()))) {
				speedActivity.testUrl = "http://nap.provider.example/napcontrol/FTServlet?language=en&platform=android&site=youku";
			} else {
				speedActivity.testUrl = "http://nap.provider.example/napcontrol/FTServlet?language=en&platform=android&site=youku";
			}
			// pendingIndex is set before startSpeedTest so that the finish dialog in
			// SpeedMessageHandler picks the layout without the recommendation.
			speedActivity.pendingIndex = 1;
			speedActivity.startSpeedTest();

		} else if (mode == 2) {
			FlurryAgent
					.logEvent(
							"click_speed_video",
							false);
			speedActivity.pendingIndex = 2;
			
			speedActivity.menuButtons.getRightButton().performLongClick();
		}
		
		dialog.cancel();
	}
}
