/*
 * Toggles floating-window settings from a list: the clicked row index picks which switch on the
 * settings view to flip. The window from FloatWindow.getInstance() is added or removed when the
 * change affects a network that is connected at that moment. Row 0 is the master switch, and rows
 * 1 to 4 do nothing while it is off. Each change logs a Flurry event named after the switch and
 * its new state.
 */
package com.ixvono.free;

import android.view.View;

import com.ixvono.free.views.FloatSettingView;
import com.ixvono.free.views.FloatWindow;
import com.ixvono.free.views.ItemClickListener;
import com.flurry.android.FlurryAgent;

import unnamed.DataUsageUtils;

/**
 * 悬浮窗设置事件监听
 */
class FloatSettingClickListener implements ItemClickListener {

    /**
     * Its prefs are passed to the window when the window is added and refreshed.
     */
    final RemindSettingActivity activity;
    /**
     * Every switch state is read from and written to this view.
     */
    final FloatSettingView settingView;

    /**
     * 构造器
     */
    FloatSettingClickListener(RemindSettingActivity activity, FloatSettingView settingView) {
        this.activity = activity;
        this.settingView = settingView;
    }

    /**
     * 悬浮窗设置项点击处理：0 总开关，1 移动网络，2 Wifi，3 锁定，4 隐藏
     */
    @Override
    public void onItemClick(View view, int index) {
        switch (index) {
            case 0:
                FloatWindow window = FloatWindow.getInstance();
                if (settingView.getFloatWindowEnabled()) {
                    settingView.setFloatWindowEnabled(false);
                    // The window is removed only when Wi-Fi or mobile data is up, because this
                    // class adds it only while one of them is connected.
                    if (DataUsageUtils.isWifiConnected(activity)
                            || DataUsageUtils.isMobileNetworkConnected(activity)) {
                        window.removeView();
                    }
                    FlurryAgent.logEvent("turn_off_float");
                } else {
                    settingView.setFloatWindowEnabled(true);
                    // The window is shown at once only if a network it is enabled for is
                    // connected: Wi-Fi with the Wi-Fi switch on is checked first, then mobile data
                    // with the window switch at 1.
                    if (settingView.getWifiSwitch() && DataUsageUtils.isWifiConnected(activity)) {
                        // The window is attached with the application's base context, not the
                        // activity. It is refreshed with the activity's prefs after it is
                        // added.
                        window.addView(activity.prefs, ZftApplication.getInstance()
                                .getBaseContext());
                        window.refresh(activity.prefs);
                    } else if (settingView.getWindowSwitch() == 1
                            && DataUsageUtils.isMobileNetworkConnected(activity)) {
                        window.addView(activity.prefs, ZftApplication.getInstance()
                                .getBaseContext());
                        window.refresh(activity.prefs);
                    }
                    FlurryAgent.logEvent("turn_on_float");
                }
                break;
            case 1:
                if (settingView.getFloatWindowEnabled()) {
                    FloatWindow window2 = FloatWindow.getInstance();
                    // The mobile switch is an int: 0 and -1 both count as off and become 1, so -1
                    // becomes 1, and any other value becomes 0.
                    if (settingView.getWindowSwitch() == 0 || settingView.getWindowSwitch() == -1) {
                        settingView.setWindowSwitch(1);
                        if (DataUsageUtils.isMobileNetworkConnected(activity)) {
                            window2.addView(activity.prefs, ZftApplication.getInstance()
                                    .getBaseContext());
                            window2.refresh(activity.prefs);
                            // The on event is logged only while mobile data is connected, but the
                            // off event below is logged in every case.
                            FlurryAgent.logEvent("turn_on_3g_float");
                        }
                    } else {
                        settingView.setWindowSwitch(0);
                        if (DataUsageUtils.isMobileNetworkConnected(activity)) {
                            window2.removeView();
                        }
                        FlurryAgent.logEvent("turn_off_3g_float");
                    }
                }
                break;
            case 2:
                if (settingView.getFloatWindowEnabled()) {
                    FloatWindow window3 = FloatWindow.getInstance();
                    // The window is touched only while Wi-Fi is connected, so a toggle made on
                    // mobile data changes only the switch.
                    if (settingView.getWifiSwitch()) {
                        settingView.setWifiSwitch(false);
                        if (DataUsageUtils.isWifiConnected(activity)) {
                            window3.removeView();
                        }
                        FlurryAgent.logEvent("turn_off_wifi_float");
                    } else {
                        settingView.setWifiSwitch(true);
                        if (DataUsageUtils.isWifiConnected(activity)) {
                            window3.addView(activity.prefs, ZftApplication.getInstance()
                                    .getBaseContext());
                            window3.refresh(activity.prefs);
                            FlurryAgent.logEvent("turn_on_wifi_float");
                        }
                    }
                }
                break;
            case 3:
                if (settingView.getFloatWindowEnabled()) {
                    // The lock and hide switches only change the view's state and log an event;
                    // the window itself is not touched.
                    if (settingView.getLockSwitch()) {
                        settingView.setLockSwitch(false);
                        FlurryAgent.logEvent("turn_off_lock_float");
                    } else {
                        settingView.setLockSwitch(true);
                        FlurryAgent.logEvent("turn_on_lock_float");
                    }
                }
                break;
            case 4:
                if (settingView.getFloatWindowEnabled()) {
                    if (settingView.getHideSwitch()) {
                        settingView.setHideSwitch(false);
                        FlurryAgent.logEvent("turn_off_hide_float");
                    } else {
                        settingView.setHideSwitch(true);
                        FlurryAgent.logEvent("turn_on_hide_float");
                    }
                }
                break;
            // Indexes outside 0 to 4 are ignored.
            default:
                break;
        }
    }
}
