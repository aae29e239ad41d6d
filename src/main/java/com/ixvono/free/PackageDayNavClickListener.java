/*
 * Bottom-bar navigation for PackageDayActivity: the clicked view's Integer tag picks the target
 * screen. Each handled id deselects the bar's item 1 and starts Main, SpeedActivity, MoreActivity
 * or QWallActivity. It then finishes this screen so it does not stay on the back stack.
 */
package com.ixvono.free;

import android.content.Intent;
import android.view.View;

class PackageDayNavClickListener implements View.OnClickListener {

    final PackageDayActivity activity;
    
    /**
     * @param owner 所属界面
     */
    PackageDayNavClickListener(PackageDayActivity owner) {
        activity = owner;
    }
    
    /**
     * 单击事件处理
     * @param v View
     */
    @Override
    public void onClick(View v) {
        // The tag must be an Integer menu id, and 7891 does nothing. Other ids act only once data
        // has loaded. They update the menu bar, open the target and finish this screen.
        int menuId = (Integer) v.getTag();
        if (menuId == 7890) {
            // Clicks made before loaded is set are dropped, not queued.
            if (activity.loaded) {
                activity.menuBar.setItemSelected(false, 1);
                Intent intent = new Intent(activity, Main.class);
                activity.startActivity(intent);
                activity.finish();
            }
        } else if (menuId == 7891) {
            return;
        } else if (menuId == 7896) {
            if (activity.loaded) {
                activity.menuBar.setItemSelected(false, 1);
                Intent intent = new Intent(activity, SpeedActivity.class);
                activity.startActivity(intent);
                activity.finish();
                activity.finish();
            }
        } else if (menuId == 7897) {
            if (activity.loaded) {
                activity.menuBar.setItemSelected(false, 1);
                Intent intent = new Intent(activity, MoreActivity.class);
                activity.startActivity(intent);
                activity.finish();
            }
        } else if (menuId == 7998) {
            if (activity.loaded) {
                activity.menuBar.setItemSelected(false, 1);
                Intent intent = new Intent(activity, QWallActivity.class);
                activity.startActivity(intent);
                activity.finish();
            }
        }
    }
}
