/*
 * Off-peak settings page. setupLayout adds a title and a PreferentialSetView to the inherited
 * layouts. loadSettings then fills the view from default shared preferences and attaches the
 * option listener, which uses those same preferences.
 */
package com.ixvono.free;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixvono.free.views.BaseTitleView;
import com.ixvono.free.views.PreferentialSetView;

/**
 * Activity to change preference for off-peak usage
 */
public class PreferentialActivity extends NetBaseActivity {

	@Override
	protected void setupLayout(boolean useScroll) {

		// The useScroll argument is ignored, and the base layout is built with scrolling set to
		// true.
		super.setupLayout(true);

		BaseTitleView titleContent = new BaseTitleView(this);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		this.titleLayout.addView(titleContent, titleParams);
		titleContent.getTitleText().setText(
				getResources().getString(R.string.preferentialactivity_title));
		PreferentialSetView preferentialContent = new PreferentialSetView(this);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		lp2.setMargins(10, 10, 10, 10);
		this.contentLayout.addView(preferentialContent, lp2);
		this.loadSettings(preferentialContent);
	}

	/**
	 * Loads the on/off switch and the start and end times of the off-peak
	 * period into the view and attaches its option listener.
	 */
	private void loadSettings(PreferentialSetView preferentialContent) {
		// Defaults apply when a key is absent: switch off, start 21:00, end 09:00. An unset period
		// therefore runs overnight across midnight.
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		boolean isActivated = sp.getBoolean("preferential_switch",
				false);
		preferentialContent.saveEnabled(isActivated, sp);

		int startHour = sp.getInt("preferential_start_time_hour",
				21);
		int startMinute = sp.getInt("preferential_start_time_minute",
				0);

		preferentialContent.saveStartTime(startHour, startMinute, sp);
		int endHour = sp.getInt("preferential_end_time_hour",
				9);
		int endMinute = sp.getInt("preferential_end_time_minute",
				0);
		preferentialContent.saveEndTime(endHour, endMinute, sp);
		// The listener is given the same view and preferences object that were used to load the
		// values.
		preferentialContent.setListener(new PreferentialOptionClickListener(
				this, preferentialContent, sp));
	}

}
