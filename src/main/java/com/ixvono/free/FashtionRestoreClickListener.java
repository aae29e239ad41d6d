/*
 * Button listener that hands every click to the owning FashtionActivity's restoreApns; it keeps
 * only the screen it was built for.
 */
package com.ixvono.free;

import android.view.View;

class FashtionRestoreClickListener implements View.OnClickListener {

    final FashtionActivity activity;
    
    /**
     * @param owner 所属界面
     */
    FashtionRestoreClickListener(FashtionActivity owner) {
        activity = owner;
    }
    
    /**
     * 单击事件
     * @param v View
     */
    @Override
    public void onClick(View v) {
        // Each click calls restoreApns on the owning screen.
        activity.restoreApns();
    }
}
