/*
 * Base activity for the screens. onCreate records screen size and density, then calls setupLayout,
 * which builds a RelativeLayout with a title strip on top, a bottom strip and a content column
 * between them. Subclasses override setupLayout, call the base version first, then fill
 * titleLayout, contentLayout and bottomLayout. onDestroy empties those three and calls the
 * onReleaseResources hook, and onResume calls onPageResume before the base call.
 */
package com.ixvono.free;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;

public class NetBaseActivity extends Activity {
	/**
	 * Static, so one value is shared by every subclass. It stays 0 until the first onCreate, and
	 * until then dpToPx returns 0.
	 */
	public static float density = 0f;

	protected RelativeLayout rootLayout;
	protected LinearLayout titleLayout;
	protected LinearLayout contentLayout;
	protected LinearLayout bottomLayout;
	public ScrollView scrollView;

	protected int screenWidth;
	protected int screenHeight;

	// converts density-independent pixels to pixels
	public static int dpToPx(int dp) {
		// Truncates toward zero: 10 dp at density 1.5 is 15 px, and at 0.75 it is 7.
		return (int) (dp * density);
	}

	/**
	 * Needs setupLayout to have run, since the three layouts are null before it.
	 */
	protected void clearLayouts() {
		titleLayout.removeAllViews();
		contentLayout.removeAllViews();
		bottomLayout.removeAllViews();
	}

	protected void onReleaseResources() {
	}

	public void onPageResume() {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	// title bar on top, menu bar at the bottom, content (optionally scrolling) in between
	protected void setupLayout(boolean useScroll) {
		rootLayout = new RelativeLayout(this);
		this.setContentView(rootLayout);
		rootLayout.setBackgroundResource(R.drawable.bg);

		scrollView = new ScrollView(this);
		scrollView.setId(4);

		titleLayout = new LinearLayout(this);
		titleLayout.setOrientation(LinearLayout.VERTICAL);
		titleLayout.setId(1);

		bottomLayout = new LinearLayout(this);
		bottomLayout.setId(2);

		contentLayout = new LinearLayout(this);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setId(3);

		LayoutParams lp1 = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rootLayout.addView(titleLayout, lp1);

		LayoutParams lp2 = new LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rootLayout.addView(bottomLayout, lp2);

		LayoutParams lp3 = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		// BELOW and ABOVE refer to the ids set above, so the content sits between the two strips
		// whatever their heights.
		lp3.addRule(RelativeLayout.BELOW, titleLayout.getId());
		lp3.addRule(RelativeLayout.ABOVE, bottomLayout.getId());

		if (useScroll) {
			scrollView.addView(contentLayout, lp3);
			scrollView.setVerticalFadingEdgeEnabled(false);
		}

		rootLayout.addView(useScroll ? scrollView : contentLayout, lp3);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// density is set before setupLayout so that dpToPx in subclass layouts gets a real factor.
		// requestWindowFeature above also has to come before the setContentView done in
		// setupLayout.
		density = this.getApplicationContext().getResources()
				.getDisplayMetrics().density;
		setupLayout(true);
	}

	@Override
	protected void onDestroy() {
		clearLayouts();
		onReleaseResources();
		super.onDestroy();
		System.gc();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		this.getWindow().setWindowAnimations(0);
	}

	@Override
	protected void onResume() {
		onPageResume();
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
	}

}
