/*
 * Reminder settings screen. setupLayout loads the default preferences, builds the four colour
 * names, and adds a title, a notification panel and a float window panel. The notification panel
 * is filled from notification_switch and notifi_text_color. NotifiSettingListener and
 * FloatSettingClickListener handle the edits, and each gets the panel it serves.
 */
package com.ixvono.free;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixvono.free.views.BaseTitleView;
import com.ixvono.free.views.FloatSettingView;
import com.ixvono.free.views.NotifiSettingView;

/**
 * Reminder settings: the ongoing notification and its text colour, then the float window rows.
 */
public class RemindSettingActivity extends NetBaseActivity {
	/**
	 * Loaded in setupLayout and null before it runs.
	 */
	SharedPreferences prefs;
	/**
	 * Colour names in the order of UiConstants.COLORS; the picked index is stored as
	 * notifi_text_color.
	 */
	String[] options;

	@Override
	protected void setupLayout(boolean useScroll) {
		super.setupLayout(true);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// There are four names, so notifi_text_color has to be 0 to 3. A stored value outside that
		// range makes options[color] throw ArrayIndexOutOfBoundsException.
		options = new String[4];
		options[0] = getResources().getString(R.string.notifi_color1);
		options[1] = getResources().getString(R.string.notifi_color2);
		options[2] = getResources().getString(R.string.notifi_color3);
		options[3] = getResources().getString(R.string.notifi_color4);

		BaseTitleView titleView = new BaseTitleView(this);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleLayout.addView(titleView, titleParams);
		titleView.getTitleText().setText(
				getResources().getString(R.string.remindsetting_title));

		NotifiSettingView notifiView = new NotifiSettingView(this);
		// Defaults to on when nothing is stored.
		notifiView.setChecked(prefs.getBoolean("notification_switch", true));
		// Defaults to 0, the first colour name.
		int color = prefs.getInt("notifi_text_color", 0);
		notifiView.setSelectedOption(color, options[color]);
		notifiView.setListener(new NotifiSettingListener(this, notifiView));
		LinearLayout.LayoutParams nlp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// These margins are raw pixels, not dp.
		nlp.setMargins(10, 10, 10, 0);
		contentLayout.addView(notifiView, nlp);

		FloatSettingView floatView = new FloatSettingView(this);
		floatView.setCallback(new FloatSettingClickListener(this, floatView));
		LinearLayout.LayoutParams flp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		flp.setMargins(10, 10, 10, 10);
		contentLayout.addView(floatView, flp);
	}
}
