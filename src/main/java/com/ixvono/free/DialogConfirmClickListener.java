/*
 * Dialog button handler that ignores the button index and calls the host's showResetDayDialog, so
 * the settings listener decides what comes next.
 */
package com.ixvono.free;

import android.content.DialogInterface;

class DialogConfirmClickListener implements DialogInterface.OnClickListener {

    final SettingsItemClickListener host;
    
    /**
     * @param listener 设置项监听
     */
    DialogConfirmClickListener(SettingsItemClickListener listener) {
        host = listener;
    }
    
    /**
     * 单击事件显示
     * @param dialog DialogInterface
     * @param whichButton int
     */
    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        host.showResetDayDialog();
    }
}
