/*
 * Shows a list of apps for one network mode and handles actions on their rows. The constructor
 * reads the active package ids from the AppTrafficQuery singleton, adds the list and an empty-text
 * view, shows a cancellable loading dialog and queues message 20002 on a NetAppListHandler. run
 * fetches per-package traffic into apps and only then queues 20003. onItemAction turns a row tag
 * either into a clear request, sent as message 20005 carrying a target path, or into an enable or
 * disable choice dialog, and reset empties the package list and the loader and clears needsReload.
 */
package com.ixvono.free.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvono.free.AppInfo;
import com.ixvono.free.R;

import unnamed.AppTrafficQuery;

import java.util.ArrayList;
import java.util.List;

public class NetAppListView extends LinearLayout implements ItemActionListener, Runnable {
	
	private List<String> packageNames;
	List<AppInfo> apps;
	
	SharedPreferences prefs;
	Context context;
	
	private AppTrafficQuery loader;
	
	int mode; // 1 mobile, 2 wifi
	int count;
	
	public boolean needsReload;
	AppNetAdapter adapter;
	
	Handler handler = new NetAppListHandler(this);
	
	ListView listView;
	private TextView emptyView;
	
	ProgressDialog loadingDialog;
	
	public String[] enableLabels;
	public String[] disableLabels;

	public NetAppListView(Context context, int mode) {
		super(context);
		
		this.mode = mode;
		this.context = context;
		
		this.setOrientation(LinearLayout.VERTICAL);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		packageNames = new ArrayList<String>();
		
		listView = new ListView(context);
		
		loader = AppTrafficQuery.getInstance();
		// Replaces the empty list made just above with the loader's list, so count reflects the
		// loader's package ids.
		packageNames = loader.getActivePackageIds(context, prefs);
		
		count = packageNames.size();
		
		LayoutParams listViewP = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT); 
		
		this.addView(listView, listViewP);
		
		emptyView = new TextView(this.context);
		emptyView.setTextSize(20);
		emptyView.setTextColor(Color.WHITE);
		
		android.widget.LinearLayout.LayoutParams textViewP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		textViewP.gravity = Gravity.CENTER;
		
		this.addView(emptyView, textViewP);
		
		// ProgressDialog.show displays the dialog at once; it is kept in a package-visible field
		// so other code holding this view can reach it.
		loadingDialog = ProgressDialog.show(context,
                    getResources().getString(R.string.applist_view_loading),
                    getResources().getString(R.string.applist_view_loading_msg));
		loadingDialog.setCancelable(true);
		
		handler.sendEmptyMessage(20002);
		
		enableLabels = new String[1];
		enableLabels[0] = getResources().getString(R.string.netapplistview_text4);
		
		disableLabels = new String[1];
		disableLabels[0] = getResources().getString(R.string.netapplistview_text5);

	}
	
	/**
	 * Lists the labels in a dialog; the chosen item goes to a PackageBlackDialogListener together
	 * with the uid and whether these labels enable or disable.
	 */
	private void showOptions(int uid, String[] labels, boolean enable) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setItems(labels, new PackageBlackDialogListener(this, enable, uid));

		builder.show();
	}
	
	final void showConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle(getResources().getString(R.string.netapplistview_text1));
		builder.setIcon(R.drawable.dialog_icon);
				
		// The body is a prompt above a row of a checkbox and its text, with checkbox changes going
		// to an ExplainCheckListener.
		builder.setView(buildDialogView());

		builder.setPositiveButton(getResources().getString(R.string.speed_text13), new DialogCancelListener(this));
		builder.setNegativeButton(getResources().getString(R.string.speed_text14), new CancelClickListener(this));

		builder.show();
	}
	
	private View buildDialogView() {
		
		LinearLayout container = new LinearLayout(context);
		
		container.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		
		TextView prompt = new TextView(context);
	
		prompt.setText(getResources().getString(R.string.netapplistview_text2));
		
		container.addView(prompt, layoutParams);
		
		layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		
		LinearLayout cbLayout = new LinearLayout(context);
		
		cbLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		container.addView(cbLayout, layoutParams);

		CheckBox cb = new CheckBox(context);

		cb.setOnCheckedChangeListener(new ExplainCheckListener(this));

		cbLayout.addView(cb, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		TextView tv = new TextView(context);

		tv.setText(getResources().getString(R.string.netapplistview_text3));
		
		cbLayout.addView(tv, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		return container;
	}
	
	final void showEmptyText() {
		emptyView.setText(R.string.app_text1);
	}

	public void clearList() {
		
		// Only a non-empty list is cleared and set to null with count 0; a null or empty list is
		// left as it is, so after this call packageNames may be null.
		if(packageNames != null) {
		
			if(packageNames.size() > 0) {
		
				packageNames.clear();
				packageNames = null;
				count = 0;
			}
		}
	}

	@Override
	public void onItemAction(int tag) {
		
		// -123 is a reserved tag: modes 1 and 2 send different clear target paths, and any other
		// mode sends nothing.
		if(tag == -123) {
			if (mode == 1) {
				sendTarget("package_clear_month");
			} else if (mode == 2) {
				sendTarget("package_clear_month_wifi");
			}
			
		} else {
			if (mode == 1) {
				// A stored int equal to the uid under the uid's own key marks the package as
				// already set, so it gets the disable labels; key "10045" holding 10045 offers
				// disableLabels, while a missing key, read as -1, offers enableLabels. Outside
				// mode 1 other tags do nothing.
				if (prefs.getInt(String.valueOf(tag), -1) == tag) {
					showOptions(tag, disableLabels, false);
				} else {
					showOptions(tag, enableLabels, true);
				}
			}
		}
	}
	
	public void sendTarget(String path) {
		// getData creates a bundle when the message has none, so the target string travels on
		// message 20005.
		Message msg = handler.obtainMessage(20005);
		msg.getData().putString("target", path);
		handler.sendMessage(msg);
	}
	
	public void reset() {
		clearList();
		loader.clear();
		needsReload = false;
	}

	@Override
	public void run() {
		// Reads packageNames and mode when it runs, so a clearList or reset before this point
		// changes what is queried.
		apps = loader.getTrafficByPackage(context, this.prefs, this.mode, packageNames);
		handler.sendEmptyMessage(20003);
	}
}
