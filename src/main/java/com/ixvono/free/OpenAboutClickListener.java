/*
 * Click handler on the More screen that starts AboutActivity. The owning activity is not finished,
 * so it stays on the back stack.
 */
package com.ixvono.free;

import android.content.Intent;
import android.view.View;

class OpenAboutClickListener implements View.OnClickListener {

    final MoreActivity activity;
    
    /**
     * @param owner 所属界面
     */
    OpenAboutClickListener(MoreActivity owner) {
        activity = owner;
    }
    
    /**
     * 单击事件处理
     * @param v View
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, AboutActivity.class);
        activity.startActivity(intent);
    }
}
