/*
 * Builds a two-button tab strip and gives each button the background that marks one of them
 * selected. Each button gets a click listener that receives the type, its tag and both buttons
 * with the backgrounds to apply on a click. The listeners report the tag through this view's
 * package-private listener field.
 */
package com.ixvono.free.views;

import android.content.Context;
import android.graphics.Color;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Two buttons sharing the width equally, one per screen. type 1 opens with the first button
 * selected and type 2 with the second; only the other button reports its tag.
 */
public class TabButtonView extends LinearLayout {

	/**
	 * Null until setListener is called; SecondTabButtonListener checks it for null before calling
	 * it.
	 */
	ItemActionListener listener;

	public TabButtonView(Context c, int type, int normalBg1, int selectedBg1, int normalBg2,
			int selectedBg2, String text1, String text2, int tag1, int tag2) {
		super(c);

		Button firstButton = new Button(c);
		firstButton.setText(text1);
		firstButton.setTextColor(Color.WHITE);

		Button secondButton = new Button(c);
		secondButton.setText(text2);
		secondButton.setTextColor(Color.WHITE);

		// Callers pass each pair plain first and selected second: as with the input_pressed and
		// input_repressed boxes, the app's "repressed" image is the chosen state.
		if (type == 1) {
			firstButton.setBackgroundResource(selectedBg1);
			secondButton.setBackgroundResource(normalBg2);
		} else {
			firstButton.setBackgroundResource(normalBg1);
			secondButton.setBackgroundResource(selectedBg2);
		}

		// FirstTabButtonListener ignores type 1 and SecondTabButtonListener type 2, so each button acts
		// only on the screen where the other one is selected. A click selects the clicked button.
		firstButton.setOnClickListener(new FirstTabButtonListener(this, type, tag1,
				firstButton, selectedBg1, secondButton, normalBg2));
		secondButton.setOnClickListener(new SecondTabButtonListener(this, type, tag2,
				firstButton, normalBg1, secondButton, selectedBg2));

		// A zero width with weight 1 gives each button half the width, whatever its text.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
		addView(firstButton, layoutParams);

		layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
		addView(secondButton, layoutParams);
	}

	public void setListener(ItemActionListener listener) {
		this.listener = listener;
	}

}
