/*
 * Dialog button handler on the location screen. It always cancels the dialog. When the dialog's
 * text equals the location_text5 string, it first opens QCommandActivity and finishes the location
 * screen.
 */
package com.ixvono.free;

import android.content.DialogInterface;
import android.content.Intent;

class LocationConfirmClickListener implements DialogInterface.OnClickListener {

    final QLocationActivity activity;
    /** 提示文本 */
    final String expectedText;
    
    /**
     * @param owner 所属界面
     * @param text 提示文本
     */
    LocationConfirmClickListener(QLocationActivity owner, String text) {
        activity = owner;
        expectedText = text;
    }
    
    /**
     * 单击事件响应
     * @param dialog DialogInterface
     * @param wichButton int
     */
    @Override
    public void onClick(DialogInterface dialog, int wichButton) {
        // The choice rests on the text matching exactly, so any other message only closes the
        // dialog.
        if (expectedText.equals(activity.getResources().getString(R.string.location_text5))) {
            Intent intent = new Intent(activity, QCommandActivity.class);
            activity.startActivity(intent);
            activity.finish();
        }
        dialog.cancel();
    }
}
