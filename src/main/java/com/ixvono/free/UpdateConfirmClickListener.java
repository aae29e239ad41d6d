/*
 * Confirm button of the update dialog. It clears the change_more_update flag in the default
 * preferences; then, if a download path is set, it opens that path with ACTION_VIEW and finishes
 * the dialog screen.
 */
package com.ixvono.free;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

class UpdateConfirmClickListener implements DialogInterface.OnClickListener {

    final QUpdateDialog dialog;
    
    /**
     * @param updateDialog 升级对话框
     */
    UpdateConfirmClickListener(QUpdateDialog updateDialog)  {
        dialog = updateDialog;
    }
    
    /**
     * 单击事件处理
     * @param dialogInterface DialogInterface
     * @param which int
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // QUpdateDialog serves as the Context here and also starts and finishes activities.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(dialog);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("change_more_update", false);
        editor.commit();
        String url = dialog.downloadPath;
        // With no path, the flag is still cleared and the screen stays open.
        if (null != url) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            dialog.startActivity(intent);
            dialog.finish();
        }
    }
}
