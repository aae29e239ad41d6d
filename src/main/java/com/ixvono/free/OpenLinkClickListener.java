/*
 * Click handler that opens LinkActivity with an explicit intent. The More screen stays open
 * underneath it.
 */
package com.ixvono.free;

import android.content.Intent;
import android.view.View;

/**
 * 打开链接界面
 */
class OpenLinkClickListener implements View.OnClickListener {

    final MoreActivity activity;
    
    /**
     * @param c 所属界面
     */
    OpenLinkClickListener(MoreActivity c) {
        activity = c;
    }
    
    /**
     * 单击事件处理
     * @param view View
     */
    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, LinkActivity.class);
        activity.startActivity(intent);
    }
}
