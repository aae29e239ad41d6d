/*
 * Reads an hour count typed into a dialog and passes it to the day-remind view when the dialog
 * button is clicked.
 */
package com.ixvono.free;

import android.content.DialogInterface;
import android.widget.EditText;

import unnamed.DataUsageUtils;

class HourLimitClickListener implements DialogInterface.OnClickListener {

	final SettingItemListener helper;
	final EditText input;
	
	/**
	 * @param listener 设置项监听
	 * @param editText 输入框
	 */
	HourLimitClickListener(SettingItemListener listener, EditText editText) {
		helper = listener;
		input = editText;
    }
	
	/**
	 * 单击事件处理
	 * @param dialog DialogInterface
	 * @param whichButton int
	 */
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
        String text = input.getText().toString();
        // Bad input is dropped silently: empty text, text that DataUsageUtils.isNumeric rejects,
        // or a number outside 1 to 24. For example "0" or "25" leaves the current limit unchanged.
        if (text == null || "".equals(text)) {
            return;
        }
        if (!DataUsageUtils.isNumeric(input.getText().toString())) {
            return;
        }
        int limit = Integer.parseInt(input.getText().toString());
        if (limit <= 0 || limit > 24) {
            return;
        }
        helper.dayRemindView.setHourLimit(limit);
	}
}
