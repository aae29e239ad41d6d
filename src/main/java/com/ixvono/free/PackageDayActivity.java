/*
 * Lists daily mobile data usage, showing the last loaded entry first, with a button bar as the
 * final row. onCreate lays out the tabs, a three-column header, the list and a hint text, then
 * shows a progress dialog and posts message 123322 to PackageDayHandler. loadTrafficData fills the
 * parallel dateList and trafficList from the traffic provider, and DayAdapter renders them plus
 * one trailing row. Tab and button taps reach onItemAction, which switches page, asks for
 * confirmation through showMessageDialog, or posts message 123321. The loaded flag tells onDestroy
 * whether the lists may be released.
 */
package com.ixvono.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvono.free.core.provider.TrafficProvider;
import com.ixvono.free.menu.TMenuBar;
import com.ixvono.free.views.ItemActionListener;
import com.ixvono.free.views.MenuButtonBar;
import com.ixvono.free.views.TabButtonView;
import com.flurry.android.FlurryAgent;

import java.util.List;

import unnamed.DataUsageUtils;

/**
 * Displays the historical daily mobile data usage in a listview
 */
public class PackageDayActivity extends Activity implements
		AdapterView.OnItemClickListener, ItemActionListener {
	TMenuBar menuBar;
	ListView listView;
	DayAdapter adapter;
	/**
	 * dateList and trafficList are parallel: entry i of one belongs with entry i of the other.
	 * The loader thread creates both before loading.
	 */
	List<String> dateList;
	List<String> trafficList;
	TextView hintView;
	ProgressDialog progressDialog;
	/**
	 * Marks that the loading result has been handled. onDestroy releases the lists only when it is
	 * true, and resets it afterwards.
	 */
	boolean loaded;

	/**
	 * Receives message 123322 from onCreate and 123321 from tag 5. How they are handled is decided
	 * in PackageDayHandler.
	 */
	Handler handler = new PackageDayHandler(this);

	/**
	 * Reads every row from TrafficProvider.TOTAL_URI and appends one formatted size and its date
	 * to trafficList and dateList for each non-empty row. Both lists must already exist.
	 */
	final void loadTrafficData() {
		String todayDate = DataUsageUtils.getTodayDate();
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		Cursor c = null;
		try {
			c = getContentResolver().query(TrafficProvider.TOTAL_URI, null, null,
					null, null);
			String traffic = null;
			long trafficLong = 0L;
			String date = null;
			while (c != null && c.moveToNext()) {
				trafficLong = c.getLong(c.getColumnIndex("allnet"));
				date = c.getString(c.getColumnIndex("date"));
				// Today's row has DataUsageUtils.getTodayGprsTraffic subtracted, which can push it
				// below zero. The next check clamps that to 0.
				if ((todayDate).equals(date)) {
					trafficLong -= DataUsageUtils.getTodayGprsTraffic(this,
							sp);
				}
				if (trafficLong <= 0) {
					trafficLong = 0L;
				}
				// Above 1 << 20 (1,048,576 bytes) the size is shown in MB, otherwise in KB. For
				// example, 3,145,728 gives "3.00MB" and 512,000 gives "500.00KB". Because the test
				// is strict, exactly 1,048,576 gives "1024.00KB".
				if (trafficLong > (1 << 20)) {
					traffic = String.format("%.2f", trafficLong / 1048576d)
							+ "MB";
				} else {
					traffic = String.format("%.2f", trafficLong / 1024d) + "KB";
				}
				// Rows that format as "0.00KB" are left out, such as 0 or 5 bytes (5 / 1024 rounds
				// to 0.00). Both lists therefore grow together or not at all.
				if (null != traffic && !"0.00KB".equals(traffic)) {
					dateList.add(c.getString(c
							.getColumnIndex("date")));
					trafficList.add(traffic);
				}
			}
			// A trailing empty pair is added only when there is data. DayAdapter draws the button
			// bar at that last position instead of a traffic row.
			if(trafficList.size() > 0) {
				dateList.add("");
				trafficList.add("");
			}
		} catch (Exception e) {
			// keep whatever rows were read before the failure
		} finally {
			if (c != null)
				c.close();
		}
	}

	@Override
	public void onItemAction(int tag) {
		// Tag 1 opens the per-app page and finishes this one, and tag 2 opens the clear
		// confirmation instead of navigating. The 5 passed to the button bar in the list's last
		// row matches case 5 here.
		switch (tag) {
		case 1:
			Intent targetApps = new Intent(this, PackageAppActivity.class);
			startActivity(targetApps);
			finish();
			break;
		case 2:
			this.showMessageDialog(getResources().getString(R.string.app_text2));
			break;
		case 5:
			handler.sendEmptyMessage(123321);
			break;
		}
	}

	/**
	 * Builds a two-button dialog. PackageClearConfirmClickListener handles the positive button and
	 * PackageDayCancelClickListener the negative one, both given this activity.
	 */
	public void showMessageDialog(String message) {
		AlertDialog.Builder ab = new AlertDialog.Builder(this).setMessage(message);

		ab.setPositiveButton(
				getResources().getString(R.string.app_text3),
				new PackageClearConfirmClickListener(this));
		ab.setNegativeButton(
				getResources().getString(R.string.app_text4),
				new PackageDayCancelClickListener(this));
		ab.show();
	}

	/**
	 * Set in onCreate and read by DayAdapter.getView for its margins, so rows must not be built
	 * before onCreate has run.
	 */
	private float density;
	private View.OnClickListener clickListener = new PackageDayNavClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		density = getApplicationContext().getResources()
				.getDisplayMetrics().density;
		RelativeLayout baseLayout = new RelativeLayout(this);
		baseLayout.setBackgroundResource(R.drawable.bg);
		setContentView(baseLayout, new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

		/* Title bar with two tab buttons */
		TabButtonView actionTab = new TabButtonView(this,
				2,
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

		// The menu bar is 50 dp tall, pinned to the bottom and given id 2, which the list and hint
		// use for their ABOVE rules.
		RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				(int) (50 * density));
		rlp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		menuBar = new TMenuBar(this, clickListener);
		menuBar.setId(2);
		menuBar.setItemSelected(true, 1);
		baseLayout.addView(menuBar, rlp2);

		// Header row with id 3. Its three labels sit left at a 30 dp margin, centred, and right at
		// 30 dp, giving the left, centre and right columns that DayAdapter rows also use.
		RelativeLayout titleLayout = new RelativeLayout(this);
		titleLayout.setBackgroundResource(R.drawable.package_list_title);
		titleLayout.setId(3);
		RelativeLayout.LayoutParams lpParams = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		lpParams.addRule(RelativeLayout.CENTER_VERTICAL);
		lpParams.setMargins((int) (30 * density), 0, 0, 0);
		TextView timeView = new TextView(this);
		timeView.setText(getResources().getString(R.string.pday_text1));
		timeView.setTextSize(20);
		titleLayout.addView(timeView, lpParams);

		RelativeLayout.LayoutParams lp1Params = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		lp1Params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp1Params.addRule(RelativeLayout.CENTER_VERTICAL);
		TextView trafficView = new TextView(this);
		trafficView.setText(getResources().getString(R.string.pday_text2));
		trafficView.setTextSize(20);
		titleLayout.addView(trafficView, lp1Params);

		RelativeLayout.LayoutParams lp2Params = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		lp2Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp2Params.addRule(RelativeLayout.CENTER_VERTICAL);
		lp2Params.setMargins(0, 0, (int) (30 * density), 0);
		TextView dateView = new TextView(this);
		dateView.setText(getResources().getString(R.string.pday_text3));
		dateView.setTextSize(20);
		titleLayout.addView(dateView, lp2Params);

		RelativeLayout.LayoutParams altParams = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		altParams.addRule(RelativeLayout.BELOW, 1);
		baseLayout.addView(titleLayout, altParams);

		listView = new ListView(this);
		RelativeLayout.LayoutParams listparams = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		listparams.addRule(RelativeLayout.BELOW, 3);
		listparams.addRule(RelativeLayout.ABOVE, 2);
		baseLayout.addView(listView, listparams);

		// The hint occupies the same area as the list (below 3, above 2) with a 50 dp top offset,
		// so any text set on it shows over the list region.
		hintView = new TextView(this);
		hintView.setTextSize(20);
		hintView.setTextColor(android.graphics.Color.WHITE);
		RelativeLayout.LayoutParams hintParams = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT);
		hintParams.setMargins(0, (int) (50 * density), 0, 0);
		hintParams.addRule(RelativeLayout.BELOW, 3);
		hintParams.addRule(RelativeLayout.ABOVE, 2);
		hintParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		baseLayout.addView(hintView, hintParams);

		// The dialog is shown before the message is posted, so it is already on screen when the
		// handler receives message 123322.
		progressDialog = ProgressDialog.show(this,
				getResources().getString(R.string.app_text6),
				getResources().getString(R.string.app_text7));

		handler.sendEmptyMessage(123322);

	}

	@Override
	protected void onDestroy() {
		listView = null;
		// Until its result is handled (loaded) the lists are the loader thread's: they may not
		// exist yet or still be filling, so they are left to it.
		if (loaded) {
			trafficList.clear();
			trafficList = null;
			dateList.clear();
			dateList = null;
		}
		loaded = false;
		adapter = null;
		menuBar = null;
		super.onDestroy();
		System.gc();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onStart() {
		this.getWindow().setWindowAnimations(0);
		super.onStart();
		// Logs this page under its own event name within the session that onStop closes.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.logEvent("page_apps_daily");
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Draws the rows newest-index-first: position p shows entry count - p - 2, and the last
	 * position holds the button bar. With 3 entries plus the trailing empty pair, count is 4.
	 * Positions 0, 1 and 2 then show entries 2, 1 and 0, and position 3 shows the bar.
	 */
	public class DayAdapter extends BaseAdapter {
		private Context context;
		private List<String> dates;
		/**
		 * Size of trafficSizes when the adapter is built; a null list leaves it at 0. getCount
		 * uses the live dates size, while getView indexes with this snapshot.
		 */
		private int count;
		private List<String> trafficSizes;

		public DayAdapter(Context context, List<String> trafficDate,
				List<String> trafficList) {
			this.context = context;
			this.dates = trafficDate;
			this.trafficSizes = trafficList;
			if (trafficSizes != null) {
				count = trafficSizes.size();
			}
		}

		/**
		 * Clears both lists and refreshes the (now empty) ListView
		 */
		public void clearData() {
			// An empty list only logs a message. Otherwise both lists are cleared, so getCount
			// reports 0 and no row is drawn, not even the button bar.
			if (dates.size() == 0) {
				Log.d("PackageDayActivity", getResources().getString(R.string.app_text5));
				return;
			}
			dates.clear();
			trafficSizes.clear();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return dates != null ? dates.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is built on every call; convertView is not reused.
			LinearLayout layout = new LinearLayout(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.FILL_PARENT,
					android.view.ViewGroup.LayoutParams.FILL_PARENT);

			// the last row holds the button bar instead of traffic data
			if (position < count - 1) {
				layout.setBackgroundResource(R.drawable.package_list_bg);
				RelativeLayout innerLayout = new RelativeLayout(context);
				RelativeLayout.LayoutParams lpParams = new RelativeLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				lpParams.addRule(RelativeLayout.CENTER_VERTICAL);
				lpParams.setMargins((int) (25 * density), 0, 0, 0);
				TextView typeView = new TextView(context);
				// The type column always shows the mobile data label; only traffic and date vary
				// per row.
				typeView.setText(R.string.threeg);
				typeView.setTextSize(18);
				innerLayout.addView(typeView, lpParams);

				RelativeLayout.LayoutParams lp1Params = new RelativeLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				lp1Params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				lp1Params.addRule(RelativeLayout.CENTER_VERTICAL);
				TextView trafficView = new TextView(context);
				// Uses the same index as the date below, which keeps each pair aligned as the
				// parallel lists require.
				trafficView.setText(trafficSizes.get(count - position - 2));
				trafficView.setTextSize(18);
				innerLayout.addView(trafficView, lp1Params);

				RelativeLayout.LayoutParams lp2Params = new RelativeLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				lp2Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				lp2Params.addRule(RelativeLayout.CENTER_VERTICAL);
				lp2Params.setMargins(0, 0, (int) (20 * density), 0);
				TextView dateView = new TextView(context);
				dateView.setText(dates.get(count - position - 2));
				dateView.setTextSize(18);
				innerLayout.addView(dateView, lp2Params);
				layout.addView(innerLayout, lp);
			} else {

				RelativeLayout.LayoutParams lp1Params = new RelativeLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.FILL_PARENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				lp1Params.addRule(RelativeLayout.CENTER_IN_PARENT);

				// Passes 5, which reaches case 5 of PackageDayActivity.onItemAction and posts
				// message 123321.
				MenuButtonBar menuBar = new MenuButtonBar(context,
						android.view.ViewGroup.LayoutParams.FILL_PARENT,
						context.getResources().getString(R.string.app_text9),
						5,
						R.drawable.wall_sig_selector_bottom);
				menuBar.setListener(PackageDayActivity.this);
				layout.addView(menuBar, lp1Params);
			}
			return layout;
		}
	}
}
