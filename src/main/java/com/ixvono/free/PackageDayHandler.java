/*
 * Message handler for the package day screen. 123322 starts a PackageDataLoadThread, which posts
 * 123323 when loading ends. 123323 closes the progress dialog and fills the list. 123321 empties
 * the shown data and asks NetWorkService to clear it through the package_clear_day target.
 */
package com.ixvono.free;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.ixvono.free.core.NetWorkService;

class PackageDayHandler extends Handler {

    final PackageDayActivity activity;
    
    /**
     * @param owner 所属界面
     */
    PackageDayHandler(PackageDayActivity owner) {
        activity = owner;
    }
    
    /**
     * 处理UI事件
     * @param msg Message
     */
    @Override
    public void handleMessage(Message msg) {
        if (123321 == msg.what) {
            // The screen is cleared before the service is started, without waiting for the service
            // to finish.
            activity.adapter.clearData();
            activity.trafficList.clear();
            activity.dateList.clear();
            Intent intent = new Intent(activity, NetWorkService.class);
            intent.putExtra("target", "package_clear_day");
            activity.startService(intent);
        } else if (123323 == msg.what) {
            // A load that ends after onDestroy (listView is null then) has no screen to show.
            if (activity.listView == null) {
                return;
            }
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
            }
            // loaded is set even when there is too little data to list.
            activity.loaded = true;
            // A list is built only with more than one traffic entry; with zero or one entry, the
            // app_text1 hint is shown instead.
            if (activity.trafficList.size() > 1) {
                activity.adapter = activity.new DayAdapter(activity, activity.dateList, activity.trafficList);
                activity.listView.setAdapter(activity.adapter);
                activity.listView.setFadingEdgeLength(0);
                activity.listView.setCacheColorHint(0);
                activity.listView.setDividerHeight(0);
                activity.listView.setOnItemClickListener(activity);
            } else {
                activity.hintView.setText(R.string.app_text1);
            }
        } else if (123322 == msg.what) {
            new PackageDataLoadThread(this).start();
        }
    }
}
