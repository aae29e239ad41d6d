/*
 * Dialog button handler that cancels the dialog it belongs to, whatever button index is passed.
 */
package com.ixvono.free;

import android.content.DialogInterface;

class DialogCancelClickListener implements DialogInterface.OnClickListener {

    final SettingsItemClickListener host;
    
    /**
     * @param listener 设置项监听
     */
    DialogCancelClickListener(SettingsItemClickListener listener) {
        host = listener;
    }
    
    /**
     * DialogCancelClickListener
     * @param dialog DialogInterface
     * @param whichButton int
     */
    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // cancel, unlike dismiss, also runs the dialog's cancel listener if one is set.
        dialog.cancel();
    }
}
