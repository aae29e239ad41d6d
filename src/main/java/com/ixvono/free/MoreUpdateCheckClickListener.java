/*
 * Click listener that defers the update check to MoreActivity's handler, so the click itself
 * returns at once and the handler decides what runs.
 */
package com.ixvono.free;

import android.view.View;

/**
 * 检查升级监听器
 */
class MoreUpdateCheckClickListener implements View.OnClickListener {

    final MoreActivity activity;
    
    /**
     * @param c Context
     */
    MoreUpdateCheckClickListener(MoreActivity c)  {
        activity = c;
    }

    /**
     * 单击事件处理
     * @param view View
     */
    @Override
    public void onClick(View view) {
        // Posts 600012 so the handler shows the progress dialog before checking for updates.
        activity.handler.sendEmptyMessage(600012);
    }
}
