/*
 * Dialog button handler that only cancels its own dialog; it keeps the settings activity reference
 * without using it.
 */
package com.ixvono.free;

import android.content.DialogInterface;

class SettingCancelClickListener implements DialogInterface.OnClickListener{
    final SettingActivity activity;

    SettingCancelClickListener(SettingActivity settingactivity){
        activity=settingactivity;
    }

    public void onClick(DialogInterface dialoginterface,int i){
        dialoginterface.cancel();
    }
}
