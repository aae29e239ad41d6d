package com.ixvono.free.views;

import android.view.MotionEvent;
import android.view.View;

public class MonthTrafficTouchListener implements View.OnTouchListener {

	private MonthTrafficView view;
	
	public MonthTrafficTouchListener(MonthTrafficView view) {
		this.view = view;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

}
