/*
 * Draws a settings panel for SMS correction: a background, an on/off switch, three option boxes,
 * labels, and the saved time, title and footer, all at dp offsets scaled to fit the width.
 * saveTime and saveSwitch write their values to SharedPreferences and repaint; setTitle and
 * setFooterText only set text and repaint. Four touch regions are defined in unscaled pixels and
 * copied into scaledTouchRects. onMeasure rescales that copy on every pass to match the drawing
 * scale. A SmsCorrectionTouchListener built with this view is registered as its touch listener.
 */
package com.ixvono.free.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.ixvono.free.R;

import unnamed.DataUsageUtils;

public class SmsCorrectionView extends View {
	private Drawable background;
	private String title;
	/**
	 * Set only by saveTime; until then hour and minute are both 0 and draw as 0:00.
	 */
	private int hour;

	private int minute;
	private Drawable switchOnImage;
	private Drawable switchOffImage;

	private Drawable option1OffImage;
	private Drawable option1OnImage;

	private Drawable option2OffImage;
	private Drawable option2OnImage;

	private Drawable option3OffImage;
	private Drawable option3OnImage;

	/**
	 * A field of this class, separate from View's own enabled state; isCorrectionOn returns it,
	 * and it picks the switch image and the text color.
	 */
	private boolean enabled;

	private int backgroundWidth;
	private int backgroundHeight;

	/**
	 * Set on each measure pass: below 1.0 when the width is smaller than the background, else 1.0.
	 */
	private float scale = 1.0f;

	/**
	 * touchRects keep their density-scaled positions. scaledTouchRects hold the same rects
	 * multiplied by scale, e.g. a left edge of 620 px at density 2 becomes 465 at scale 0.75.
	 */
	private Rect[] touchRects;
	Rect[] scaledTouchRects;

	private String footerText;

	private OnTouchListener touchListener = new SmsCorrectionTouchListener(this);

	ItemClickListener listener;

	boolean option1Checked;
	boolean option2Checked;
	boolean option3Checked;

	private float density;

	public SmsCorrectionView(Context context) {
		super(context);
		this.density = context.getApplicationContext().getResources()
				.getDisplayMetrics().density;

		DrawableCache dCache = DrawableCache.getInstance();
		background = dCache.getDrawable(context, R.drawable.smscorrection_bg);
		backgroundWidth = background.getIntrinsicWidth();
		backgroundHeight = background.getIntrinsicHeight();

		switchOnImage = dCache.getDrawable(context,
				R.drawable.notification_open);
		switchOffImage = dCache.getDrawable(context,
				R.drawable.notification_close);

		option1OffImage = dCache.getDrawable(context, R.drawable.input_pressed);
		option1OnImage = dCache.getDrawable(context,
				R.drawable.input_repressed);

		option2OffImage = dCache.getDrawable(context, R.drawable.input_pressed);
		option2OnImage = dCache.getDrawable(context,
				R.drawable.input_repressed);

		option3OffImage = dCache.getDrawable(context, R.drawable.input_pressed);
		option3OnImage = dCache.getDrawable(context,
				R.drawable.input_repressed);

		touchRects = new Rect[4];
		scaledTouchRects = new Rect[4];

		// The regions span x 310 to 390 dp, with y bands 50 to 90, 120 to 160, 180 to 220 and 240
		// to 285. The switch is drawn at y 50 and the options at y 115, 180 and 245 dp.
		touchRects[0] = new Rect((int) (310 * density), (int) (50 * density),
				(int) (390 * density), (int) (90 * density));

		touchRects[1] = new Rect((int) (310 * density), (int) (120 * density),
				(int) (390 * density), (int) (160 * density));

		touchRects[2] = new Rect((int) (310 * density), (int) (180 * density),
				(int) (390 * density), (int) (220 * density));

		touchRects[3] = new Rect((int) (310 * density), (int) (240 * density),
				(int) (390 * density), (int) (285 * density));

		// These are separate Rect objects, not shared references, so rescaling them in onMeasure
		// leaves touchRects unchanged.
		scaledTouchRects[0] = new Rect((int) (310 * density),
				(int) (50 * density), (int) (390 * density), (int) (90 * density));

		scaledTouchRects[1] = new Rect((int) (310 * density), (int) (120
				* density), (int) (390 * density), (int) (160 * density));

		scaledTouchRects[2] = new Rect((int) (310 * density), (int) (180
				* density), (int) (390 * density), (int) (220 * density));

		scaledTouchRects[3] = new Rect((int) (310 * density), (int) (240
				* density), (int) (390 * density), (int) (285 * density));

		setOnTouchListener(touchListener);
	}

	/**
	 * Stores the time under correction_time_hour and correction_time_minute; commit writes
	 * synchronously, and its boolean result is not checked.
	 */
	public void saveTime(int hour, int minute, SharedPreferences prefs) {
		this.hour = hour;
		this.minute = minute;

		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("correction_time_hour", this.hour);
		editor.putInt("correction_time_minute",
				this.minute);
		editor.commit();
		invalidate();
	}

	public void setListener(ItemClickListener listener) {
		this.listener = listener;
	}

	public void setTitle(String title) {
		this.title = title;

		invalidate();
	}

	/**
	 * Same pattern as saveTime, under the key correction_switch.
	 */
	public void saveSwitch(boolean enabled, SharedPreferences prefs) {
		this.enabled = enabled;

		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("correction_switch", enabled);
		editor.commit();

		invalidate();
	}

	public boolean isCorrectionOn() {
		return enabled;
	}

	public void setFooterText(String footerText) {
		this.footerText = footerText;

		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float scaleX = 1.0f;

		int width = getWidth();
		// Shrinks only when the view is narrower than the background, e.g. 360 px wide with a 480
		// px background gives 0.75.
		if (width < backgroundWidth) {
			scaleX = (float) width / (float) backgroundWidth;
		}

		canvas.save();
		canvas.scale(scaleX, scaleX, 0, 0);
		background.setBounds(0, 0, backgroundWidth, backgroundHeight);
		background.draw(canvas);

		// draw switch
		canvas.save();
		// The switch and the options are drawn at intrinsic size at x 330 dp. The inner
		// save/restore pairs leave the outer scale in place.
		if (enabled) {
			switchOnImage.setBounds(
					(int) (330 * density),
					(int) (50 * density),
					(int) (330 * density + switchOnImage.getIntrinsicWidth()),
					(int) (50 * density + switchOnImage.getIntrinsicHeight()));
			switchOnImage.draw(canvas);
		} else {
			switchOffImage.setBounds(
					(int) (330 * density),
					(int) (50 * density),
					(int) (330 * density + switchOffImage.getIntrinsicWidth()),
					(int) (50 * density + switchOffImage.getIntrinsicHeight()));
			switchOffImage.draw(canvas);
		}
		canvas.restore();

		// draw options
		canvas.save();
		// All three options use the same pair of images, each picked by its own checked flag.
		if (option1Checked) {
			option1OnImage.setBounds(
					(int) (330 * density),
					(int) (115 * density),
					(int) (330 * density + option1OnImage.getIntrinsicWidth()),
					(int) (115 * density + option1OnImage.getIntrinsicHeight()));
			option1OnImage.draw(canvas);
		} else {
			option1OffImage.setBounds(
					(int) (330 * density),
					(int) (115 * density),
					(int) (330 * density + option1OffImage.getIntrinsicWidth()),
					(int) (115 * density + option1OffImage.getIntrinsicHeight()));
			option1OffImage.draw(canvas);
		}
		canvas.restore();

		canvas.save();
		if (option2Checked) {
			option2OnImage.setBounds(
					(int) (330 * density),
					(int) (180 * density),
					(int) (330 * density + option2OnImage.getIntrinsicWidth()),
					(int) (180 * density + option2OnImage.getIntrinsicHeight()));
			option2OnImage.draw(canvas);
		} else {
			option2OffImage.setBounds(
					(int) (330 * density),
					(int) (180 * density),
					(int) (330 * density + option2OffImage.getIntrinsicWidth()),
					(int) (180 * density + option2OffImage.getIntrinsicHeight()));
			option2OffImage.draw(canvas);
		}
		canvas.restore();

		canvas.save();
		if (option3Checked) {
			option3OnImage.setBounds(
					(int) (330 * density),
					(int) (245 * density),
					(int) (330 * density + option3OnImage.getIntrinsicWidth()),
					(int) (245 * density + option3OnImage.getIntrinsicHeight()));
			option3OnImage.draw(canvas);
		} else {
			option3OffImage.setBounds(
					(int) (330 * density),
					(int) (245 * density),
					(int) (330 * density + option3OffImage.getIntrinsicWidth()),
					(int) (245 * density + option3OffImage.getIntrinsicHeight()));
			option3OffImage.draw(canvas);
		}
		canvas.restore();
		// draw texts
		Paint p = new Paint();
		p.setTextSize(20 * density);
		if (enabled) {
			p.setColor(Color.WHITE);
		} else {
			p.setColor(Color.GRAY);
		}
		p.setAntiAlias(true);
		p.setTextAlign(Paint.Align.LEFT);

		// The first row's label changes with the switch state.
		if (enabled) {
			canvas.drawText(getResources()
					.getString(R.string.correctionview_text1),
					(int) (20 * density), (int) (75 * density), p);
		} else {
			canvas.drawText(getResources()
					.getString(R.string.correctionview_text2),
					(int) (20 * density), (int) (75 * density), p);
		}
		canvas.drawText(getResources()
				.getString(R.string.correctionview_text3),
				(int) (20 * density), (int) (136 * density), p);

		canvas.drawText(getResources()
				.getString(R.string.correctionview_text4),
				(int) (20 * density), (int) (200 * density), p);
		canvas.drawText(getResources()
				.getString(R.string.correctionview_text5),
				(int) (20 * density), (int) (270 * density), p);
		// Title, time and footer are centered at x 366 dp.
		p.setTextAlign(Paint.Align.CENTER);

		canvas.drawText(title, (int) (366 * density), (int) (138 * density), p);
		// Only the minute is zero-padded: hour 7, minute 5 gives 7:05, and hour 12, minute 30
		// gives 12:30.
		if (minute < 10) {
			canvas.drawText(hour + ":0" + minute, (int) (366 * density),
					(int) (203 * density), p);
		} else {
			canvas.drawText(hour + ":" + minute, (int) (366 * density),
					(int) (203 * density), p);
		}
		canvas.drawText(footerText, (int) (366 * density),
				(int) (270 * density), p);
		// draw heading, shifted for Chinese
		p.setColor(Color.WHITE);
		p.setTextSize(22 * density);
		// For language ZH or zh the heading starts at 85 dp instead of 95; the null check runs
		// before the comparisons.
		if (null != DataUsageUtils.getLanguage()
				&& ("ZH".equals(DataUsageUtils.getLanguage()) || "zh"
						.equals(DataUsageUtils.getLanguage()))) {
			canvas.drawText(getResources().getString(
					R.string.correctionview_text6), (int) (85 * density),
					(int) (27 * density), p);
		} else {
			canvas.drawText(getResources().getString(
					R.string.correctionview_text6), (int) (95 * density),
					(int) (27 * density), p);
		}
		// Restores the outer save, which undoes the scale.
		canvas.restore();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// scale is reset before each pass, so a later wider spec returns it to 1.0.
		scale = 1.0f;
		if ((widthMode != MeasureSpec.UNSPECIFIED) && (widthSize < backgroundWidth)) {
			scale = (float) widthSize / (float) backgroundWidth;
		}

		// Assumes both arrays have the same length, four here; each edge is truncated to int on
		// its own.
		for (int i = 0; i < scaledTouchRects.length; i++) {
			scaledTouchRects[i].left = (int) (touchRects[i].left * scale);
			scaledTouchRects[i].right = (int) (touchRects[i].right * scale);
			scaledTouchRects[i].top = (int) (touchRects[i].top * scale);
			scaledTouchRects[i].bottom = (int) (touchRects[i].bottom * scale);
		}

		setMeasuredDimension(
				resolveSize((int) (backgroundWidth * scale), widthMeasureSpec),
				resolveSize((int) (backgroundHeight * scale),
						heightMeasureSpec));
	}

}
