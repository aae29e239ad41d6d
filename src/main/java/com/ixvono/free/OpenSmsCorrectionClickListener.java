/*
 * Click handler that starts SmsCorrectionActivity from the More screen. The More screen is not
 * finished.
 */
package com.ixvono.free;

import android.content.Intent;
import android.view.View;

class OpenSmsCorrectionClickListener implements View.OnClickListener {

	final MoreActivity activity;
	
	/**
	 * @param c 所属界面
	 */
	OpenSmsCorrectionClickListener(MoreActivity c) {
	    activity = c;
    }
	
	/**
     * 单击事件响应
	 * @param v View
	 */
	@Override
	public void onClick(View v) {
	    Intent intent = new Intent(activity, SmsCorrectionActivity.class);
        activity.startActivity(intent);
	}
}
