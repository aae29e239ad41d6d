/*
 * Opens a messaging app with the recommendtext string as the draft body and no recipient, by
 * sending ACTION_SENDTO with a bare smsto: URI.
 */
package com.ixvono.free;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class RecommendSmsClickListener implements View.OnClickListener {

    final MoreActivity activity;
    
    /**
     * @param owner 所属界面
     */
    RecommendSmsClickListener(MoreActivity owner) {
        activity = owner;
    }
    
    /**
     * 单击事件处理
     * @param v View
     */
    @Override
    public void onClick(View v) {
        try {
            Uri smsToUri = Uri.parse("smsto:");
            Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
            mIntent.putExtra("sms_body", activity.getResources().getString(R.string.recommendtext));
            activity.startActivity(mIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
