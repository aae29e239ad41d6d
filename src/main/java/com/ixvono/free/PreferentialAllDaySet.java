/*
 * Shows one row per weekday, each with a check box reflecting a stored flag. WeekAdapter builds a
 * fresh WeekRow for every position from weekNames. Each row reads its flag from default shared
 * preferences under preferential_week_1 to preferential_week_7. Changes go through
 * PreferentialWeekCheckListener on each box, and row clicks themselves do nothing.
 */
package com.ixvono.free;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Activity to set the days of the week for "off-peak" usage
 */
public class PreferentialAllDaySet extends Activity implements
		AdapterView.OnItemClickListener {
	private ListView listView;
	private WeekAdapter adapter;
	private String[] weekNames;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		this.setTitle(getResources().getString(
				R.string.preferentialalldayset_text8));
		// Seven entries, index 0 to 6. The index serves as the row position and, plus one, as the
		// preference key suffix.
		weekNames = new String[7];
		weekNames[0] = getResources().getString(
				R.string.preferentialalldayset_text1);
		weekNames[1] = getResources().getString(
				R.string.preferentialalldayset_text2);
		weekNames[2] = getResources().getString(
				R.string.preferentialalldayset_text3);
		weekNames[3] = getResources().getString(
				R.string.preferentialalldayset_text4);
		weekNames[4] = getResources().getString(
				R.string.preferentialalldayset_text5);
		weekNames[5] = getResources().getString(
				R.string.preferentialalldayset_text6);
		weekNames[6] = getResources().getString(
				R.string.preferentialalldayset_text7);
		listView = new ListView(this);
		adapter = new WeekAdapter();
		listView.setAdapter(adapter);
		// No fading edge and a transparent cache colour hint, so the window background shows
		// through while scrolling.
		listView.setFadingEdgeLength(0);
		listView.setCacheColorHint(0);
		listView.setOnItemClickListener(this);
		this.setContentView(listView);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterview, View view, int index,
			long id) {
	}

	class WeekAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Always seven rows, one per entry of weekNames.
			return weekNames.length;
		}

		@Override
		public Object getItem(int position) {
			return weekNames.length;
		}

		@Override
		public long getItemId(int index) {
			return weekNames.length;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			// No view recycling: each call builds a new row, which re-reads the preference so the
			// box shows the current stored value.
			return new WeekRow(PreferentialAllDaySet.this, weekNames[index],
					index);
		}

	}

	class WeekRow extends RelativeLayout {

		public WeekRow(Context context, String weekName, int index) {
			super(context);
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(context);
			RelativeLayout layout = new RelativeLayout(context);

			float density = context.getApplicationContext().getResources()
					.getDisplayMetrics().density;
			// Each row is 70 dp high, e.g. 105 px at density 1.5.
			this.addView(
					layout,
					new RelativeLayout.LayoutParams(
							android.view.ViewGroup.LayoutParams.FILL_PARENT,
							(int) (70 * density)));

			RelativeLayout.LayoutParams lp1Params = new RelativeLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.FILL_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			lp1Params.addRule(RelativeLayout.CENTER_VERTICAL);
			lp1Params.setMargins((int) (20 * density), 0, 0, 0);
			TextView wk = new TextView(context);
			wk.setText(weekName);
			wk.setTextSize(18);
			layout.addView(wk, lp1Params);
			CheckBox CheckBox = new CheckBox(context);
			// The key is 1-based: position 0 reads preferential_week_1 and position 6 reads
			// preferential_week_7. A missing key leaves the box unchecked.
			if (sp.getBoolean("preferential_week_" + (index + 1), false)) {
				CheckBox.setChecked(true);
			} else
				CheckBox.setChecked(false);
			// The listener is set after the initial check state, so loading the stored value does
			// not fire it.
			CheckBox.setOnCheckedChangeListener(new PreferentialWeekCheckListener(
					this, PreferentialAllDaySet.this, sp, index));
			RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			lp2.setMargins(0, 0, (int) (20 * density), 0);
			lp2.addRule(RelativeLayout.CENTER_VERTICAL);
			lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layout.addView(CheckBox, lp2);
		}

	}
}
