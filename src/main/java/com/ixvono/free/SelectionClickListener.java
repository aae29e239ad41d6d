/*
 * List dialog handler that passes the chosen index and the matching entry of the activity's
 * options array to the host's view. The dialog is not closed here.
 */
package com.ixvono.free;

import android.content.DialogInterface;

class SelectionClickListener implements DialogInterface.OnClickListener {

    final NotifiSettingListener host;
    
    /**
     * @param listener 通知设置监听
     */
    SelectionClickListener(NotifiSettingListener listener) {
        host = listener;
    }

    /**
     * onClick
     * @param dialog
     * @param whichButton
     */
    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        host.view.setSelectedOption(whichButton, host.activity.options[whichButton]);
    }
}
