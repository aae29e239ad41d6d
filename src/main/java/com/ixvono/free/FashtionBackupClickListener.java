/*
 * Button listener that hands every click to the owning FashtionActivity's backupApns; the screen
 * it was built for is its only state.
 */
package com.ixvono.free;

import android.view.View;

class FashtionBackupClickListener implements View.OnClickListener {

    final FashtionActivity activity;
    
    /**
     * @param owner 所属界面
     */
    FashtionBackupClickListener(FashtionActivity owner) {
        activity = owner;
    }
    
    /**
     * 单击事件处理
     * @param v View
     */
    @Override
    public void onClick(View v) {
        // Each click calls backupApns on the owning screen.
        activity.backupApns();
    }
}
