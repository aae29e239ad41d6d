package com.ixvono.free;

import android.view.View;

class FashtionEditClickListener implements View.OnClickListener {

    final FashtionActivity activity;
    
    /**
     * @param owner 所属界面
     */
    FashtionEditClickListener(FashtionActivity owner) {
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
