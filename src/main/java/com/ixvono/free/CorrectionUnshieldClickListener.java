/*
 * Click handler that lifts the correction shield. It stores correction_shielded as false, switches
 * the owner's footer text, and closes the owning activity's dialog if one is open.
 */
package com.ixvono.free;

import android.content.SharedPreferences;
import android.view.View;

class CorrectionUnshieldClickListener implements View.OnClickListener {
    
    final SmsCorrectionItemListener owner;
    
    CorrectionUnshieldClickListener(SmsCorrectionItemListener owner) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(View v) {
        SharedPreferences.Editor editor = owner.preferences.edit();
        // Writes correction_shielded as false.
        editor.putBoolean("correction_shielded", false);
        // commit writes synchronously, so the flag is stored before the footer changes.
        editor.commit();
        owner.view.setFooterText(owner.activity.getResources().getString(R.string.correct_text8));
        if (owner.activity.dialog != null) {
            owner.activity.dialog.dismiss();
            // Nulled after dismissing, so a later null check on this field skips it.
            owner.activity.dialog = null;
        }
    }
}
