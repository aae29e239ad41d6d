/*
 * Loads a text log file off the UI thread and shows it in a TextView placed in the base content
 * area. onCreate adds the view, starts this activity as a Runnable on a new thread and shows a
 * progress dialog. run() reads the file into logContent and logText, then posts message 1112, so
 * any view update is left to LogHandler on the UI thread.
 */
package com.ixvono.free;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import unnamed.LogFileWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.UnsupportedEncodingException;

public class LogActivity extends NetBaseActivity implements Runnable {

	TextView logView;
	private StringBuffer logContent;
	String logText;
	Handler handler = new LogHandler(this);
	ProgressDialog loadingDialog;

	/**
	 * Never returns null. A missing file or a read error yields whatever was read so far, possibly
	 * nothing, and every stored line ends with an added newline.
	 */
	public StringBuffer readLogFile() {
		File file = new File("/sdcard//na.log");
		StringBuffer content = new StringBuffer();
		try {
			if (file.exists()) {
				BufferedReader reader = new BufferedReader(new FileReader(file));
				String line;
				while ((line = reader.readLine()) != null) {
					content.append(line + "\n");
				}
				reader.close();
				return content;
			} else {
				return content;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return content;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logView = new TextView(this);
		logView.setTextSize(12);
		contentLayout.addView(logView);
		(new Thread(this)).start();
		loadingDialog = ProgressDialog.show(this, "正在读取日志", "请稍后...");
		new LogFileWriter("/sdcard/na.crash.log");
	}

	@Override
	public void run() {
		logContent = readLogFile();
		if (logContent == null) {
			handler.sendEmptyMessage(1113);
			return;
		} else {
			byte[] bt = logContent.toString().getBytes();
			try {
				logText = new String(bt, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		handler.sendEmptyMessage(1112);
	}
}
