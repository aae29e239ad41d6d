/*
 * Handles taps on the traffic settings list and builds the dialogs and status displays that go
 * with it. onItemClick sends indexes 0 and 1 to numeric MB input dialogs and index 2 to a
 * confirm/exit dialog, and ignores every other index. Each input dialog is prefilled from the
 * shared MonthTrafficView and hands its EditText to a separate confirm listener that receives this
 * object. updateFloatWindow and showTrafficNotification both turn a used/total byte pair into a
 * percentage and choose colours and icons by band. Both read the activity's prefs.
 */
package com.ixvono.free;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.ixvono.free.views.FloatWindow;
import com.ixvono.free.views.ItemClickListener;
import com.ixvono.free.views.MonthTrafficView;

import unnamed.DataUsageUtils;

class SettingsItemClickListener implements ItemClickListener{
    /**
     * Supplies the context for dialogs, the resources for strings and the prefs read by both
     * display methods.
     */
    final SettingActivity activity;
    /**
     * Source of the initial value shown in each input dialog.
     */
    final MonthTrafficView trafficView;

    SettingsItemClickListener(SettingActivity settingactivity,MonthTrafficView monthtrafficview){
        activity=settingactivity;
        trafficView=monthtrafficview;
    }
    
    /**
     * Updates the floating window's progress, label and colours from a used/total byte pair, but
     * only when the float window is switched on.
     */
    void updateFloatWindow(long totalBytes, long usedBytes) {
        // -1 means the key was never written; both -1 and 0 leave the window untouched.
        int state = activity.prefs.getInt("float_window_switch", -1);
        if(state == -1 || state == 0)  //关闭状态
            return;
        // Float percentage: 850 MB used of 1000 MB gives 85.0. A total of 0 or less is replaced by
        // 1 to avoid dividing by zero, so any usage then counts as a huge percentage and lands in
        // the red band.
        float f = (float) usedBytes / (totalBytes <= 0 ? 1 : totalBytes) * 100.0f;  //status percent
        FloatWindow smartWindow = FloatWindow.getInstance();
        smartWindow.getNetProgress().setLabel("0.00 KB/s");
        smartWindow.getNetProgress().setProgress(f);                                  
        // Bands: up to 80 is green, above 80 up to 100 is yellow, and above 100 is red; all three
        // use the same background, and the speed label is reset to 0.00 KB/s each time.
        if(f <= 80) {
            smartWindow.getNetProgress().setProgressDrawableRes(R.drawable.float_clip_green);
            smartWindow.getNetProgress().setBackgroundRes(R.drawable.float_window_normal_bg);
        }
        else if(f > 80 && f <= 100) {
            smartWindow.getNetProgress().setProgressDrawableRes(R.drawable.float_clip_yellow);
            smartWindow.getNetProgress().setBackgroundRes(R.drawable.float_window_normal_bg);
        }
        else {
            smartWindow.getNetProgress().setProgressDrawableRes(R.drawable.float_clip_red);
            smartWindow.getNetProgress().setBackgroundRes(R.drawable.float_window_normal_bg);
        }
        smartWindow.refresh(activity.prefs);        
    } 
    
    /**
     * Posts an ongoing notification with a progress bar, today's non-GPRS traffic and the
     * remaining allowance, and picks its layout colour and status icon from the percentage used. A
     * repeat call replaces the previous notification because the id is fixed.
     */
    final void showTrafficNotification(Context context, long totalBytes, long usedBytes) {
        // Wi-Fi traffic is derived, not measured: today's total minus today's GPRS. For example 30
        // MB total and 10 MB GPRS gives 20 MB, shown as 20.00M.
        long wifi = DataUsageUtils.getTodayTraffic(context) - DataUsageUtils.getTodayGprsTraffic(context, activity.prefs);
        // An overspent plan clamps the remainder to 0, so the text never shows a negative amount.
        long remainBytes = totalBytes - usedBytes;
        if(remainBytes <= 0)
            remainBytes = 0;
        // Same percentage rule as updateFloatWindow: a non-positive total is treated as 1 byte.
        float f = ((float)usedBytes / (totalBytes <= 0 ? 1 : totalBytes)) * 100.0f;  //status percent  
        RemoteViews notifiView;
        // Layout colour follows the same 80 and 100 thresholds as the floating window: the normal
        // layout up to 80, yellow up to 100, red above.
        if(f <= 80)
            notifiView = new RemoteViews(context.getPackageName(), R.layout.notification_layout);
        else if(f > 80 && f <= 100)  //黄色
            notifiView = new RemoteViews(context.getPackageName(), R.layout.notification_layout_yellow);
        else  //红色
            notifiView = new RemoteViews(context.getPackageName(), R.layout.notification_layout_red);
        
        // The bar's maximum is 100 and the percentage is truncated to int, so 85.9 draws as 85.
        notifiView.setProgressBar(R.id.traffic_bar, 100, (int)f, false);
        notifiView.setImageViewResource(R.id.tv3_, R.drawable.notifi_gprs_off);
        notifiView.setImageViewResource(R.id.tv5, R.drawable.notifi_wifi_off);  
        String wifiText = "";
        // Strictly above 1048576 bytes the value is shown in megabytes with two decimals,
        // otherwise in kilobytes, so exactly 1048576 bytes shows as 1024.00K. String.format uses
        // the default locale, so the decimal separator can be a comma.
        if(wifi > 1048576)
            wifiText = String.format("%.2f", (double)wifi / 1048576) + "M";
        else
            wifiText = String.format("%.2f", (double)wifi / 1024) + "K";
        String remainText = "";
        if(remainBytes > 1048576)
            remainText = String.format("%.2f", (double)remainBytes / 1048576) + "M";
        else
            remainText = String.format("%.2f", (double)remainBytes / 1024) + "K";

		notifiView.setTextViewText(R.id.traffic_text, context.getResources().getString(R.string.notification_text2) + wifiText + ","
                        + context.getResources().getString(R.string.notification_text3) + remainText);
		notifiView.setTextViewText(R.id.tv4, "0.00KB/s");

		// Tapping the notification opens Main in a new task with everydayday_times_open set to
		// true. Because of FLAG_UPDATE_CURRENT with request code 0, an existing matching
		// PendingIntent gets these extras.
		Intent contentIntent = new Intent();
        contentIntent.putExtra("everydayday_times_open", true);
        contentIntent.setClass(context, Main.class);
        contentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);             
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, contentIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notifiView.setOnClickPendingIntent(R.id.notifi, pendingIntent);
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = null;
        // The status icon moves one step per 10 percentage points: up to 10 gives percent0, above
        // 100 up to 110 gives percent10, and above 110 gives percent11. Negative values fall in
        // the first branch, so every value f can take sets notification before it is used below.
        if(f <= 10)
            notification = new Notification(R.drawable.notifi_icon_percent0, "", System.currentTimeMillis());        
        else if(f > 10 && f <= 20)
            notification = new Notification(R.drawable.notifi_icon_percent1, "", System.currentTimeMillis());
        else if(f > 20 && f <= 30)
            notification = new Notification(R.drawable.notifi_icon_percent2, "", System.currentTimeMillis());
        else if(f > 30 && f <= 40)
            notification = new Notification(R.drawable.notifi_icon_percent3, "", System.currentTimeMillis());
        else if(f > 40 && f <= 50)
            notification = new Notification(R.drawable.notifi_icon_percent4, "", System.currentTimeMillis());
        else if(f > 50 && f <= 60)
            notification = new Notification(R.drawable.notifi_icon_percent5, "", System.currentTimeMillis());
        else if(f > 60 && f <= 70)
            notification = new Notification(R.drawable.notifi_icon_percent6, "", System.currentTimeMillis());
        else if(f > 70 && f <= 80)
            notification = new Notification(R.drawable.notifi_icon_percent7, "", System.currentTimeMillis());
        else if(f > 80 && f <= 90)
            notification = new Notification(R.drawable.notifi_icon_percent8, "", System.currentTimeMillis());
        else if(f > 90 && f <= 100)
            notification = new Notification(R.drawable.notifi_icon_percent9, "", System.currentTimeMillis());
        else if(f > 100 && f <= 110)
            notification = new Notification(R.drawable.notifi_icon_percent10, "", System.currentTimeMillis());
        else if(f > 110)
            notification = new Notification(R.drawable.notifi_icon_percent11, "", System.currentTimeMillis());        
		notification.contentView = notifiView;
		notification.contentIntent = pendingIntent;
        // The ongoing flag keeps the notification from being swiped away, and the fixed id
        // 65465740 makes each call replace the last one.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
		manager.notify(65465740, notification);
    }
    
    /**
     * Builds a dialog holding an 80dp numeric EditText (at most 8 characters, decimals allowed)
     * beside an MB label. The field is prefilled with trafficView.getUsedBytes() in whole
     * megabytes with the cursor at the end. Only a positive button is added, and it passes the
     * EditText to TotalTrafficClickListener.
     */
    public void showMonthLimitDialog()
    {
        Builder alertDialog = new AlertDialog.Builder(activity);

        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        
        LayoutParams edittextParams = new LinearLayout.LayoutParams(NetBaseActivity.dpToPx(80), LinearLayout.LayoutParams.WRAP_CONTENT);            
        final EditText edittext = new EditText(activity);
        linearLayout.addView(edittext, edittextParams);

        TextView textview = new TextView(activity);
        textview.setText("  " + "MB");
        textview.setTextSize(18);
        linearLayout.addView(textview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        edittext.setSingleLine(true);
        edittext.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        alertDialog.setTitle(R.string.builder_title1);
        alertDialog.setView(linearLayout);

        edittext.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
        edittext.setSingleLine(true);
        long total = trafficView.getUsedBytes();  
        // %.0f rounds half up, so 1572864 bytes (1.5 MB) shows as 2. String.format does not return
        // null, so the dialog below is always shown.
        String showTotalTraffic = String.format("%.0f", (double)total / 1048576);                    
        if(showTotalTraffic != null) {
            edittext.setText(showTotalTraffic);
            int pos = showTotalTraffic.length();
            if(pos > 0) {
                edittext.setSelection(pos);
            } else {
                edittext.setSelection(0);
            }                                                                                     
            alertDialog.setPositiveButton(R.string.builder_ok1, new TotalTrafficClickListener(this, edittext));            
            alertDialog.show();
        }
    }
    
    /**
     * Same layout and limits as showMonthLimitDialog, with an added message, prefilled from
     * getMonthBytes in whole megabytes and confirmed through UsedTrafficClickListener.
     */
    public void showDayLimitDialog() {
        Builder alertDialog = new AlertDialog.Builder(activity);
      
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);                  
        LayoutParams edittextParams = new LinearLayout.LayoutParams(NetBaseActivity.dpToPx(80), LinearLayout.LayoutParams.WRAP_CONTENT);
        final EditText edittext = new EditText(activity);        
        linearLayout.addView(edittext, edittextParams);
        
        TextView textview = new TextView(activity);
        textview.setText("  " + "MB");
        textview.setTextSize(18);
        linearLayout.addView(textview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        edittext.setSingleLine(true);
        edittext.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        alertDialog.setTitle(R.string.builder_title3);
        alertDialog.setMessage(R.string.builder_title5);
        alertDialog.setView(linearLayout);
      
        edittext.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
        long total = trafficView.getMonthBytes();         
        String showTotalTraffic = String.format("%.0f", (double)total / 1048576);                    

		if (showTotalTraffic != null) {                                          
            edittext.setText(showTotalTraffic);
            int pos = showTotalTraffic.length();
            if(pos > 0) {
                edittext.setSelection(pos);
            } else {
                edittext.setSelection(0);
            } 
            edittext.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL); 
            alertDialog.setPositiveButton(R.string.builder_ok3, new UsedTrafficClickListener(this, edittext));            
            alertDialog.show();
        }
    }
    
    /**
     * Builds a dialog for a day number: a 2-character EditText beside the settingactivity_text10
     * label, prefilled with trafficView.getTrafficCount() and confirmed through
     * BalanceDayClickListener.
     */
    public void showResetDayDialog() {
        Builder alertDialog = new AlertDialog.Builder(activity);        
      
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);      
        LayoutParams edittextParams = new LinearLayout.LayoutParams(NetBaseActivity.dpToPx(80), LinearLayout.LayoutParams.WRAP_CONTENT);
            
        final EditText edittext = new EditText(activity);        
        linearLayout.addView(edittext, edittextParams);
        
        TextView textview = new TextView(activity);
        textview.setText("  " + activity.getResources().getString(R.string.settingactivity_text10));
        textview.setTextSize(18);
        linearLayout.addView(textview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        edittext.setSingleLine(true);
        edittext.setInputType(InputType.TYPE_CLASS_NUMBER);

        alertDialog.setTitle(R.string.builder_title2);
        alertDialog.setView(linearLayout);
      
        edittext.setFilters(new InputFilter[] { new InputFilter.LengthFilter(2) });
        // This later call replaces the plain-number input type set above, so a decimal point can
        // be typed; the 2-character limit still applies.
        edittext.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);                          
        // String.valueOf never yields null, so the dialog is always shown.
        String puttime = String.valueOf(trafficView.getTrafficCount());

		if (puttime != null) {                                  
            edittext.setText(puttime);
            int pos = puttime.length();
            if(pos > 0) {
                edittext.setSelection(pos);
            } else {
                edittext.setSelection(0);
            }
            alertDialog.setPositiveButton(R.string.builder_ok2, new BalanceDayClickListener(this, edittext));            
            alertDialog.show();
        }
    }	

	@Override
	public void onItemClick(View view,int index){
		switch (index) {
		case 0:
			showMonthLimitDialog();
			break;
		case 1:
			showDayLimitDialog();
			break;
        case 2:
            Builder dialogbuilder = (new AlertDialog.Builder(
                    activity)).setMessage(R.string.dialog_message);
            dialogbuilder.setPositiveButton(R.string.dialog_ok, new DialogConfirmClickListener(
                    this));
            dialogbuilder.setNegativeButton(R.string.dialog_exit, new DialogCancelClickListener(
                    this));
            dialogbuilder.show();
            break;
		}
	}
}
