/*
 * Reports the outcome of an outgoing SMS. The inner receiver reads the result code of a
 * send-status broadcast, turns success into 1 and the four listed SmsManager errors into 2 for the
 * listener, unregisters the stored receiver and shows a toast.
 */
package com.ixvono.free.Sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.Toast;

public class QSMSSender {
	private SendResultListener callback;
	public class SendResultReceiver extends BroadcastReceiver {

		/* (non-Javadoc)
		 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			int resultCode = getResultCode();
			// Broadcasts with any other action are ignored entirely, so no callback or toast fires
			// for them.
			if(action.equals("com.wali.NetworkAssistant.Sms.send"))
			{
				// Result codes outside the five listed cases fall through to default and do
				// nothing, which leaves the receiver registered.
				switch(resultCode)
				{
				case android.app.Activity.RESULT_OK:  //短信发送成功
					if(callback!=null)
						callback.onSendResult((byte) 1);
					if(receiver!=null)
						context.unregisterReceiver(receiver);
					Toast.makeText(context, "发送成功", Toast.LENGTH_LONG).show();
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:  //短信发送失败
				case SmsManager.RESULT_ERROR_NO_SERVICE:
				case SmsManager.RESULT_ERROR_NULL_PDU:
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					// All four failure codes collapse to the same value 2, so the listener cannot
					// tell which error occurred.
					if(callback!=null)
						callback.onSendResult((byte) 2);
					if(receiver!=null)
						context.unregisterReceiver(receiver);
					Toast.makeText(context, "发送失败", Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
			}
		}

	}
	private SendResultReceiver receiver;
}
