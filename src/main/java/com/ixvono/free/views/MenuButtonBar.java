/*
 * Builds a horizontal button bar in one of two forms: a single button centred in a full-width bar,
 * or two buttons sharing the width equally. Each button takes its background from a selector id
 * and gets a click listener built with this bar and an int tag, and listener holds the
 * ItemActionListener callers set.
 */
package com.ixvono.free.views;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class MenuButtonBar extends LinearLayout {

	private Button leftButton;
	private Button rightButton;
	
	ItemActionListener listener;

	public MenuButtonBar(Context c, int bgId, String text, int tag, int selectorId) {
		super(c);

		RelativeLayout bar = new RelativeLayout(c);
		
		// -1 means the inner bar gets no background.
		if(bgId != -1) {
			bar.setBackgroundResource(bgId);
		}
		
		RelativeLayout.LayoutParams barP = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		
		addView(bar, barP);

		Button button = new Button(c);
		
		button.setText(text);
		button.setBackgroundResource(selectorId);
		
		button.setOnClickListener(new MenuButtonListener(this, tag));

		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		rp.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		bar.addView(button, rp);
	}
	
	/**
	 * This form sets its background on the bar itself; with density 2 the margins leave 16 px at
	 * each outer edge and 8 + 8 px between the buttons, and weight 1 on each splits the spare
	 * width evenly.
	 */
	public MenuButtonBar(Context c, int bgId, String text1, String text2, int selectorId, 
			int selectorIdAlt, int tag1, int bgIdAlt, int tag2) {
		super(c);

		if (bgId != -1) {
			setBackgroundResource(bgId);
		}
		
		float density = c.getResources().getDisplayMetrics().density;

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);

		layoutParams.setMargins((int) (8 * density), 0, (int) (4 * density), 0);

		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		
		leftButton = new Button(c);
		leftButton.setText(text1);

		leftButton.setBackgroundResource(selectorId);

		// For the left button only -1 keeps selectorId; any other tag1 switches it to bgIdAlt.
		if (tag1 != -1) {
			leftButton.setBackgroundResource(bgIdAlt);
		}

		leftButton.setOnClickListener(new MenuButtonLeftListener(this, tag1));

		addView(leftButton, layoutParams);

		layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);

		layoutParams.setMargins((int) (4 * density), 0, (int) (8 * density), 0);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		
		rightButton = new Button(c);
		rightButton.setText(text2);

		rightButton.setBackgroundResource(selectorIdAlt);

		// The right button keeps selectorIdAlt only when tag2 is -2; any other tag2 switches it to
		// bgIdAlt.
		if (tag2 != -2) {
			rightButton.setBackgroundResource(bgIdAlt);
		}

		rightButton.setOnClickListener(new MenuButtonRightListener(this, tag2));

		addView(rightButton, layoutParams);
	}

	/**
	 * Only the two-button constructor assigns the buttons, so after the single-button constructor
	 * both getters return null.
	 */
	public Button getLeftButton() {
		return leftButton;
	}

	public void setListener(ItemActionListener listener) {
		this.listener = listener;
	}

	public Button getRightButton() {
		return rightButton;
	}

}
