/*
 * Builds the SMS-correction settings page on the layouts supplied by NetBaseActivity: a title, a
 * button that shows the saved command city and brand, and a SmsCorrectionView filled from the
 * default shared preferences. setupLayout creates the views and assigns preferences. onPageResume
 * then rewrites the button's text and color from those preferences, so it does nothing until
 * setupLayout has run. The correction view gets a SmsCorrectionItemListener holding the
 * preferences and the view, the same kind of object FrequencyClickListener writes through.
 */
package com.ixvono.free;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvono.free.views.BaseTitleView;
import com.ixvono.free.views.SmsCorrectionView;

import unnamed.UiConstants;

public class SmsCorrectionActivity extends NetBaseActivity {
	SharedPreferences preferences;
	AlertDialog dialog;
	String[] correctTexts;
	private Button commandButton;

	/**
	 * A white vertical row with a 20sp title above a 14sp summary; a divider image is added at the
	 * bottom only when showLine is true.
	 */
	class CorrectionOptionRow extends LinearLayout {
		public CorrectionOptionRow(Context context, String title,
				String summary, boolean showLine) {
			super(context);
			setBackgroundColor(Color.WHITE);
			setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			titleParams.gravity = Gravity.CENTER_HORIZONTAL;
			TextView titleView = new TextView(context);
			titleView.setTextColor(Color.BLACK);
			titleView.setTextSize(20.0F);
			titleView.setText(title);
			addView(titleView, titleParams);
			LinearLayout.LayoutParams summaryParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			summaryParams.gravity = Gravity.CENTER_HORIZONTAL;
			TextView summaryView = new TextView(context);
			summaryView.setTextColor(Color.BLACK);
			summaryView.setTextSize(14.0F);
			summaryView.setText(summary);
			addView(summaryView, summaryParams);
			if (showLine) {
				ImageView lineView = new ImageView(context);
				lineView.setBackgroundResource(R.drawable.zft_line_write);
				LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lineParams.gravity = Gravity.BOTTOM;
				addView(lineView, lineParams);
			}
		}
	}

	/**
	 * Loads the stored switch, time, frequency and shielded flag and pushes them into the view;
	 * saveSwitch and saveTime also receive the preferences. Unset values fall back to off, 9:00,
	 * REPEAT_OPTIONS[1] and not shielded.
	 */
	private void bindCorrectionView(SmsCorrectionView correctionView) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		correctionView.saveSwitch(
				prefs.getBoolean("correction_switch", false),
				prefs);
		correctionView
				.saveTime(
						prefs.getInt(
								"correction_time_hour", 9),
						prefs.getInt(
								"correction_time_minute", 0),
						prefs);
		correctionView.setTitle(prefs.getString(
				"correction_frequency", UiConstants.REPEAT_OPTIONS[1]));
		// The footer reads correct_text7 when correction_shielded is true, and correct_text8
		// otherwise, including when the key was never set.
		if (prefs
				.getBoolean("correction_shielded", false)) {
			correctionView.setFooterText(getResources().getString(
					R.string.correct_text7));
		} else {
			correctionView.setFooterText(getResources().getString(
					R.string.correct_text8));
		}
		// The listener is attached last, after the view already shows the stored values.
		correctionView.setListener(new SmsCorrectionItemListener(
				this, prefs, correctionView));
	}
	
	@Override
	protected void setupLayout(boolean useScroll) {
		// The base layout is always requested with true, whatever useScroll holds.
		super.setupLayout(true);
		correctTexts = new String[4];
		correctTexts[0] = getResources().getString(R.string.correct_text1);
		correctTexts[1] = getResources().getString(R.string.correct_text2);
		correctTexts[2] = getResources().getString(R.string.correct_text3);
		correctTexts[3] = getResources().getString(R.string.correct_text4);
		// 标题
		BaseTitleView titleView = new BaseTitleView(this);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleLayout.addView(titleView, titleParams);
		titleView.getTitleText().setText(
				getResources().getString(R.string.correct_text5));
		// 按钮填写发送指令的城市和运营商
		commandButton = new Button(this);
		commandButton.setTextColor(Color.WHITE);
		commandButton.setTextSize(16.0f);
		commandButton.setGravity(Gravity.CENTER);
		// The preferences field is assigned here, and onPageResume skips its work while the field
		// is still null.
		preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		// The button shows city and brand only when both are non-empty, so city "A" with brand "B"
		// gives "A-B". If either is missing, the button shows correct_text6.
		if ("".equals(preferences.getString("command_city", ""))
				|| "".equals(preferences.getString("command_brand", ""))) {
			commandButton.setText(getResources().getString(
					R.string.correct_text6));
		} else {
			commandButton.setText(preferences.getString("command_city", "")
					+ "-"
					+ preferences.getString("command_brand", ""));
		}
		commandButton.setBackgroundResource(R.drawable.correct_sms_button_bg);
		commandButton.setOnClickListener(new CorrectionNavClickListener(
				this));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Margins are plain pixel values: 10 on the left, top and right, and none below, so the
		// correction view's own 10px top margin separates the two.
		lp.setMargins(10, 10, 10, 0);
		contentLayout.addView(commandButton, lp);
		// 设置校正列表
		SmsCorrectionView correctionView = new SmsCorrectionView(this);
		LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		clp.setMargins(10, 10, 10, 10);
		contentLayout.addView(correctionView, clp);
		bindCorrectionView(correctionView);
	}

	/**
	 * Recomputes the button each time the page resumes, so a city and brand saved elsewhere
	 * appear. With both set, the text is correct_text10, then "city-brand", then correct_text11,
	 * drawn in a highlight color; otherwise it is correct_text6 in white. This replaces the
	 * plainer "city-brand" text that setupLayout set.
	 */
	@Override
	public void onPageResume() {
		if (preferences != null) {
			if ("".equals(preferences.getString("command_city", ""))
					|| "".equals(preferences.getString("command_brand",
							""))) {
				commandButton.setTextColor(Color.WHITE);
				commandButton.setText(getResources().getString(
						R.string.correct_text6));
			} else {
				commandButton.setTextColor(Color.parseColor("#b9f902"));
				commandButton.setText(getResources().getString(
						R.string.correct_text10)
						+ preferences.getString("command_city", "")
						+ "-"
						+ preferences.getString("command_brand", "")
						+ getResources().getString(R.string.correct_text11));
			}
		}
		super.onPageResume();
	}
}
