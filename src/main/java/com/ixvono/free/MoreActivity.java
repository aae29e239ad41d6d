/*
 * Builds the More screen from two language-specific inflated layouts, wires each row to a click
 * listener, and adds a bottom TMenuBar with item 4 selected. startUpdateCheck runs run() on a new
 * thread, which sends a version query and reports back through MoreHandler. Every outcome posts
 * message 60014: the failure paths carry an error string in obj, while success sends it without
 * one and starts QUpdateDialog with the reply's fields as extras. isStopped is false between
 * onStart and onStop.
 */
package com.ixvono.free;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.ixvono.free.menu.TMenuBar;
import com.ixvono.free.views.BaseTitleView;
import com.flurry.android.FlurryAgent;

import unnamed.ClientInfoParams;
import unnamed.DataNode;
import unnamed.DataUsageUtils;
import unnamed.NapClient;
import unnamed.XmlResponseParser;

public class MoreActivity extends NetBaseActivity implements Runnable {
	/**
	 * Shared by both inflated blocks, so they get the same 10 dp margins on every side.
	 */
	private LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.FILL_PARENT);
	Handler handler = new MoreHandler(this);

	TMenuBar menuBar;
	private View.OnClickListener menuClickListener = new MoreTabClickListener(
			this);
	boolean isStopped;
	private Thread worker;
	ProgressDialog progressDialog;

	/**
	 * findViewById searches the window's views, so the lookups below find these rows only after
	 * mainView has been added to contentLayout. The layout choice follows the same ZH/zh test used
	 * elsewhere, with null falling to the English layout.
	 */
	private void setupMainItems() {

		LayoutInflater inflater = LayoutInflater.from(this);
		View mainView = null;
		
		if(DataUsageUtils.getLanguage()!= null && ("ZH".equals(DataUsageUtils.getLanguage())||"zh".equals(DataUsageUtils.getLanguage()))){
			mainView = inflater.inflate(R.layout.more_layout, null);
		}else{
			mainView = inflater.inflate(R.layout.more_en_layout, null);
		}

		contentParams.setMargins(dpToPx(10), dpToPx(10), dpToPx(10), dpToPx(10));

		contentLayout.addView(mainView, contentParams);

		SharedPreferences defaultSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		boolean update = defaultSharedPreferences.getBoolean(
				"change_more_update", false);
		// When change_more_update is true, the update row's text and image are replaced; with the
		// default false, the inflated ones stay.
		if (update) {
			TextView text = ((TextView) findViewById(R.id.update_text));
			text.setText("流量监测仪有新版本啦");
			ImageView image = ((ImageView) findViewById(R.id.update_image));
			image.setBackgroundResource(R.drawable.update_image);
		}

		findViewById(R.id.item_update)
				.setOnClickListener(new MoreUpdateCheckClickListener(this));

		findViewById(R.id.item_feedback)
				.setOnClickListener(new OpenFeedbackClickListener(this));

		findViewById(R.id.item_tjhy)
				.setOnClickListener(new RecommendSmsClickListener(this));

		findViewById(R.id.item_about)
				.setOnClickListener(new OpenAboutClickListener(this));
	}

	/**
	 * The correction, preferential and item_sygj rows get listeners only for a Chinese language
	 * code. For any other code, those ids are not looked up at all.
	 */
	private void setupSystemItems() {

		LayoutInflater inflater = LayoutInflater.from(this);
		View mainView = null;
		if(DataUsageUtils.getLanguage()!= null && ("ZH".equals(DataUsageUtils.getLanguage())||"zh".equals(DataUsageUtils.getLanguage()))){
			mainView = inflater.inflate(R.layout.systemset, null);
		}else{
			mainView = inflater.inflate(R.layout.systemset_en, null);
		}
		contentParams.setMargins(dpToPx(10), dpToPx(10), dpToPx(10), dpToPx(10));
		contentLayout.addView(mainView, contentParams);

		findViewById(R.id.item_link).setOnClickListener(new OpenLinkClickListener(this));

		findViewById(R.id.item_setting)
				.setOnClickListener(new OpenRemindSettingClickListener(this));

		if(DataUsageUtils.getLanguage()!= null && ("ZH".equals(DataUsageUtils.getLanguage())||"zh".equals(DataUsageUtils.getLanguage()))){
			findViewById(R.id.item_correction)
					.setOnClickListener(new OpenSmsCorrectionClickListener(this));

			findViewById(R.id.item_preferentialsetting)
					.setOnClickListener(new OpenPreferentialClickListener(this));
		}

		if(DataUsageUtils.getLanguage() != null && ("ZH".equals(DataUsageUtils.getLanguage())||"zh".equals(DataUsageUtils.getLanguage()))){
			findViewById(R.id.item_sygj)
					.setOnClickListener(new MoreFashionOpenListener(this));
		}
	}

	/**
	 * Each call starts a fresh thread. Earlier workers keep running, and only the latest one is
	 * held in worker.
	 */
	final void startUpdateCheck() {
		worker = new Thread(this);
		worker.start();
	}

	/**
	 * The dialog has a single button, labelled with more_text5 and handled by
	 * MoreDialogCancelListener.
	 */
	public void showMessageDialog(String message) {
		AlertDialog.Builder builder = (new AlertDialog.Builder(this))
				.setMessage(message).setPositiveButton(
						getResources().getString(R.string.more_text5),
						new MoreDialogCancelListener(this));
		builder.show();
	}

	@Override
	protected void setupLayout(boolean useScroll) {

		super.setupLayout(true);

		BaseTitleView titleView = new BaseTitleView(this);

		LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleLayout.addView(titleView, lp);
		titleView.getTitleText().setText(R.string.more);

		// System items are added before main items, so they appear first in the vertical
		// contentLayout.
		setupSystemItems();
		setupMainItems();

		RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, dpToPx(50));
		bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		menuBar = new TMenuBar(this, menuClickListener);
		menuBar.setItemSelected(true, 4);

		bottomLayout.addView(menuBar, bottomParams);

	}

	@Override
	protected void onStart() {
		this.isStopped = false;
		super.onStart();
		this.getWindow().setWindowAnimations(0);

		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.logEvent("page_more");
	}

	@Override
	public void onStop() {
		// isStopped is set before the base onStop, mirroring onStart, which clears it before its
		// base call.
		this.isStopped = true;
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	// asks the update server for a newer client version
	@Override
	public void run() {

		// Runs on the worker thread, so results reach the UI only as handler messages. The request
		// carries message type 29 and, when the telephony device id is non-null, that id as UA.
		XmlResponseParser response;
		ClientInfoParams params = new ClientInfoParams(this);
		params.setMsgType(29);
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();

		if (null != imei) {
			params.putParam("UA", imei);
		}
		NapClient req = new NapClient(this, null,
				"http://updates.example/osscontrol/upgrade.htm", params);
		response = req.execute();

		// A null reply is reported with the more_text6 string.
		if (response == null) {
			Message m = handler.obtainMessage(60014);
			m.obj = getResources().getString(R.string.more_text6);
			handler.sendMessage(m);
			return;
		} else {
			// Success needs three node values in turn: MsgType matching the service name, Return
			// equal to "0", then Status. Status 1310 opens the dialog, 1312 reports more_text7,
			// and every other mismatch reports more_text6.
			if ("WlClientVersionUpdateService".equals(response.findNode(null,
					"MsgType").getValue())) {
				if ("0".equals(response.findNode(null, "Return").getValue())) {
					DataNode status = response.findNode(null, "Status");
					if ("1310".equals(status.getValue())) {
						DataNode clientVersion = response.findNode(null,
								"ClientVersion");
						Intent intent = new Intent(this, QUpdateDialog.class);
						// Each known child name becomes an extra of the same name. Unknown names
						// are skipped, and a repeated name overwrites the earlier value because
						// putExtra replaces it.
						for (int i = 0; i < clientVersion.getChildCount(); i++) {
							DataNode node = clientVersion.getChild(i);
							System.out.println("clientVersion==>"
									+ node.getName());
							if ("VersionNumber".equals(node.getName())) {
								intent.putExtra("VersionNumber", node.getValue());
							} else if ("VersionSize".equals(node
									.getName())) {
								intent.putExtra("VersionSize", node.getValue());
							} else if ("ReleaseDate".equals(node.getName())) {
								intent.putExtra("ReleaseDate", node.getValue());
							} else if ("DisplayPosition".equals(node
									.getName())) {
								intent.putExtra("DisplayPosition",
										node.getValue());
							} else if ("DisplayTime".equals(node.getName())) {
								intent.putExtra("DisplayTime", node.getValue());
							} else if ("EffectiveDate"
									.equals(node.getName())) {
								intent.putExtra("EffectiveDate",
										node.getValue());
							} else if ("Message".equals(node.getName())) {
								intent.putExtra("Message", node.getValue());
							} else if ("MessagePage"
									.equals(node.getName())) {
								intent.putExtra("MessagePage", node.getValue());
							} else if ("DownloadFile".equals(node
									.getName())) {
								// DownloadFile is read one level deeper: its DownloadPath,
								// InstallPath and FileSize children become extras.
								int children = node.getChildCount();
								for (int j = 0; j < children; j++) {
									DataNode child = node.getChild(j);
									if ("DownloadPath".equals(child.getName())) {
										intent.putExtra("DownloadPath",
												child.getValue());
									} else if ("InstallPath".equals(child
											.getName())) {
										intent.putExtra("InstallPath",
												child.getValue());
									} else if ("FileSize".equals(child
											.getName())) {
										intent.putExtra("FileSize",
												child.getValue());
									}
								}
							}
						}
						// This 60014 carries no obj, unlike the error paths, and
						// FLAG_ACTIVITY_NEW_TASK is set on the intent before it is started.
						handler.sendEmptyMessage(60014);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					} else if ("1312".equals(status.getValue())) {
						Message m = handler.obtainMessage(60014);
						m.obj = getResources()
								.getString(R.string.more_text7);
						handler.sendMessage(m);
					} else {
						Message m = handler.obtainMessage(60014);
						m.obj = getResources()
								.getString(R.string.more_text6);
						handler.sendMessage(m);
					}
				} else {
					Message m = handler.obtainMessage(60014);
					m.obj = getResources().getString(R.string.more_text6);
					handler.sendMessage(m);
				}
			} else {
				Message m = handler.obtainMessage(60014);
				m.obj = getResources().getString(R.string.more_text6);
				handler.sendMessage(m);
			}
		
		}

	}
}
