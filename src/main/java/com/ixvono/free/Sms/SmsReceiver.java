/*
 * Handles incoming SMS. onReceive rebuilds the sender address and full body from the PDUs, then
 * passes them to checkBalanceSms. That method asks the plugin to parse the text and, on a
 * TOTAL_GPRS_USED value, forwards an adjusted byte count to NetWorkService and posts a
 * notification. When the correction_shielded preference is on, only messages the plugin flags are
 * parsed, and those are also aborted.
 */
package com.ixvono.free.Sms;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;

import cn.com.evteria.zft.plugin;

import com.ixvono.free.Main;
import com.ixvono.free.R;
import com.ixvono.free.core.NetWorkService;

import java.util.Map;

import unnamed.DataUsageUtils;

public class SmsReceiver extends BroadcastReceiver
{
	/**
	 * Posts an auto-cancelling notification that opens Main with the everydayday_times_open flag
	 * set, so tapping it both clears the notice and tells Main how it was opened.
	 */
	private void showNotification(Context context, String msg){
		Intent intent = new Intent(context, Main.class);
		intent.putExtra("everydayday_times_open", true);
		PendingIntent pd = PendingIntent.getActivity(context, 0, intent, 0);
		if(pd != null){
			Notification nt;
			
			NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			  nt = new Notification(R.drawable.notification_remind, "", System.currentTimeMillis());
	            nt.flags = Notification.FLAG_AUTO_CANCEL;
	            
	            nt.setLatestEventInfo(context, context.getResources().getString(R.string.mobiledatapicker_text1), msg, pd);
	            // The fixed id means each new notice replaces the previous one instead of
	            // stacking.
	            nm.notify(3314, nt);
		}
	}
	/**
	 * Only the first entry with key TOTAL_GPRS_USED and non-empty key and value is used, because
	 * the loop breaks after it. Entries with empty keys or values are skipped.
	 */
	private void checkBalanceSms(Context context, String content, String address, SharedPreferences sp)
	{
		StringBuffer buffer = new StringBuffer();
		Map<String, String> result = plugin.getInstance().Asyn_1_1(content, address, buffer);
		
		for(Map.Entry<String, String> entry: result.entrySet())
		{
			if(TextUtils.isEmpty(entry.getKey()) || TextUtils.isEmpty(entry.getValue()))
			{
				continue;
			}
			if((entry.getKey()).equals("TOTAL_GPRS_USED"))
			{
				Intent intent = new Intent(context, NetWorkService.class);
				intent.putExtra("target", "mobile_hs");
				// The parsed value is offset by the cycle traffic before it is sent. For example,
				// "2048 " trims to 2048, and with a cycle traffic of 500 the service receives
				// custom1 = 2548 under target mobile_hs.
				intent.putExtra("custom1", Long.parseLong(entry.getValue().trim())+ DataUsageUtils.getCycleTraffic(context, sp));
				context.startService(intent);
				showNotification(context, "对账成功");
				break;
			}	
		}
		
	}
	
	/**
	 * Converts each raw PDU in the "pdus" extra into an SmsMessage. On any exception the error is
	 * logged, and the result is null or has only partly filled slots.
	 */
	private SmsMessage[] getMessagesFromIntent(Intent intent)  
	  {  
	    SmsMessage retMsgs[] = null;  
	    Bundle bdl = intent.getExtras();  
	    try{  
	        Object pdus[] = (Object [])bdl.get("pdus");  
	        retMsgs = new SmsMessage[pdus.length];  
	        for(int n=0; n < pdus.length; n++)  
	        {  
	          byte[] byteData = (byte[])pdus[n];  
	          retMsgs[n] = SmsMessage.createFromPdu(byteData);  
	        }  
	    }catch(Exception e){  
	        Log.e("SMS_getMessagesFromIntent", "fail", e);  
	    }  
	    return retMsgs;  
	}  
	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		String address;
		String body;
		
		SmsMessage msgs[] = getMessagesFromIntent(intent);
		if(msgs.length==1)
		{
			address = msgs[0].getDisplayOriginatingAddress();
			body = msgs[0].getDisplayMessageBody();
		}else {
			// A long SMS arrives as several PDUs, so the bodies are joined in arrival order. The
			// address is taken from the first part only.
			StringBuilder content = new StringBuilder();
			address = msgs[0].getDisplayOriginatingAddress();
			for(int i=0; i<msgs.length; i++){  
	            content.append(msgs[i].getDisplayMessageBody());  
	        }  
			body = content.toString();
		}
		
		
		// With correction_shielded on, a message is parsed only when smsNeedBlock returns 1.
		// Otherwise every SMS is parsed but none is aborted.
		if(prefs.getBoolean("correction_shielded", false))
		{
			if(plugin.getInstance().smsNeedBlock(address)==1) {
				checkBalanceSms(context, body, address, prefs);
				// Stops delivery of this ordered broadcast to lower-priority receivers after the
				// balance has been processed.
				this.abortBroadcast();
			}
		}else {
			checkBalanceSms(context, body, address, prefs);
		}
		
	}
	

}
