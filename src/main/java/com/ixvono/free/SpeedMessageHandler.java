/*
 * Speed-test handler on SpeedActivity, chosen by msg.what. Code 3 opens a cancelable progress
 * dialog, 0 delivers one sample, 1 ends a run and 2 reports an error; codes 0, 1 and 2 first
 * dismiss the progress dialog if it exists. Samples update the lowest, highest and average fields
 * on the activity, feed speedTable and speedView, and append to logBuffer. The finish step formats
 * those fields into a result dialog and calls submitResult. Finish and error work is skipped while
 * speedTable is null.
 */
package com.ixvono.free;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import unnamed.DataUsageUtils;

/*
 * 消息处理器
 */
class SpeedMessageHandler extends Handler {

	final SpeedActivity speedActivity;

	SpeedMessageHandler(SpeedActivity speedActivity) {
		this.speedActivity = speedActivity;
	}

	@Override
	public void dispatchMessage(Message msg) {

		if (msg.what == 0) {
			// progress state
			if (speedActivity.progressDialog != null) {
				speedActivity.progressDialog.dismiss();
			}
			// The sample carries speed, avgspeed and second as numbers and net as the current
			// link; a missing key reads as 0 or null.
			long speed = msg.getData().getLong("speed");
			long avgspeed = msg.getData().getLong("avgspeed");
			int second = msg.getData().getInt("second");
			String net = msg.getData().getString("net");
			// 当前下载链接
			speedActivity.currentUrl = net;

			// After an idle period, the first nonzero sample resets lowestSpeed and clears idle, so
			// the lowest value restarts for this run.
			if (speedActivity.idle) {
				if (speed != 0) {
					speedActivity.idle = false;
					speedActivity.lowestSpeed = speed;
				}
			}

			// lowestSpeed keeps the lowest sample and highestSpeed the highest, which startSpeedTest
			// resets for each run.
			if (speed < speedActivity.lowestSpeed) {
				speedActivity.lowestSpeed = speed;
			}
			if (speed > speedActivity.highestSpeed) {
				speedActivity.highestSpeed = speed;
			}

			// The finish dialog reports the average speed.
			speedActivity.averageSpeed = avgspeed;

			if (speedActivity.speedTable != null) {
				speedActivity.speedTable.addPoint(second, (int) speed);
			}
			if (speedActivity.speedView != null) {

				speedActivity.speedView.setSpeed(speed,
						speedActivity.averageSpeed);
			}

			// The first sample, at sessionCount 0, is not logged. Later samples append
			// "&T<count>=<formatted speed>", so the second sample adds "&T1=...".
			if (speedActivity.sessionCount != 0) {
				speedActivity.logBuffer.append("&");
				speedActivity.logBuffer.append("T");
				speedActivity.logBuffer.append(speedActivity.sessionCount);
				speedActivity.logBuffer.append("=");
				speedActivity.logBuffer
						.append(speedActivity.formatSpeed(speed));
			}
			speedActivity.sessionCount++;
		} else if (msg.what == 1) {
			// finished state
			if (speedActivity.progressDialog != null) {
				speedActivity.progressDialog.dismiss();
			}
			if (speedActivity.speedTable != null) {

				// 进行测试结果显示
				String sresultHighestSpeed = "";

				// Values above 1048576 are shown divided by 1048576 with an MB/s suffix, and
				// others divided by 1024 with KB/s, both to two decimals: 1572864 gives "1.50
				// MB/s" and 524288 gives "512.00 KB/s".
				if (speedActivity.highestSpeed > 1024 * 1024) {
					sresultHighestSpeed = String.format("%.2f",
							speedActivity.highestSpeed / (1024 * 1024.00))
							+ " MB/s";
				} else {
					sresultHighestSpeed = String.format("%.2f",
							speedActivity.highestSpeed / (1024.00)) + " KB/s";
				}

				String sresultLowestSpeed = "";
				if (speedActivity.lowestSpeed > 1024 * 1024) {
					sresultLowestSpeed = String.format("%.2f",
							speedActivity.lowestSpeed / (1024 * 1024.00))
							+ " MB/s";
				} else {
					sresultLowestSpeed = String.format("%.2f",
							speedActivity.lowestSpeed / (1024.00)) + " KB/s";
				}

				String sresultAvgSpeed = "";
				if (speedActivity.averageSpeed > 1024 * 1024) {
					sresultAvgSpeed = String.format("%.2f",
							speedActivity.averageSpeed / (1024 * 1024.00))
							+ " MB/s";
				} else {
					sresultAvgSpeed = String.format("%.2f",
							speedActivity.averageSpeed / (1024.00)) + " KB/s";
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(
						speedActivity);
				builder.setTitle(R.string.finish);

				String currentString = speedActivity.getResources().getString(
						R.string.currentlink);
				String highestString = speedActivity.getResources().getString(
						R.string.highest);
				String averageString = speedActivity.getResources().getString(
						R.string.average);
				String leastString = speedActivity.getResources().getString(
						R.string.least);
				String recommend1String = speedActivity.getResources()
						.getString(R.string.recommend_text1);
				// recommend_text3 is used when the average divided by 1048576 is above 1,
				// otherwise recommend_text2.
				String recommend2String =speedActivity.averageSpeed/(1024 * 1024.00f)>1?speedActivity.getResources()
						.getString(R.string.recommend_text3):speedActivity.getResources()
						.getString(R.string.recommend_text2);
				
				// pendingIndex 1 gets the result lines only; any other index also appends the
				// recommendation line with the average.
				if (speedActivity.pendingIndex == 1) {
					builder.setMessage(String
							.format(currentString
									+ ":%s\n"
									+ highestString
									+ ":"
									+ sresultHighestSpeed
									+ " \n"
									+ leastString
									+ ":"
									+ sresultLowestSpeed
									+ " \n"
									+ averageString
									+ ":"
									+ sresultAvgSpeed + " \n",
							speedActivity.currentUrl, sresultHighestSpeed,
							sresultLowestSpeed, sresultAvgSpeed));
				} else {
					builder.setMessage(String.format(currentString
							+ ":%s\n"
							+ highestString
							+ ":"
							+ sresultHighestSpeed
							+ " \n"
							+ leastString
							+ ":"
							+ sresultLowestSpeed
							+ " \n"
							+ averageString
							+ ":"
							+ sresultAvgSpeed
							+ " \n"
							+ recommend1String
							+ ":" + sresultAvgSpeed+recommend2String,
					speedActivity.currentUrl, sresultHighestSpeed,
					sresultLowestSpeed, sresultAvgSpeed, sresultAvgSpeed));
				}

				// The result dialog appears only when stopped is set; submitResult below runs
				// either way.
				if(speedActivity.stopped){
					builder.create().show();
				}				

				// For ZH/zh languages the two menu buttons, which SpeedModeDialogListener disables
				// when the common test starts, are enabled again.
				if (DataUsageUtils.getLanguage() != null
						&& ("ZH".equals(DataUsageUtils.getLanguage()) || "zh"
								.equals(DataUsageUtils.getLanguage()))) {
					speedActivity.menuButtons.getLeftButton().setEnabled(true);
					speedActivity.menuButtons.getRightButton().setEnabled(true);
				}
				// Setting idle makes the next run reseed lowestSpeed. The result is submitted after
				// the dialog.
				speedActivity.idle = true;
				speedActivity.submitResult();
			}
		} else if (msg.what == 2) {
			// error state
			if (speedActivity.progressDialog != null) {
				speedActivity.progressDialog.dismiss();
			}
			if (speedActivity.speedTable != null) {
				// msg.obj must be a String or null; it is passed on as the error text.
				speedActivity.showError((String) msg.obj);
			}
		} else if (msg.what == 3) {
			// The dialog is stored on the activity so that codes 0, 1 and 2 can dismiss it, and it
			// is cancelable so back closes it.
			speedActivity.progressDialog = ProgressDialog.show(speedActivity,
					speedActivity.getResources().getString(R.string.speed_text10),
					speedActivity.getResources().getString(R.string.speed_text11));
			speedActivity.progressDialog.setCancelable(true);
		}
	}
}
