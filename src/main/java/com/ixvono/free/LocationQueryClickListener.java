/*
 * Click handler for the query button: it only posts message 88881 to the activity's handler, which
 * runs the query steps on the handler's thread.
 */
package com.ixvono.free;

import android.view.View;

class LocationQueryClickListener implements View.OnClickListener {

	final QLocationActivity activity;
	
	/**
	 * @param owner 所属界面
	 */
	LocationQueryClickListener(QLocationActivity owner) {
	    activity = owner;
    }
	
    /**
     * 单击事件处理
     * @param view View
     */
    @Override
    public void onClick(View view) {
        activity.handler.sendEmptyMessage(88881);
    }
}
