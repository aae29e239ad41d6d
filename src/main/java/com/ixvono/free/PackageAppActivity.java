/*
 * Shows per-app mobile data traffic and moves between the sibling traffic pages. onCreate builds
 * the view tree in code: a title tab pair reporting tags 1 and 2, a 50 dp menu bar at the bottom,
 * and between them a second tab pair reporting tags 3 and 4 above a NetAppListView. Tab taps
 * arrive in onItemAction. It either opens another page and finishes this one, or forwards a clear
 * request to the list. Menu bar clicks go to a separate navigation listener, and onStart and
 * onStop bracket an analytics session.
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
 * Displays the list of apps installed, separated by mobile data and wifi
 */
public class PackageAppActivity extends Activity implements ItemActionListener {

	/**
	 * Created during field initialisation with this activity, so it exists before onCreate hands
	 * it to the menu bar.
	 */
	private View.OnClickListener clickListener = new PackageAppNavClickListener(this);
	NetAppListView listView;
	TMenuBar menuBar;

	@Override
	public void onItemAction(int tag) {
		// Tags 1 and 3 come from this page's own tabs and hit no case, so they do nothing.
		// Finishing after startActivity keeps the pages from piling up on the back stack.
		switch (tag) {
		case 2:
			Intent targetDay = new Intent(this, PackageDayActivity.class);
			startActivity(targetDay);
			finish();
			break;

		case 4:
			Intent targetWifi = new Intent(this, PackageAppWifiActivity.class);
			startActivity(targetWifi);
			finish();
			break;

		case 5:
			break;
		case 6:
			/* clear traffic records */
			listView.sendTarget("package_clear_month");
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

		float density = getApplicationContext().getResources()
				.getDisplayMetrics().density;
		RelativeLayout.LayoutParams tabBarParams = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				(int) (50 * density));
		// The height is 50 dp converted to pixels, e.g. 75 px at density 1.5. The bar gets id 2 so
		// the content area can sit above it.
		tabBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		menuBar = new TMenuBar(this, clickListener);
		menuBar.setId(2);
		menuBar.setItemSelected(true, 1);
		baseLayout.addView(menuBar, tabBarParams);

		LinearLayout innerLayout = new LinearLayout(this);
		innerLayout.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT);
		// These margins are raw pixels. BELOW 1 and ABOVE 2 fit the content between the title tabs
		// and the menu bar.
		lp.setMargins(10, 5, 10, 0);
		lp.addRule(RelativeLayout.BELOW, 1);
		lp.addRule(RelativeLayout.ABOVE, 2);
		baseLayout.addView(innerLayout, lp);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		TabButtonView titleTab = new TabButtonView(this, 1,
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
		lp2.setMargins(0, (int) (5 * density), 0, 0);
		// The argument 1 here, against 2 in PackageAppWifiActivity, is the only difference between
		// how the two lists are constructed.
		listView = new NetAppListView(this, 1);
		innerLayout.addView(listView, lp2);
	}

	@Override
	protected void onDestroy() {
		menuBar = null;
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
		this.getWindow().setWindowAnimations(0);
		super.onStart();
		// Paired with onEndSession in onStop, so each session started here is ended when the page
		// stops.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.logEvent("page_apps_3ggprs");
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
