/*
 * Opens RemindSettingActivity when clicked, using the owning MoreActivity as context. The More
 * screen is left running underneath.
 */
package com.ixvono.free;

import android.content.Intent;
import android.view.View;

/**
 * 打开提醒设置中心监听器
 */
class OpenRemindSettingClickListener implements View.OnClickListener {

    final MoreActivity activity;
    
    /**
     * 构造方法
     */
    OpenRemindSettingClickListener(MoreActivity c) {
        activity = c;
    }

    /**
     * 单击事件
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, RemindSettingActivity.class);
        activity.startActivity(intent);
    }
}
