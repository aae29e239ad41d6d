/*
 * Draws a settings panel of five on/off rows (notification, float window, Wi-Fi, lock, hide) on a
 * single background image and keeps each row's state in default SharedPreferences. The constructor
 * reads the stored values and loads icons from DrawableCache. Each public setter stores its value,
 * swaps icons and asks for a redraw, and onDraw picks each row's text and icon from the current
 * flags. onMeasure shrinks the whole layout to fit a narrow parent and rescales the touch
 * rectangles to match, so drawing and hit areas use the same factor.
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

import unnamed.DataUsageUtils;

public class FloatSettingView extends View {
	/**
	 * Display density taken from the application context; every position below is written in dp
	 * and multiplied by this value.
	 */
	private float density;
	private Drawable remindIcon;
	private Drawable floatOpenIcon;
	private Drawable floatCloseIcon;
	private Drawable notificationOpenIcon;
	private Drawable notificationCloseIcon;
	private Drawable wifiOpenIcon;
	private Drawable wifiCloseIcon;
	private Drawable lockOpenIcon;
	private Drawable lockCloseIcon;
	private Drawable hideOpenIcon;
	private Drawable hideCloseIcon;

	/**
	 * Intrinsic size of the background image, used as the view's unscaled size by both onMeasure
	 * and onDraw.
	 */
	private int iconWidth;
	private int iconHeight;
	/**
	 * Only onMeasure changes this: below 1 when the offered width is smaller than the background
	 * image, else 1.
	 */
	private float scale = 1;
	/**
	 * Touch areas after onMeasure has applied scale; package-visible and rewritten on every
	 * measure pass from baseRects.
	 */
	Rect[] rects;
	/**
	 * Touch areas at scale 1, set once in the constructor and never modified, so repeated
	 * measuring never compounds rounding.
	 */
	private Rect[] baseRects;
	private SharedPreferences prefs;
	/**
	 * Stored as an int, and 1 is the only value drawn as on; any other value takes the off branch
	 * in onDraw.
	 */
	private int windowSwitch;
	private boolean wifiSwitch;
	private boolean lockSwitch;
	private boolean hideSwitch;
	private boolean floatWindowEnabled;
	ItemClickListener callback;

	public FloatSettingView(Context context) {
		super(context);

		DrawableCache cache = DrawableCache.getInstance();
		// The background's intrinsic size, read just below, defines the whole layout, so this must
		// load before iconWidth and iconHeight are set.
		remindIcon = cache.getDrawable(context, R.drawable.remind_setting);

		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
		floatWindowEnabled = prefs.getBoolean(
				"is_float_window_switch", true);
		// The open notification icon is loaded only while enabled; onDraw reads it only in that
		// state, and setFloatWindowEnabled(true) loads it before the next draw.
		if (floatWindowEnabled) {
			notificationOpenIcon = cache.getDrawable(context,
					R.drawable.notification_open);
		}
		notificationCloseIcon = cache.getDrawable(context,
				R.drawable.notification_close);

		floatOpenIcon = cache.getDrawable(context, R.drawable.float_open);
		floatCloseIcon = cache.getDrawable(context, R.drawable.float_close);

		wifiOpenIcon = cache.getDrawable(context, R.drawable.float_open);
		wifiCloseIcon = cache.getDrawable(context, R.drawable.float_close);

		lockOpenIcon = cache.getDrawable(context, R.drawable.float_open);
		lockCloseIcon = cache.getDrawable(context, R.drawable.float_close);

		hideOpenIcon = cache.getDrawable(context, R.drawable.float_open);
		hideCloseIcon = cache.getDrawable(context, R.drawable.float_close);

		iconWidth = remindIcon.getIntrinsicWidth();
		iconHeight = remindIcon.getIntrinsicHeight();

		// Read from the application context so all dp conversions share one density value.
		density = context.getApplicationContext().getResources()
				.getDisplayMetrics().density;

		// Defaults when a key was never stored: window switch 1, Wi-Fi on, lock off, hide off.
		windowSwitch = prefs.getInt("float_window_switch", 1);
		wifiSwitch = prefs.getBoolean("float_wifi_switch", true);
		lockSwitch = prefs.getBoolean("float_lock_switch", false);
		hideSwitch = prefs.getBoolean("float_hide_switch", false);
		// Must run after the four switch flags are read, since the greyed icons are chosen from
		// them.
		if (!floatWindowEnabled) {
			showDisabledIcons();
		}

		// Each row's area spans x 310 to 390 dp and sits near the top of that row's icon drawn in
		// onDraw, for example row 0 from y 50 to 90 dp.
		baseRects = new Rect[5];
		rects = new Rect[5];

		// Touch areas of the five switches, in unscaled pixels
		baseRects[0] = new Rect((int) (density * 310), (int) (density * 50),
				(int) (density * 390), (int) (density * 90));
		baseRects[1] = new Rect((int) (density * 310), (int) (density * 120),
				(int) (density * 390), (int) (density * 160));
		baseRects[2] = new Rect((int) (density * 310), (int) (density * 180),
				(int) (density * 390), (int) (density * 220));
		baseRects[3] = new Rect((int) (density * 310), (int) (density * 240),
				(int) (density * 390), (int) (density * 285));
		baseRects[4] = new Rect((int) (density * 310), (int) (density * 300),
				(int) (density * 390), (int) (density * 350));

		// A separate Rect set with the same values, so that before the first measure the touch
		// areas already match an unscaled layout.
		rects[0] = new Rect((int) (density * 310), (int) (density * 50),
				(int) (density * 390), (int) (density * 90));
		rects[1] = new Rect((int) (density * 310), (int) (density * 120),
				(int) (density * 390), (int) (density * 160));
		rects[2] = new Rect((int) (density * 310), (int) (density * 180),
				(int) (density * 390), (int) (density * 220));
		rects[3] = new Rect((int) (density * 310), (int) (density * 240),
				(int) (density * 390), (int) (density * 285));
		rects[4] = new Rect((int) (density * 310), (int) (density * 300),
				(int) (density * 390), (int) (density * 350));
		// touchListener is already set here even though it is declared below: field initializers
		// run before the constructor body, right after super(context).
		this.setOnTouchListener(touchListener);
	}
	private OnTouchListener touchListener = new FloatSettingTouchListener(this);

	/**
	 * Stores the value with commit(), which writes synchronously on the calling thread, then
	 * reloads the float icons and schedules a redraw.
	 */
	public void setWindowSwitch(int windowSwitch) {
		this.windowSwitch = windowSwitch;

		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("float_window_switch", this.windowSwitch);
		editor.commit();

		DrawableCache cache = DrawableCache.getInstance();
		Context context = this.getContext();
		if (windowSwitch == 1) {
			floatOpenIcon = cache.getDrawable(context, R.drawable.float_open);
			floatCloseIcon = cache.getDrawable(context,
					R.drawable.float_close);
		} else {
			floatOpenIcon = cache.getDrawable(context, R.drawable.float_open);
			floatCloseIcon = cache.getDrawable(context,
					R.drawable.float_close);
		}
		this.invalidate();
	}

	/**
	 * Stores the listener only; this class does not call it.
	 */
	public void setCallback(ItemClickListener callback) {
		this.callback = callback;
	}

	/**
	 * Saves the master flag, then reloads the notification icon for the new state, then swaps all
	 * switch icons between the normal and greyed sets, and finally redraws.
	 */
	public void setFloatWindowEnabled(boolean enabled) {
		this.floatWindowEnabled = enabled;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("is_float_window_switch",
				this.floatWindowEnabled);
		editor.commit();

		DrawableCache cache = DrawableCache.getInstance();
		if (floatWindowEnabled) {
			notificationOpenIcon = cache.getDrawable(getContext(),
					R.drawable.notification_open);
		} else {
			notificationCloseIcon = cache.getDrawable(getContext(),
					R.drawable.notification_close);
		}

		// The four switch rows are re-themed only after the notification icon is ready, so one
		// redraw shows the complete new state.
		if (floatWindowEnabled) {
			refreshIcons();
		} else {
			showDisabledIcons();
		}

		invalidate();
	}

	public boolean getFloatWindowEnabled() {
		return floatWindowEnabled;
	}

	public int getWindowSwitch() {
		return windowSwitch;
	}

	/**
	 * Same pattern as the other setters: persist with commit(), reload the row's icons, invalidate
	 * so onDraw shows the new text.
	 */
	public void setWifiSwitch(boolean wifiSwitch) {
		this.wifiSwitch = wifiSwitch;

		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("float_wifi_switch", this.wifiSwitch);
		editor.commit();

		DrawableCache cache = DrawableCache.getInstance();
		Context context = this.getContext();
		if (wifiSwitch) {
			wifiOpenIcon = cache.getDrawable(context, R.drawable.float_open);
			wifiCloseIcon = cache
					.getDrawable(context, R.drawable.float_close);
		} else {
			wifiOpenIcon = cache.getDrawable(context, R.drawable.float_open);
			wifiCloseIcon = cache
					.getDrawable(context, R.drawable.float_close);
		}
		this.invalidate();
	}

	/**
	 * Persists under float_lock_switch and redraws; the drawn label changes because onDraw reads
	 * lockSwitch.
	 */
	public void setLockSwitch(boolean lockSwitch) {
		this.lockSwitch = lockSwitch;

		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("float_lock_switch", this.lockSwitch);
		editor.commit();

		DrawableCache cache = DrawableCache.getInstance();
		Context context = this.getContext();
		if (lockSwitch) {
			lockOpenIcon = cache.getDrawable(context, R.drawable.float_open);
			lockCloseIcon = cache
					.getDrawable(context, R.drawable.float_close);
		} else {
			lockOpenIcon = cache.getDrawable(context, R.drawable.float_open);
			lockCloseIcon = cache
					.getDrawable(context, R.drawable.float_close);
		}
		this.invalidate();
	}

	public boolean getWifiSwitch() {
		return wifiSwitch;
	}

	/**
	 * Persists under float_hide_switch and redraws; onDraw picks floatsetting_text5 or text6 from
	 * hideSwitch.
	 */
	public void setHideSwitch(boolean hideSwitch) {
		this.hideSwitch = hideSwitch;

		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("float_hide_switch", this.hideSwitch);
		editor.commit();

		DrawableCache cache = DrawableCache.getInstance();
		Context context = this.getContext();
		if (hideSwitch) {
			hideOpenIcon = cache.getDrawable(context, R.drawable.float_open);
			hideCloseIcon = cache
					.getDrawable(context, R.drawable.float_close);
		} else {
			hideOpenIcon = cache.getDrawable(context, R.drawable.float_open);
			hideCloseIcon = cache
					.getDrawable(context, R.drawable.float_close);
		}
		this.invalidate();
	}

	public boolean getLockSwitch() {
		return lockSwitch;
	}

	/**
	 * Loads the float_un_ variants into all four switch rows, used when the master flag is off; it
	 * does not invalidate, so callers redraw.
	 */
	public void showDisabledIcons() {
		DrawableCache cache = DrawableCache.getInstance();
		Context context = getContext();
		if (windowSwitch == 1) {
			floatOpenIcon = cache.getDrawable(context,
					R.drawable.float_un_open);
			floatCloseIcon = cache.getDrawable(context,
					R.drawable.float_un_close);
		} else {
			floatOpenIcon = cache.getDrawable(context,
					R.drawable.float_un_open);
			floatCloseIcon = cache.getDrawable(context,
					R.drawable.float_un_close);
		}

		if (wifiSwitch) {
			wifiOpenIcon = cache
					.getDrawable(context, R.drawable.float_un_open);
			wifiCloseIcon = cache.getDrawable(context,
					R.drawable.float_un_close);
		} else {
			wifiOpenIcon = cache
					.getDrawable(context, R.drawable.float_un_open);
			wifiCloseIcon = cache.getDrawable(context,
					R.drawable.float_un_close);
		}

		if (lockSwitch) {
			lockOpenIcon = cache
					.getDrawable(context, R.drawable.float_un_open);
			lockCloseIcon = cache.getDrawable(context,
					R.drawable.float_un_close);
		} else {
			lockOpenIcon = cache
					.getDrawable(context, R.drawable.float_un_open);
			lockCloseIcon = cache.getDrawable(context,
					R.drawable.float_un_close);
		}

		if (hideSwitch) {
			hideOpenIcon = cache
					.getDrawable(context, R.drawable.float_un_open);
			hideCloseIcon = cache.getDrawable(context,
					R.drawable.float_un_close);
		} else {
			hideOpenIcon = cache
					.getDrawable(context, R.drawable.float_un_open);
			hideCloseIcon = cache.getDrawable(context,
					R.drawable.float_un_close);
		}
	}

	/**
	 * Restores the normal open and close icons for all four switch rows; like showDisabledIcons it
	 * leaves invalidation to the caller.
	 */
	public void refreshIcons() {
		DrawableCache cache = DrawableCache.getInstance();
		Context context = getContext();
		if (windowSwitch == 1) {
			floatOpenIcon = cache.getDrawable(context, R.drawable.float_open);
			floatCloseIcon = cache.getDrawable(context,
					R.drawable.float_close);
		} else {
			floatOpenIcon = cache.getDrawable(context, R.drawable.float_open);
			floatCloseIcon = cache.getDrawable(context,
					R.drawable.float_close);
		}

		if (wifiSwitch) {
			wifiOpenIcon = cache.getDrawable(context, R.drawable.float_open);
			wifiCloseIcon = cache
					.getDrawable(context, R.drawable.float_close);
		} else {
			wifiOpenIcon = cache.getDrawable(context, R.drawable.float_open);
			wifiCloseIcon = cache
					.getDrawable(context, R.drawable.float_close);
		}

		if (lockSwitch) {
			lockOpenIcon = cache.getDrawable(context, R.drawable.float_open);
			lockCloseIcon = cache
					.getDrawable(context, R.drawable.float_close);
		} else {
			lockOpenIcon = cache.getDrawable(context, R.drawable.float_open);
			lockCloseIcon = cache
					.getDrawable(context, R.drawable.float_close);
		}

		if (hideSwitch) {
			hideOpenIcon = cache.getDrawable(context, R.drawable.float_open);
			hideCloseIcon = cache
					.getDrawable(context, R.drawable.float_close);
		} else {
			hideOpenIcon = cache.getDrawable(context, R.drawable.float_open);
			hideCloseIcon = cache
					.getDrawable(context, R.drawable.float_close);
		}
	}

	public boolean getHideSwitch() {
		return hideSwitch;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Mirrors onMeasure's rule from the laid-out width: for example width 600 with iconWidth
		// 800 gives 0.75, while any width at or above iconWidth leaves 1.
		float scalex = 1;
		int width = this.getWidth();
		if (width < iconWidth) {
			scalex = width / (float) iconWidth;
		}
		canvas.save();
		// Scaling about the origin shrinks every dp position below by the same factor, keeping
		// text, icons and rescaled touch areas aligned.
		canvas.scale(scalex, scalex, 0, 0);
		remindIcon.setBounds(0, 0, iconWidth, iconHeight);
		remindIcon.draw(canvas);

		// White anti-aliased 20 dp text; each row's label is drawn with its left edge at x 20 dp
		// on a fixed baseline.
		Paint paint = new Paint();
		paint.setTextSize(density * 20);
		paint.setColor(0xffffffff);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.LEFT);

		// The inner save and restore pairs leave the scaled matrix in place; the outer save above
		// is balanced by the final restore.
		canvas.save();
		// The master flag picks both the label text and which notification icon is drawn at (330,
		// 50) dp, at its own intrinsic size.
		if (floatWindowEnabled) {
			canvas.drawText(
					getResources().getString(R.string.floatsetting_text1),
					(int) (density * 20), (int) (density * 75), paint);
			notificationOpenIcon.setBounds((int) (density * 330),
					(int) (density * 50),
					(int) (density * 330 + notificationOpenIcon
							.getIntrinsicWidth()), (int) (density * 50
							+ notificationOpenIcon.getIntrinsicHeight()));
			notificationOpenIcon.draw(canvas);
		} else {
			canvas.drawText(
					getResources().getString(R.string.floatsetting_text2),
					(int) (density * 20), (int) (density * 75), paint);
			notificationCloseIcon.setBounds((int) (density * 330),
					(int) (density * 50),
					(int) (density * 330 + notificationCloseIcon
							.getIntrinsicWidth()), (int) (density * 50
							+ notificationCloseIcon.getIntrinsicHeight()));
			notificationCloseIcon.draw(canvas);
		}
		canvas.restore();

		canvas.save();
		// Only a value of 1 shows the on label and icon; the switch icons are drawn at x 350 dp.
		if (windowSwitch == 1) {
			canvas.drawText(getResources().getString(R.string.set_float_on),
					(int) (density * 20), (int) (density * 136), paint);
			floatOpenIcon
					.setBounds((int) (density * 350), (int) (density * 115),
							(int) (density * 350 + floatOpenIcon
									.getIntrinsicWidth()),
							(int) (density * 115 + floatOpenIcon
									.getIntrinsicHeight()));
			floatOpenIcon.draw(canvas);
		} else {
			canvas.drawText(getResources().getString(R.string.set_float_off),
					(int) (density * 20), (int) (density * 136), paint);
			floatCloseIcon
					.setBounds((int) (density * 350), (int) (density * 115),
							(int) (density * 350 + floatCloseIcon
									.getIntrinsicWidth()),
							(int) (density * 115 + floatCloseIcon
									.getIntrinsicHeight()));
			floatCloseIcon.draw(canvas);
		}
		canvas.restore();

		canvas.save();
		if (wifiSwitch) {
			canvas.drawText(
					getResources().getString(R.string.set_float_wifi_on),
					(int) (density * 20), (int) (density * 200), paint);
			wifiOpenIcon.setBounds((int) (density * 350),
					(int) (density * 180),
					(int) (density * 350 + wifiOpenIcon.getIntrinsicWidth()),
					(int) (density * 180 + wifiOpenIcon.getIntrinsicHeight()));
			wifiOpenIcon.draw(canvas);
		} else {
			canvas.drawText(
					getResources().getString(R.string.set_float_wifi_off),
					(int) (density * 20), (int) (density * 200), paint);
			wifiCloseIcon
					.setBounds((int) (density * 350), (int) (density * 180),
							(int) (density * 350 + wifiCloseIcon
									.getIntrinsicWidth()),
							(int) (density * 180 + wifiCloseIcon
									.getIntrinsicHeight()));
			wifiCloseIcon.draw(canvas);
		}
		canvas.restore();

		canvas.save();
		if (lockSwitch) {
			canvas.drawText(
					getResources().getString(R.string.floatsetting_text3),
					(int) (density * 20), (int) (density * 270), paint);
			lockOpenIcon.setBounds((int) (density * 350),
					(int) (density * 245),
					(int) (density * 350 + lockOpenIcon.getIntrinsicWidth()),
					(int) (density * 245 + lockOpenIcon.getIntrinsicHeight()));
			lockOpenIcon.draw(canvas);
		} else {
			canvas.drawText(
					getResources().getString(R.string.floatsetting_text4),
					(int) (density * 20), (int) (density * 270), paint);
			lockCloseIcon
					.setBounds((int) (density * 350), (int) (density * 245),
							(int) (density * 350 + lockCloseIcon
									.getIntrinsicWidth()),
							(int) (density * 245 + lockCloseIcon
									.getIntrinsicHeight()));
			lockCloseIcon.draw(canvas);
		}
		canvas.restore();

		canvas.save();
		if (hideSwitch) {
			canvas.drawText(
					getResources().getString(R.string.floatsetting_text5),
					(int) (density * 20), (int) (density * 330), paint);
			hideOpenIcon.setBounds((int) (density * 350),
					(int) (density * 305),
					(int) (density * 350 + hideOpenIcon.getIntrinsicWidth()),
					(int) (density * 305 + hideOpenIcon.getIntrinsicHeight()));
			hideOpenIcon.draw(canvas);
		} else {
			canvas.drawText(
					getResources().getString(R.string.floatsetting_text6),
					(int) (density * 20), (int) (density * 330), paint);
			hideCloseIcon
					.setBounds((int) (density * 350), (int) (density * 305),
							(int) (density * 350 + hideCloseIcon
									.getIntrinsicWidth()),
							(int) (density * 305 + hideCloseIcon
									.getIntrinsicHeight()));
			hideCloseIcon.draw(canvas);
		}
		canvas.restore();

		// The title uses a larger 22 dp font and is placed at a different x when the language is
		// Chinese.
		paint.setTextSize(density * 22);
		// Either letter case of the language code counts; a null language falls to the 48 dp
		// branch.
		if (DataUsageUtils.getLanguage() != null
				&& ("ZH".equals(DataUsageUtils.getLanguage()) || "zh"
						.equals(DataUsageUtils.getLanguage()))) {
			canvas.drawText(getResources().getString(R.string.float_title),
					(int) (density * 38), (int) (density * 27), paint);
		} else {
			canvas.drawText(getResources().getString(R.string.float_title),
					(int) (density * 48), (int) (density * 27), paint);
		}
		canvas.restore();
	}

	/**
	 * Computes one scale factor from the offered width and applies it to the touch areas and the
	 * measured size together.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// An UNSPECIFIED width carries no limit, so the scale stays 1.
		scale = 1;
		// EXACTLY and AT_MOST both cap the width; for example density 2, iconWidth 800 and width
		// 600 give scale 0.75, so rects[0].left becomes 620 × 0.75 = 465.
		if (widthMode != MeasureSpec.UNSPECIFIED) {
			if (width < iconWidth) {
				scale = width / (float) iconWidth;
			}
		}
		// Always starts from baseRects, so a new pass with a wider parent restores the full-size
		// areas.
		for (int i = 0, length = rects.length; i < length; i++) {
			rects[i].left = (int) (baseRects[i].left * scale);
			rects[i].right = (int) (baseRects[i].right * scale);
			rects[i].top = (int) (baseRects[i].top * scale);
			rects[i].bottom = (int) (baseRects[i].bottom * scale);
		}
		// resolveSize keeps the scaled size unless the spec forces another: EXACTLY returns the
		// spec size, AT_MOST returns the smaller of the two.
		int resolveWidth = resolveSize((int) (iconWidth * scale),
				widthMeasureSpec);
		int resolveHeight = resolveSize((int) (iconHeight * scale),
				heightMeasureSpec);
		setMeasuredDimension(resolveWidth, resolveHeight);
	}
}
