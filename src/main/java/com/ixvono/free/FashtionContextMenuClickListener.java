/*
 * Click handler that opens the activity's context menu on the stored layout, not on the clicked
 * view, so the menu built for that layout appears.
 */
package com.ixvono.free;

import android.view.View;
import android.widget.LinearLayout;

class FashtionContextMenuClickListener implements View.OnClickListener {

    final FashtionActivity activity;
    final LinearLayout layout;
    
    /**
     * @param owner 所属界面
     * @param menuLayout 弹出菜单的布局
     */
    FashtionContextMenuClickListener(FashtionActivity owner, LinearLayout menuLayout) {
        activity = owner;
        layout = menuLayout;
    }
    
    /**
     * 单击事件处理
     * @param v View
     */
    @Override
    public void onClick(View v) {
        activity.openContextMenu(layout);
    }
}
