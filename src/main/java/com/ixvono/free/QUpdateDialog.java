/*
 * Shows an update prompt as its own activity, using the DownloadPath and MessagePage intent
 * extras. The message page is Base64-decoded as UTF-8 before display, and the dialog's buttons go
 * to the update listeners. Showing the prompt also records the check date in default
 * SharedPreferences. The activity finishes when the dialog is dismissed or Back is pressed.
 */
package com.ixvono.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

import unnamed.Base64Util;
import unnamed.DataUsageUtils;

public class QUpdateDialog extends Activity implements DialogInterface.OnDismissListener{
	
	String downloadPath;	
	private String messagePage;

	private void showUpdateDialog() {
		Intent intent = getIntent();
		downloadPath = intent.getStringExtra("DownloadPath");
		messagePage = intent.getStringExtra("MessagePage");
		
		// If decoding returns null, the raw extra is shown unchanged. If UTF-8 conversion fails,
		// messagePage keeps the original Base64 text.
		byte[] byteMessage = Base64Util.decode(messagePage);
		if(byteMessage!=null){
			try {
				messagePage = new String(byteMessage,"utf-8");
				// The literal is the two-character sequence backslash-f, not a form-feed
				// character.
				messagePage =DataUsageUtils.replaceWithNewlines(messagePage, "\\f");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.ud_text4));
		builder.setMessage(messagePage);
		builder.setPositiveButton(
				getResources().getString(R.string.ud_text5), new UpdateConfirmClickListener(this));
		builder.setNegativeButton(
				getResources().getString(R.string.ud_text6), new UpdateDismissClickListener(this));	
		final AlertDialog ad = builder.show();
		// Dismissal by either button or by cancelling ends the activity, because onDismiss calls
		// finish.
		ad.setOnDismissListener(this);
		
		// The date is saved when the prompt is shown, whether or not the user accepts.
		saveCheckDate();
	}
	
	/**
	 * 保存检测更新的日期
	 */
	private void saveCheckDate(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		Calendar calendar=Calendar.getInstance();
		// Calendar.MONTH counts from 0, so adding 1 stores January as 1. Only month and day are
		// stored, with no year.
		int month=(calendar.get(Calendar.MONTH)+1);
		int day=calendar.get(Calendar.DAY_OF_MONTH);
		editor.putInt("current_month", month);
		editor.putInt("current_day", day);
		editor.putBoolean("update_day", false);
		editor.commit();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		showUpdateDialog();
	}
	
	@Override
	protected void onDestroy() {
		this.downloadPath = null;
		
		this.messagePage = null;
		
		super.onDestroy();
		
		System.gc();
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {		
		finish();
	}
	 @Override
	 public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		 // Back finishes the activity directly, and the key is still passed on to the default
		 // handling.
		 if(keyCode==KeyEvent.KEYCODE_BACK) {
			 finish();
	 }
	 return super.onKeyDown(keyCode, event);

	 }
}
