/*
 * Builds one list row per app entry, plus a final row holding a button bar. Each call to getView
 * makes a new RelativeLayout. For an app row it holds a PackageNetView and the app icon on top of
 * it; the last position gets a MenuButtonBar instead. The shared ItemActionListener is reached two
 * ways: app rows go through an ItemClickForwarder that carries the app's uid, and the button bar
 * is given the listener directly. Callers fill the adapter with setItems and empty it with
 * clearItems, and getCount reports the list size.
 */
package com.ixvono.free.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.ixvono.free.AppInfo;
import com.ixvono.free.R;

import java.util.List;

public class AppNetAdapter extends BaseAdapter {
	private Context context;
	private List<AppInfo> items;
	ItemActionListener listener;
	private int mode;

	public AppNetAdapter(Context context, ItemActionListener listener, int mode) {
		this.context = context;
		this.listener = listener;
		this.mode = mode;

	}
	
	public void clearItems(){
		// An empty or null list skips the notify, so the adapter stays as it is; a non-empty list
		// is emptied in place, and setItems keeps the caller's reference, so the caller's own list
		// is cleared too.
		if( items != null && items.size() != 0){
			items.clear();
			items = null;
			notifyDataSetChanged();
		}
	}

	public void setItems(List<AppInfo> items) {
		// No notifyDataSetChanged here, so the caller must trigger the refresh after swapping
		// lists.
		this.items = items;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed, not the AppInfo at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Density converts the dp sizes below to pixels; at density 2.0 a 60 dp row becomes 120 px
		// tall.
		float scale = context.getApplicationContext().getResources()
				.getDisplayMetrics().density;

		// convertView is never reused, so every row is built again from scratch.
		RelativeLayout rl = new RelativeLayout(context);

		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				(int) (60 * scale));

		lp.addRule(RelativeLayout.CENTER_IN_PARENT);

		if (items.size() > 0) {

			// the last row holds the add-app button instead of an app entry
			if (position < (items.size() - 1)) {
				lp.setMargins(0, (int) (5 * scale), 0, (int) (5 * scale));

				AppInfo item = items.get(position);

				String appName = item.appName;
				String packageName = item.packageName;
				String className = item.className;
				String processName = item.processName;
				int uid = item.uid;

				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(context);
				// The last flag is true only in mode 1 and only when the key equal to the uid
				// holds that same uid; for uid 10057, key "10057" must store 10057, and a missing
				// key yields -1 and so false.
				PackageNetView v = new PackageNetView(context, appName,
						packageName, className, processName, uid,
						mode == 1 ? sp.getInt(
								String.valueOf(uid), -1) == uid : false);

				v.setListener(new ItemClickForwarder(this, uid));

				rl.addView(v, lp);

				Drawable icon = item.icon;

				// The 42 dp icon, with a 4 dp left margin and vertical centring, is added after
				// the row view, so it is drawn over the row's left side.
				LayoutParams lp1 = new LayoutParams((int) (42 * scale),
						(int) (42 * scale));

				lp1.addRule(RelativeLayout.CENTER_VERTICAL);
				lp1.setMargins((int) (4 * scale), 0, 0, 0);

				ImageView iv = new ImageView(context);
				if (icon != null) {
					iv.setBackgroundDrawable(icon);
				}

				rl.addView(iv, lp1);
			} else {
				LayoutParams lp1 = new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				lp1.addRule(RelativeLayout.CENTER_IN_PARENT);

				MenuButtonBar btnBar = new MenuButtonBar(context,
						-1,
						context.getResources().getString(R.string.app_text9),
						-123,
						R.drawable.wall_sig_selector_bottom);

				// Button-bar clicks go straight to the adapter's listener, not through a uid
				// forwarder.
				btnBar.setListener(listener);

				rl.addView(btnBar, lp1);

			}

		}

		return rl;
	}

}
