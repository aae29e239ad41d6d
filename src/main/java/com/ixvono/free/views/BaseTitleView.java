/*
 * Lays out a white title TextView on the left and a Button on the right of a RelativeLayout, both
 * centred vertically, with margins scaled by density. Button clicks go to BaseTitleClickListener,
 * which is built with this view and so can reach the listener field. A screen that never calls
 * setItemClickListener keeps an invisible button that still takes up space. Callers style the
 * parts through getTitleText, getButton and setButtonBackground.
 */
package com.ixvono.free.views;

import android.content.Context;
import android.graphics.Color;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The title bar of a screen: the title on the left and a button on the right. The button shows
 * only once a listener is set; a click on it reports index 4.
 */
public class BaseTitleView extends RelativeLayout {

	private TextView titleText;
	private Button button;

	ItemClickListener listener;

	public BaseTitleView(Context c) {
		super(c);

		float density = c.getResources().getDisplayMetrics().density;

		titleText = new TextView(c);
		titleText.setTextSize(20);
		titleText.setTextColor(Color.WHITE);

		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
		titleParams.setMargins((int) (10 * density), 0, 0, 0);

		addView(titleText, titleParams);

		button = new Button(c);
		button.setOnClickListener(new BaseTitleClickListener(this));

		// Invisible rather than gone, so it still gives every title bar the same height, and its
		// right alignment still stretches a wrap-content bar to the full width.
		button.setVisibility(INVISIBLE);

		RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);
		// At density 2 this is 8 px above and below and 20 px on the right.
		buttonParams.setMargins(0, (int) (4 * density), (int) (10 * density), (int) (4 * density));

		addView(button, buttonParams);
	}

	public TextView getTitleText() {
		return titleText;
	}

	public Button getButton() {
		return button;
	}

	public void setButtonBackground(int resId) {
		button.setBackgroundResource(resId);
	}

	public void setItemClickListener(ItemClickListener listener) {
		this.listener = listener;
		button.setVisibility(VISIBLE);
	}

}
