package com.ixvono.free;

import android.content.DialogInterface;

/**
 * Closes the dialog with dismiss, so no cancel listener on it is triggered.
 */
class DialogDismissClickListener implements DialogInterface.OnClickListener {

    final SettingItemListener helper;
    
    /**
     * @param listener 设置项监听
     */
    DialogDismissClickListener(SettingItemListener listener) {
        helper = listener;
    }
    
    /**
     * 单击事件处理
     * @param dialog DialogInterface
     * @param whichButton int
     */
    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
    }
}
