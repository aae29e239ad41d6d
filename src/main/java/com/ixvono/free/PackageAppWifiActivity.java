/*
 * Wifi counterpart of the per-app traffic page, built the same way: title tabs with tags 1 and 2,
 * a 50 dp menu bar pinned to the bottom, and between them a 3/4 tab pair over a NetAppListView.
 * onItemAction turns tab tags into page switches or into a wifi clear request to the list. The
 * menu bar's clicks go to PackageWifiNavClickListener, which is constructed with this activity
 * before onCreate runs. onStart and onStop open and close an analytics session logged under this
 * page's own event.
 */
package com.ixvono.free;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixvono.free.menu.TMenuBar;
import com.ixvono.free.views.ItemActionListener;
import com.ixvono.free.views.NetAppListView;
import com.ixvono.free.views.TabButtonView;
import com.flurry.android.FlurryAgent;

/**
 * Displays the list of apps which have been installed, separated by WIFI
 * and mobile data.
 */
public class PackageAppWifiActivity extends Activity implements
		ItemActionListener {
	TMenuBar menuBar;
	private View.OnClickListener clickListener = new PackageWifiNavClickListener(this);

	private NetAppListView listView;

	@Override
	public void onItemAction(int tag) {
		// Tag 3 goes back to the mobile data page and tag 2 to the daily history. Tags 1 and 4 are
		// this page's own tabs and fall through unhandled. Each switch finishes this activity so
		// only one of these pages stays open.
		switch (tag) {
		case 2:
			Intent targetDay = new Intent(this, PackageDayActivity.class);
			startActivity(targetDay);
			finish();
			break;
		case 3:
			Intent appTraffic = new Intent(this, PackageAppActivity.class);
			startActivity(appTraffic);
			finish();
			break;
		case 5:
			break;
		case 6:
			/* clear wifi traffic records */
			listView.sendTarget("package_clear_month_wifi");
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		RelativeLayout baseLayout = new RelativeLayout(this);
		baseLayout.setBackgroundResource(R.drawable.bg);
		setContentView(baseLayout, new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

		/* Title bar with two tab buttons */
		TabButtonView actionTab = new TabButtonView(this,
				1,
				R.drawable.package_title_pressed,
				R.drawable.package_title_repressed,
				R.drawable.package_title_pressed,
				R.drawable.package_title_repressed,
				getResources().getString(R.string.package_titlebutton_text1),
				getResources().getString(R.string.package_titlebutton_text2),
				1,
				2);
		RelativeLayout.LayoutParams actionTabParams = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		actionTab.setListener(this);
		actionTab.setId(1);
		baseLayout.addView(actionTab, actionTabParams);

		RelativeLayout.LayoutParams tabBarParams = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		tabBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		float density = getApplicationContext().getResources()
				.getDisplayMetrics().density;
		// The menu bar is 50 dp high, e.g. 100 px at density 2, and pinned to the parent bottom.
		RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				(int) (50 * density));
		bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		menuBar = new TMenuBar(this, clickListener);
		menuBar.setId(2);
		menuBar.setItemSelected(true, 1);
		baseLayout.addView(menuBar, bottomParams);

		LinearLayout innerLayout = new LinearLayout(this);
		innerLayout.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT);
		lp.setMargins(10, 5, 10, 0);
		// Ids 1 and 2 anchor these BELOW and ABOVE rules, so the list area stretches between the
		// title tabs and the menu bar.
		lp.addRule(RelativeLayout.BELOW, 1);
		lp.addRule(RelativeLayout.ABOVE, 2);
		baseLayout.addView(innerLayout, lp);

		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// Passes 2 where PackageAppActivity's tab pair passes 1. The tags 3 and 4 and the images
		// are the same.
		TabButtonView titleTab = new TabButtonView(this, 2,
				R.drawable.package_gprs_pressed,
				R.drawable.package_gprs_repressed,
				R.drawable.package_wifi_pressed,
				R.drawable.package_wifi_repressed, 
				getResources().getString(R.string.threeg),
				getResources().getString(R.string.speedwifi),
				3,
				4);
		titleTab.setListener(this);
		innerLayout.addView(titleTab, lp1);

		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT);
		// The list is built with argument 2 where the mobile data page uses 1. Unlike that page,
		// it gets no density-scaled top gap.
		listView = new NetAppListView(this, 2);
		innerLayout.addView(listView, lp2);
	}

	@Override
	protected void onDestroy() {
		// The list is reset before the activity's own teardown runs in super.onDestroy.
		listView.reset();
		super.onDestroy();
		System.gc();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onStart() {
		// Clearing the window animations makes the page appear without a transition.
		this.getWindow().setWindowAnimations(0);
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.logEvent("page_apps_wifi");
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
