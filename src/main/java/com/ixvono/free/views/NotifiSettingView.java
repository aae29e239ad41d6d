/*
 * Draws a notification settings panel as one custom view and turns taps into choices through a
 * touch listener built with this view. The constructor loads the background and icons through
 * DrawableCache and lays out two unscaled tap rows in dp. onMeasure shrinks the view size and the
 * tap rows to a narrower width, and onDraw shrinks the canvas the same way. touchRects, listener
 * and option1Checked are package-private, so same-package code such as that touch listener can
 * read and change them. Both setters store the new choice in the default SharedPreferences before
 * invalidate redraws.
 */
package com.ixvono.free.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.View;

import com.ixvono.free.R;

/**
 * Notification settings panel drawn over the link_switch image: row 0 switches the ongoing
 * notification, row 1 shows the chosen text colour. Both are written to the default
 * SharedPreferences by their setters.
 */
public class NotifiSettingView extends View {
	/**
	 * Pixels per dp. Every layout number in this view is in dp and is multiplied by it, so 300 dp
	 * is 600 px at density 2.
	 */
	private float density;
	private Drawable background;
	private Drawable switchOnIcon;
	private Drawable switchOffIcon;
	private Drawable optionIcon;
	private Drawable optionPressedIcon;

	/**
	 * Intrinsic background size in pixels; it is the view's full size and the reference for every
	 * shrink factor.
	 */
	private int backgroundWidth;
	private int backgroundHeight;
	/**
	 * Shrink factor from the last onMeasure, 1 when the width fits; only touchRects use it,
	 * because onDraw computes its own factor from getWidth.
	 */
	private float scale = 1;

	/**
	 * Unscaled rows; touchRects are rewritten from them in onMeasure.
	 */
	private Rect[] baseRects;
	/**
	 * Tap areas in view pixels after scaling: row 0 is the switch and row 1 the colour option.
	 * They start equal to baseRects, so taps already hit before the first measure.
	 */
	Rect[] touchRects;

	private SharedPreferences prefs;
	private boolean checked;
	private String optionName = "";

	ItemClickListener listener;
	/**
	 * Selects optionPressedIcon over optionIcon in onDraw; this class never sets it, so a change
	 * shows only after the next redraw.
	 */
	boolean option1Checked;

	private OnTouchListener touchListener = new NotifiSettingTouchListener(this);

	public NotifiSettingView(Context context) {
		super(context);
		density = context.getApplicationContext().getResources()
				.getDisplayMetrics().density;

		DrawableCache cache = DrawableCache.getInstance();
		background = cache.getDrawable(context, R.drawable.link_switch);
		backgroundWidth = background.getIntrinsicWidth();
		backgroundHeight = background.getIntrinsicHeight();

		switchOnIcon = cache.getDrawable(context, R.drawable.notification_open);
		switchOffIcon = cache.getDrawable(context,
				R.drawable.notification_close);
		optionIcon = cache.getDrawable(context, R.drawable.input_pressed);
		optionPressedIcon = cache.getDrawable(context,
				R.drawable.input_repressed);

		prefs = PreferenceManager.getDefaultSharedPreferences(context);

		baseRects = new Rect[2];
		touchRects = new Rect[2];
		// Both rows are 70 by 40 dp in the column from 300 to 370 dp: at density 2, row 0 is
		// (600,100)-(740,180) and row 1 is (600,220)-(740,300).
		baseRects[0] = new Rect((int) (300 * density), (int) (50 * density),
				(int) (370 * density), (int) (90 * density));
		baseRects[1] = new Rect((int) (300 * density), (int) (110 * density),
				(int) (370 * density), (int) (150 * density));
		// These are separate Rect objects rather than references to baseRects, because onMeasure
		// overwrites them in place from the base values.
		touchRects[0] = new Rect((int) (300 * density), (int) (50 * density),
				(int) (370 * density), (int) (90 * density));
		touchRects[1] = new Rect((int) (300 * density), (int) (110 * density),
				(int) (370 * density), (int) (150 * density));

		setOnTouchListener(touchListener);
	}

	public void setListener(ItemClickListener listener) {
		this.listener = listener;
	}

	public boolean isChecked() {
		return checked;
	}

	/**
	 * Stored under "notification_switch", which the service reads before posting its notification.
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;

		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("notification_switch", checked);
		// commit writes before it returns, so anything reading notification_switch after
		// setChecked sees the new value.
		editor.commit();

		invalidate();
	}

	/**
	 * Stores the index under "notifi_text_color" (an index into UiConstants.COLORS) and shows the
	 * name.
	 */
	public void setSelectedOption(int index, String name) {
		// Only the index is persisted; the name lives in this field alone, so a newly created view
		// shows an empty name until this method runs again.
		this.optionName = name;

		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("notifi_text_color", index);
		editor.commit();

		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Shrink only: a 360 px wide view over a 720 px background draws at 0.5, while any wider
		// view draws at 1 and nothing is enlarged.
		float scalex = 1;
		int width = getWidth();
		if (width < backgroundWidth) {
			scalex = width / (float) backgroundWidth;
		}
		// save and restore keep the scale from reaching later drawing on the same canvas.
		canvas.save();
		canvas.scale(scalex, scalex, 0, 0);
		background.setBounds(0, 0, backgroundWidth, backgroundHeight);
		background.draw(canvas);

		// Switch and option images share the column of the touch rects, centred on 70 and 130 dp.
		Drawable switchIcon = checked ? switchOnIcon : switchOffIcon;
		// Centres the icon on 335 dp, the middle of the 300 to 370 dp tap column; the intrinsic
		// width is halved in integer arithmetic before the float subtraction.
		int x = (int) (335 * density - switchIcon.getIntrinsicWidth() / 2);
		int y = (int) (70 * density - switchIcon.getIntrinsicHeight() / 2);
		switchIcon.setBounds(x, y, x + switchIcon.getIntrinsicWidth(),
				y + switchIcon.getIntrinsicHeight());
		switchIcon.draw(canvas);

		Drawable option = option1Checked ? optionPressedIcon : optionIcon;
		int x2 = (int) (335 * density - option.getIntrinsicWidth() / 2);
		int y2 = (int) (130 * density - option.getIntrinsicHeight() / 2);
		option.setBounds(x2, y2, x2 + option.getIntrinsicWidth(),
				y2 + option.getIntrinsicHeight());
		option.draw(canvas);

		Paint paint = new Paint();
		paint.setTextSize(20 * density);
		paint.setColor(0xffffffff);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.LEFT);

		// Text positions are baselines in dp: the title at 25, the on/off label at 80 beside the
		// switch, and the colour label at 135 beside the option.
		canvas.drawText(getResources().getString(R.string.notifisetting_title),
				(int) (50 * density), (int) (25 * density), paint);
		if (checked) {
			canvas.drawText(getResources().getString(R.string.notifisetting_on),
					(int) (25 * density), (int) (80 * density), paint);
		} else {
			canvas.drawText(getResources().getString(R.string.notifisetting_off),
					(int) (25 * density), (int) (80 * density), paint);
		}
		canvas.drawText(getResources().getString(R.string.notifisetting_color),
				(int) (25 * density), (int) (135 * density), paint);

		// Centred on 335 dp with its baseline at 136 dp, so the option name sits on the option
		// image.
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(16 * density);
		canvas.drawText(optionName, (int) (335 * density),
				(int) (136 * density), paint);
		canvas.restore();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Reset on every pass, so a wide spec that follows a narrow one returns to full size. An
		// UNSPECIFIED size sets no limit, so it never shrinks the view.
		scale = 1;
		if (widthMode != MeasureSpec.UNSPECIFIED) {
			if (width < backgroundWidth) {
				scale = width / (float) backgroundWidth;
			}
		}
		// Each pass scales from the unscaled base, never from the last result, so repeated
		// measures do not compound: at scale 0.5, a left edge of 600 becomes 300.
		for (int i = 0; i < touchRects.length; i++) {
			touchRects[i].left = (int) (baseRects[i].left * scale);
			touchRects[i].right = (int) (baseRects[i].right * scale);
			touchRects[i].top = (int) (baseRects[i].top * scale);
			touchRects[i].bottom = (int) (baseRects[i].bottom * scale);
		}
		// resolveSize fits the scaled background size into the spec: AT_MOST caps it at the spec
		// size, EXACTLY replaces it, and UNSPECIFIED keeps it.
		setMeasuredDimension(
				resolveSize((int) (backgroundWidth * scale), widthMeasureSpec),
				resolveSize((int) (backgroundHeight * scale), heightMeasureSpec));
	}
}
