/*
 * Handles a click that turns off correction: it saves the correction_shielded flag in the host's
 * preferences, puts the correct_text7 string in the host view's footer and closes the activity's
 * dialog if one is open.
 */
package com.ixvono.free;

import android.content.SharedPreferences;
import android.view.View;

/**
 * 屏蔽监听器
 */
class CorrectionShieldClickListener implements View.OnClickListener {

    final SmsCorrectionItemListener host;
    
    /**
     * @param listener 校正项监听
     */
    CorrectionShieldClickListener(SmsCorrectionItemListener listener) {
        host = listener;
    }
    
    /**
     * 单击事件响应
     * @param v View
     */
    @Override
    public void onClick(View v) {
        SharedPreferences.Editor editor = host.preferences.edit();
        editor.putBoolean("correction_shielded", true);
        editor.commit();
        host.view.setFooterText(host.activity.getResources().getString(R.string.correct_text7));
        if (host.activity.dialog != null) {
            host.activity.dialog.dismiss();
            // Clearing the field lets later checks for dialog != null see that no dialog is open.
            host.activity.dialog = null;
        }
    }
}
