/*
 * Handles a tap on the second of TabButtonView's two buttons. Unless the view was built as type 2,
 * it reports tabIndex to the view's listener, then gives both buttons the backgrounds captured at
 * construction.
 */
package com.ixvono.free.views;

import android.view.View;
import android.widget.Button;

/**
 * Click handler for the second tab button. It reports tabIndex and applies the selected backgrounds
 * to both buttons.
 */
class SecondTabButtonListener implements View.OnClickListener {

	final TabButtonView tabView;

	final int tabType;

	final int tabIndex;

	final Button firstButton;

	final int firstSelectedBg;

	final Button secondButton;

	final int secondSelectedBg;

	SecondTabButtonListener(TabButtonView tabView, int tabType, int tabIndex,
			Button firstButton, int firstSelectedBg, Button secondButton,
			int secondSelectedBg) {
		this.tabView = tabView;
		this.tabType = tabType;
		this.tabIndex = tabIndex;
		this.firstButton = firstButton;
		this.firstSelectedBg = firstSelectedBg;
		this.secondButton = secondButton;
		this.secondSelectedBg = secondSelectedBg;
	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored when tabType is 2, while FirstTabButtonListener ignores type 1 instead.
		if (tabType == 2) {
			return;
		}
		// The listener may be unset; the backgrounds still change in that case.
		if (tabView.listener != null) {
			tabView.listener.onItemAction(tabIndex);
		}
		firstButton.setBackgroundResource(firstSelectedBg);
		secondButton.setBackgroundResource(secondSelectedBg);
	}
}
