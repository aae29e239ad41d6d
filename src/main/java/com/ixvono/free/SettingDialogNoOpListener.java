/*
 * Dialog button handler for SettingActivity whose switch has only an empty default case, so no
 * button press runs any code here.
 */
package com.ixvono.free;

import android.content.DialogInterface;

/*
 * 设置按键 无操作
 */
class SettingDialogNoOpListener implements DialogInterface.OnClickListener {

	final SettingActivity activity;
	
	SettingDialogNoOpListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		default:
			break;
		}
	}
}
