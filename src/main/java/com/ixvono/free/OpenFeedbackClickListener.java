/*
 * Starts FeedBackActivity with the owning MoreActivity as context. The More screen is not
 * finished, so going back returns to it.
 */
package com.ixvono.free;

import android.content.Intent;
import android.view.View;

/**
 * 打开反馈中心
 */
class OpenFeedbackClickListener implements View.OnClickListener {

    final MoreActivity activity;
    
    /**
     * @param owner 所属界面
     */
    OpenFeedbackClickListener(MoreActivity owner) {
        activity = owner;
    }
    
    /**
     * 单击事件响应
     * @param v View
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, FeedBackActivity.class);
        activity.startActivity(intent);
    }
}
