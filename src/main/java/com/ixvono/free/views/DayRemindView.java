/*
 * Paints a fixed-size background image and overlays the switch, four option boxes and their label
 * and value texts at density-scaled positions. The whole picture shrinks when the view is narrower
 * than the image. The setters store state, save the settings other code reads, and call invalidate
 * so onDraw shows the change. The package-private touchRects, option flags and listener are left
 * for DayRemindTouchListener, which the constructor attaches.
 */
package com.ixvono.free.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.View;

import com.ixvono.free.R;

/**
 * Reminder settings panel drawn over the remind_setting image: one switch (turn mobile data off at
 * the warning level) and four option rows (warning level, daily reminder, report type, report
 * hour). The switch, report type and report hour are written to the default SharedPreferences
 * here, under the keys TrafficMonitor reads.
 */
public class DayRemindView extends View {
	private Drawable background;

	private Drawable switchOnImage;
	private Drawable switchOffImage;

	private Drawable optionOffImage;
	private Drawable optionOnImage;

	/**
	 * The background's intrinsic size in pixels; both the drawing scale and the measured size
	 * derive from it.
	 */
	private int backgroundWidth;
	private int backgroundHeight;

	/**
	 * Only onMeasure changes this: below 1 when the offered width is smaller than the background
	 * image, else 1.
	 */
	private float scale = 1.0f;

	/**
	 * Unscaled hit areas: index 0 is the switch, 1 to 4 the option rows.
	 */
	private Rect[] baseRects;
	/**
	 * The same five areas rescaled by onMeasure; DayRemindTouchListener matches touches on them.
	 */
	Rect[] touchRects;

	private OnTouchListener touchListener = new DayRemindTouchListener(this);

	ItemClickListener listener;

	/**
	 * When set, onDraw shows the repressed box for that row instead of the normal one; nothing in
	 * this class sets them.
	 */
	boolean option1Checked;
	boolean option2Checked;
	boolean option3Checked;
	boolean option4Checked;

	private SharedPreferences prefs;

	/**
	 * These start at false, empty text and 0 until the owner calls the setters; the constructor
	 * does not read them back from prefs.
	 */
	private boolean switchOn;
	private String totalText = "";
	private long remindValue;
	private String reportTypeText = "";
	private int hourLimit;

	private float density;

	public DayRemindView(Context context) {
		super(context);
		this.density = context.getApplicationContext().getResources()
				.getDisplayMetrics().density;
		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);

		DrawableCache dCache = DrawableCache.getInstance();
		background = dCache.getDrawable(context, R.drawable.remind_setting);
		backgroundWidth = background.getIntrinsicWidth();
		backgroundHeight = background.getIntrinsicHeight();

		switchOnImage = dCache.getDrawable(context,
				R.drawable.notification_open);
		switchOffImage = dCache.getDrawable(context,
				R.drawable.notification_close);

		optionOffImage = dCache.getDrawable(context, R.drawable.input_pressed);
		optionOnImage = dCache.getDrawable(context, R.drawable.input_repressed);

		baseRects = new Rect[5];
		touchRects = new Rect[5];

		// Example at density 2: the switch area spans x 620 to 780 and y 100 to 180 px, and all
		// five areas share the 310 to 390 dp column.
		baseRects[0] = new Rect((int) (310 * density), (int) (50 * density),
				(int) (390 * density), (int) (90 * density));
		baseRects[1] = new Rect((int) (310 * density), (int) (120 * density),
				(int) (390 * density), (int) (160 * density));
		baseRects[2] = new Rect((int) (310 * density), (int) (180 * density),
				(int) (390 * density), (int) (220 * density));
		baseRects[3] = new Rect((int) (310 * density), (int) (240 * density),
				(int) (390 * density), (int) (285 * density));
		baseRects[4] = new Rect((int) (310 * density), (int) (300 * density),
				(int) (390 * density), (int) (350 * density));

		// Starts equal to baseRects so touches map to rows even before the first onMeasure.
		for (int i = 0; i < touchRects.length; i++) {
			touchRects[i] = new Rect(baseRects[i]);
		}

		setOnTouchListener(touchListener);
	}

	public void setListener(ItemClickListener listener) {
		this.listener = listener;
	}

	public boolean isSwitchOn() {
		return switchOn;
	}

	/**
	 * Stored under "remind_link_switch": when on, TrafficMonitor turns mobile data off once the
	 * warning level is passed.
	 */
	public void setSwitchOn(boolean switchOn) {
		this.switchOn = switchOn;

		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("remind_link_switch", switchOn);
		// commit writes synchronously on the calling thread, so the value is saved before the
		// redraw is requested.
		editor.commit();

		invalidate();
	}

	/**
	 * The warning level as shown, in MB.
	 */
	public void setTotalText(String totalText) {
		this.totalText = totalText;

		invalidate();
	}

	/**
	 * The daily reminder amount in bytes; it is stored by the caller.
	 */
	public void setRemindValue(long remindValue) {
		this.remindValue = remindValue;

		invalidate();
	}

	/**
	 * The daily reminder amount in whole MB, rounded: 214748364 bytes gives "205".
	 */
	public String getReminderMb() {
		return String.format("%.0f", (double) remindValue / 1048576);
	}

	/**
	 * Stored under "remind_report_switch" as 0 for index 0 (daily), 1 for index 1 (weekly) and -1
	 * for any other index (off).
	 */
	public void setReportType(int index, String text) {
		this.reportTypeText = text;

		int reportSwitch = -1;
		if (index == 0) {
			reportSwitch = 0;
		} else if (index == 1) {
			reportSwitch = 1;
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("remind_report_switch", reportSwitch);
		editor.commit();

		invalidate();
	}

	public int getHourLimit() {
		return hourLimit;
	}

	/**
	 * Stored under "remind_report_time": the report is shown after this hour of the day.
	 */
	public void setHourLimit(int hourLimit) {
		this.hourLimit = hourLimit;

		SharedPreferences.Editor editor = prefs.edit();
		// Stored as given with no range check; onDraw shows it followed by ":00", so 21 appears as
		// "21:00".
		editor.putInt("remind_report_time", hourLimit);
		editor.commit();

		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Example: a 480 px wide view over a 600 px background gives 0.8, and every position
		// below, given in unscaled pixels, is multiplied by it.
		float scaleX = 1.0f;

		int width = getWidth();
		// The drawing only shrinks to fit a narrower view and never grows.
		if (width < backgroundWidth) {
			scaleX = (float) width / (float) backgroundWidth;
		}

		canvas.save();
		// Scaling about the top-left corner keeps the origin fixed, so every position shrinks
		// toward it proportionally; the restore at the end undoes it.
		canvas.scale(scaleX, scaleX, 0, 0);
		background.setBounds(0, 0, backgroundWidth, backgroundHeight);
		background.draw(canvas);

		// draw switch
		Drawable switchImage = switchOn ? switchOnImage : switchOffImage;
		// The switch image starts 20 dp inside its touch area, which begins at x 310 dp, and
		// shares its top at 50 dp.
		switchImage.setBounds((int) (330 * density), (int) (50 * density),
				(int) (330 * density + switchImage.getIntrinsicWidth()),
				(int) (50 * density + switchImage.getIntrinsicHeight()));
		switchImage.draw(canvas);

		// draw options; a pressed row shows the repressed box
		drawOption(canvas, option1Checked, 115);
		drawOption(canvas, option2Checked, 180);
		drawOption(canvas, option3Checked, 245);
		drawOption(canvas, option4Checked, 305);

		// draw texts
		Paint p = new Paint();
		p.setTextSize(20 * density);
		p.setColor(Color.WHITE);
		p.setAntiAlias(true);
		p.setTextAlign(Paint.Align.LEFT);

		if (switchOn) {
			canvas.drawText(getResources()
					.getString(R.string.dayremindview_text1),
					(int) (20 * density), (int) (75 * density), p);
		} else {
			canvas.drawText(getResources()
					.getString(R.string.dayremindview_text2),
					(int) (20 * density), (int) (75 * density), p);
		}
		canvas.drawText(getResources()
				.getString(R.string.settingactivity_text4) + " (MB)",
				(int) (20 * density), (int) (136 * density), p);
		canvas.drawText(getResources()
				.getString(R.string.settingactivity_text5) + " (MB)",
				(int) (20 * density), (int) (200 * density), p);
		canvas.drawText(getResources()
				.getString(R.string.dayremindview_text3),
				(int) (20 * density), (int) (270 * density), p);
		canvas.drawText(getResources()
				.getString(R.string.settingactivity_text7),
				(int) (20 * density), (int) (330 * density), p);

		// Values are centred on x 366 dp, in the same column as the option images.
		p.setTextAlign(Paint.Align.CENTER);
		p.setColor(0xffb7f902);
		canvas.drawText(totalText, (int) (366 * density),
				(int) (138 * density), p);
		// The byte count becomes MB only at draw time, so setRemindValue takes bytes while
		// setTotalText takes ready text.
		canvas.drawText(getReminderMb(), (int) (366 * density),
				(int) (203 * density), p);
		canvas.drawText(reportTypeText, (int) (366 * density),
				(int) (270 * density), p);
		canvas.drawText(hourLimit + ":00", (int) (366 * density),
				(int) (330 * density), p);

		// draw heading
		p.setColor(Color.WHITE);
		p.setTextSize(22 * density);
		p.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(getResources().getString(R.string.dayremindview_text4),
				(int) (40 * density), (int) (27 * density), p);

		canvas.restore();
	}

	/**
	 * top is in dp and is multiplied by density here, while the image keeps its intrinsic pixel
	 * size.
	 */
	private void drawOption(Canvas canvas, boolean checked, int top) {
		Drawable image = checked ? optionOnImage : optionOffImage;
		image.setBounds((int) (330 * density), (int) (top * density),
				(int) (330 * density + image.getIntrinsicWidth()),
				(int) (top * density + image.getIntrinsicHeight()));
		image.draw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// Reset on every pass, so a view measured narrow and then wide returns to full size.
		scale = 1.0f;
		// UNSPECIFIED carries no usable width, so it counts as room for the full image. Example:
		// an AT_MOST spec of 540 px against a 720 px image gives scale 0.75.
		if ((widthMode != MeasureSpec.UNSPECIFIED) && (widthSize < backgroundWidth)) {
			scale = (float) widthSize / (float) backgroundWidth;
		}

		for (int i = 0; i < touchRects.length; i++) {
			// Each edge is rebuilt from baseRects rather than scaled in place, so repeated
			// measures do not compound: a left of 620 px at scale 0.75 is always 465.
			touchRects[i].left = (int) (baseRects[i].left * scale);
			touchRects[i].right = (int) (baseRects[i].right * scale);
			touchRects[i].top = (int) (baseRects[i].top * scale);
			touchRects[i].bottom = (int) (baseRects[i].bottom * scale);
		}

		// resolveSize lets an EXACTLY spec override the wanted size and caps it under AT_MOST; at
		// scale 0.75 a 720 by 800 px image asks for 540 by 600.
		setMeasuredDimension(
				resolveSize((int) (backgroundWidth * scale), widthMeasureSpec),
				resolveSize((int) (backgroundHeight * scale),
						heightMeasureSpec));
	}
}
