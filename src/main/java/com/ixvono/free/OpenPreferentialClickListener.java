/*
 * Click handler that opens PreferentialActivity from the More screen with an explicit intent. The
 * More screen is kept, so going back returns to it.
 */
package com.ixvono.free;

import android.content.Intent;
import android.view.View;

/**
 * 打开优惠设置界面
 */
class OpenPreferentialClickListener implements View.OnClickListener {

    final MoreActivity activity;
    
    /**
     * @param c Context
     */
    OpenPreferentialClickListener(MoreActivity c) {
        activity = c;
    }

    /**
     * 单击事件处理
     * @param view View
     */
    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, PreferentialActivity.class);
        activity.startActivity(intent);
    }
}
