/*
 * Confirm button for clearing package day data: it runs the handler's clear step for message
 * 123321, then cancels the dialog.
 */
package com.ixvono.free;

import android.content.DialogInterface;

class PackageClearConfirmClickListener implements DialogInterface.OnClickListener {

    final PackageDayActivity activity;
    
    /**
     * @param owner 所属界面
     */
    PackageClearConfirmClickListener(PackageDayActivity owner) {
        activity = owner;
    }
    
    /**
     * 事件处理
     * @param dialog DialogInterface
     * @param wichButton int
     */
    @Override
    public void onClick(DialogInterface dialog, int wichButton) {
        // handleMessage is called directly instead of being queued, so the clear runs before the
        // dialog is cancelled.
        activity.handler.handleMessage(activity.handler.obtainMessage(123321));
        dialog.cancel();
    }
}
