package com.ixvono.free;

import android.content.DialogInterface;

class PackageDayCancelClickListener implements DialogInterface.OnClickListener {

    final PackageDayActivity activity;
    
    /**
     * @param owner 所属界面
     */
    PackageDayCancelClickListener(PackageDayActivity owner)  {
        activity = owner;
    }
    
    /**
     * 单击事件处理
     * @param dialog DialogInterface
     * @param wichButton int
     */
    @Override
    public void onClick(DialogInterface dialog, int wichButton) {
        // Uses cancel rather than dismiss, so any cancel listener on the dialog also runs.
        dialog.cancel();
    }
}
