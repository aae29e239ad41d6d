/*
 * Builds five TextView tabs in a row from the parallel TAGS and LABELS arrays, whose indices must
 * stay aligned, and keeps each tab in items at the same index. Every tab shares the one listener
 * passed in, which tells them apart by getTag. setItemSelected only swaps backgrounds, so the
 * caller must clear the previously selected tab itself.
 */
package com.ixvono.free.menu;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvono.free.R;

/**
 * The bottom tab bar: five tabs sharing the width equally. Each tab carries the Integer tag its
 * screen's click listener switches on, and every tab reports to that one listener.
 */
public class TMenuBar extends LinearLayout {

	/**
	 * Index 0 to 4: Main, per-app traffic, firewall, speed test, more.
	 */
	private static final int[] TAGS = { 7890, 7891, 7998, 7896, 7897 };

	private static final int[] LABELS = { R.string.menu_text1, R.string.menu_text2,
			R.string.menu_text3, R.string.menu_text4, R.string.more };

	/**
	 * Index i holds the tab built from TAGS[i] and LABELS[i]; setItemSelected indexes into it and
	 * throws for any index outside 0 to 4.
	 */
	private TextView[] items;

	public TMenuBar(Context c, View.OnClickListener listener) {
		super(c);

		items = new TextView[TAGS.length];

		for (int i = 0; i < TAGS.length; i++) {
			TextView item = new TextView(c);
			item.setText(LABELS[i]);
			item.setTextSize(14);
			item.setTextColor(Color.WHITE);
			item.setGravity(Gravity.CENTER);
			item.setBackgroundResource(R.drawable.menu_item_normal);

			item.setTag(Integer.valueOf(TAGS[i]));
			item.setOnClickListener(listener);

			// A zero width with weight 1 gives each tab a fifth of the bar, whatever its label.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT, 1);

			addView(item, layoutParams);
			items[i] = item;
		}
	}

	/**
	 * Shows the tab at index (0 to 4) as selected or not. Only that tab changes.
	 */
	public void setItemSelected(boolean selected, int index) {
		if (selected) {
			items[index].setBackgroundResource(R.drawable.menu_item_selected);
		} else {
			items[index].setBackgroundResource(R.drawable.menu_item_normal);
		}
	}

}
