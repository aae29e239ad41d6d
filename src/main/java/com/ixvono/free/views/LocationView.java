/*
 * Builds a vertical block of white heading text above a full-width bar whose background comes from
 * bgId and which shows the description as a white label centred vertically. A tag other than -1
 * swaps the background for a selector and makes the bar clickable through a LocationClickListener
 * built with this view and the tag, while listener holds the ItemActionListener callers set.
 */
package com.ixvono.free.views;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvono.free.NetBaseActivity;
import com.ixvono.free.R;

public class LocationView extends LinearLayout {

	private TextView label;
	ItemActionListener listener;

	public LocationView(Context c, int bgId, String abs, String description, int tag) {
		super(c);

		setOrientation(VERTICAL);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		TextView absLabel = new TextView(c);
		
		absLabel.setTextSize(16);
		absLabel.setText(abs);
		absLabel.setTextColor(Color.WHITE);

		addView(absLabel, layoutParams);

		RelativeLayout bar = new RelativeLayout(c);
		bar.setBackgroundResource(bgId);
		
		// -1 marks a bar that is not clickable and keeps bgId as its background.
		if (tag != -1) {
			bar.setBackgroundResource(R.drawable.sig_selector_button_p);
			bar.setOnClickListener(new LocationClickListener(this, tag));
		}

		RelativeLayout.LayoutParams layoutParamsRel = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		// The 5 dp bottom margin spaces this block from whatever is added below it.
		layoutParamsRel.setMargins(0, 0, 0, NetBaseActivity.dpToPx(5));

		addView(bar, layoutParamsRel);

		label = new TextView(c);
		label.setText(description);
		label.setTextSize(16);
		// The left padding is converted from dp, while the top padding of 4 is raw pixels.
		label.setPadding(NetBaseActivity.dpToPx(20), 4, 0, 0);
		label.setTextColor(Color.WHITE);

		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rp.addRule(RelativeLayout.CENTER_VERTICAL);

		bar.addView(label, rp);
	}

	/**
	 * Returns the description label so callers can change its text after construction.
	 */
	public TextView getLabel() {
		return label;
	}

	public void setListener(ItemActionListener listener) {
		this.listener = listener;
	}

}
