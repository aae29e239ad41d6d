/*
 * Builds and manages one floating overlay added straight to the WindowManager: a frame holding a
 * progress bar of used traffic against a stored limit and a corner icon. loadFloatWindow must run
 * first, since it creates the views, window params and stored prefs and context that the other
 * methods use. Dragging goes through refreshView, which converts screen coordinates to window ones
 * and updates the layout. Progress colours come from the percentage and iconMode, and removeIcon
 * resets that mode and recomputes the percentage.
 */
package com.ixvono.free.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixvono.free.R;
import com.ixvono.free.ZftApplication;
import com.ixvono.free.core.ApnHelper;

import unnamed.DataUsageUtils;

public class FloatWindow {
	private WindowManager windowManager;
	WindowManager.LayoutParams windowParams;
	private ZNetProgress netProgress;
	private ImageView linkIcon;
	private FrameLayout rootLayout;

	/**
	 * Top of the visible display frame, measured on the first refreshView call and reused after
	 * that.
	 */
	private int windowTopOffset;
	private FrameLayout.LayoutParams iconLayoutParams;

	SharedPreferences prefs;
	private Context context;

	/**
	 * Lazily created on the first getInstance call and shared by all callers afterwards.
	 */
	private static FloatWindow instance;
	/**
	 * 0 selects the normal drawables and highlighted bar, 1 the alternate set; other values leave
	 * the bar's drawables unchanged.
	 */
	int iconMode;
	Handler handler = new FloatWindowHandler(this);

	public static FloatWindow getInstance() {
		if (instance == null) {
			instance = new FloatWindow();
		}
		return instance;
	}

	/**
	 * A null label is ignored; netProgress exists only after loadFloatWindow.
	 */
	public void setProgressText(String text) {
		if (text != null) {
			netProgress.setLabel(text);
		}
	}

	/**
	 * Does nothing until loadFloatWindow has built rootLayout; creates the icon on demand, then
	 * shows it with the given background resource.
	 */
	public void addLinkIcon(int linkIconId) {
		if (rootLayout != null) {
			if (linkIcon == null) {
				linkIcon = new ImageView(
						ZftApplication.getInstance().getBaseContext());
				rootLayout.addView(linkIcon, iconLayoutParams);
			}
			linkIcon.setVisibility(View.VISIBLE);
			linkIcon.setBackgroundResource(linkIconId);
		}
	}

	/**
	 * Only makes the existing root visible again; the window itself is added once, in
	 * loadFloatWindow.
	 */
	public void addView(SharedPreferences prefs, Context context) {
		if (rootLayout != null) {
			rootLayout.setVisibility(View.VISIBLE);
		}
	}

	public ZNetProgress getNetProgress() {
		return netProgress;
	}

	public FrameLayout getView() {
		return rootLayout;
	}

	/**
	 * Builds the overlay: a WIDTH × HEIGHT dp frame holding a 116 × 26 dp progress bar, adds it as
	 * a non-focusable window at the top left, then attaches the hidden corner icon.
	 */
	public void loadFloatWindow(SharedPreferences prefs, Context context,
			int iconMode) {
		// Values in dp, scaled by density for both the inner layout and the window params below.
		int HEIGHT = 50;
		int WIDTH = 128;
		// The "m9" device value widens the window from 128 to 160 dp.
		String phoneType = ApnHelper.getSystemProperty("ro.product.device");
		if (phoneType.trim().equals("m9")) {
			WIDTH = 160;
		}
		this.prefs = prefs;
		this.iconMode = iconMode;
		this.context = context;
		rootLayout = new FrameLayout(
				ZftApplication.getInstance().getBaseContext());

		float density = context.getApplicationContext().getResources()
				.getDisplayMetrics().density;

		// When no limit is stored the default given here is used for the percentage.
		long trafficLimit = prefs.getLong("traffic_up_limit",
				1073741824L);
		long todayTraffic = DataUsageUtils.getTodayTraffic(context);
		long supplementary = DataUsageUtils.getBalanceUsage(context, prefs);
		long cycleTraffic = DataUsageUtils.getCycleTraffic(context, prefs);
		// Remaining balance is today's plus supplementary traffic minus cycle traffic, clamped to
		// 0 so the bar never shows a negative value.
		long balanceTraffic = todayTraffic + supplementary - cycleTraffic;
		if (balanceTraffic <= 0) {
			balanceTraffic = 0;
		}
		// For example a balance of 850 against a limit of 1000 gives 85, which setProgressDrawable
		// draws yellow.
		double percent = (balanceTraffic / (double) trafficLimit) * 100;
		int currentProgress = (int) (percent);

		RelativeLayout progressLayout = new RelativeLayout(
				ZftApplication.getInstance().getBaseContext());
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				(int) (WIDTH * density), (int) (HEIGHT * density));
		rootLayout.addView(progressLayout, lp);
		netProgress = new ZNetProgress(ZftApplication
				.getInstance().getBaseContext(), "0.00 KB/s", currentProgress);
		RelativeLayout.LayoutParams netProgressLayout = new RelativeLayout.LayoutParams(
				(int) (116 * density), (int) (26 * density));
		netProgressLayout.setMargins(0, (int) (7 * density), 0, 0);
		progressLayout.addView(netProgress, netProgressLayout);

		// Runs after iconMode is stored, since that mode picks the normal or alternate drawables.
		setProgressDrawable(currentProgress);

		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// FLAG_NOT_FOCUSABLE keeps the overlay from taking key focus, so input still reaches the
		// window below it.
		windowParams = new WindowManager.LayoutParams((int) (WIDTH * density),
				(int) (HEIGHT * density), WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSPARENT);
		// With LEFT and TOP gravity, windowParams.x and y are offsets from the screen's top left,
		// which refreshView relies on.
		windowParams.gravity = Gravity.LEFT | Gravity.TOP;
		windowManager.addView(rootLayout, windowParams);

		rootLayout.setOnTouchListener(new FloatDragListener(this,
				currentProgress));

		linkIcon = new ImageView(
				ZftApplication.getInstance().getBaseContext());
		if (this.iconMode == 0) {
			iconLayoutParams = new FrameLayout.LayoutParams(
					(int) (26 * density), (int) (26 * density));
		} else {
			iconLayoutParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
		}
		// Pins the icon to the top-right corner of the frame; it stays hidden until addLinkIcon
		// shows it.
		iconLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
		linkIcon.setOnClickListener(new FloatWindowDisableListener(this));
		rootLayout.addView(linkIcon, iconLayoutParams);
		linkIcon.setVisibility(View.GONE);
	}

	/**
	 * Pushes the current windowParams to the WindowManager; ignored before loadFloatWindow.
	 */
	public void refresh(SharedPreferences prefs) {
		if (rootLayout != null) {
			windowManager.updateViewLayout(rootLayout, windowParams);
		}
	}

	/**
	 * Moves the window so that a raw screen position lands on the window's coordinate system.
	 */
	public void refreshView(int x, int y, SharedPreferences prefs) {
		// A measured top of 0 is not cached, so the frame is read again on the next call.
		if (windowTopOffset == 0) {
			// Cache the top of the visible display frame (status bar height)
			View rootView = rootLayout.getRootView();
			Rect frame = new Rect();
			rootView.getWindowVisibleDisplayFrame(frame);
			windowTopOffset = frame.top;
		}
		windowParams.x = x;
		windowParams.y = y - windowTopOffset;
		refresh(prefs);
	}

	/**
	 * Hides the icon, switches back to the normal drawables (iconMode 0) and recolours the bar
	 * from freshly computed usage; relies on prefs and context saved by loadFloatWindow.
	 */
	public void removeIcon() {
		if (rootLayout != null) {
			if (linkIcon != null) {
				this.iconMode = 0;
				linkIcon.setVisibility(View.GONE);
			}

			long trafficLimit = prefs.getLong(
					"traffic_up_limit",
					1073741824L);
			long todayTraffic = DataUsageUtils.getTodayTraffic(context);
			long supplementary = DataUsageUtils.getBalanceUsage(context,
					prefs);
			long cycleTraffic = DataUsageUtils.getCycleTraffic(context, prefs);
			long balanceTraffic = todayTraffic + supplementary - cycleTraffic;
			if (balanceTraffic <= 0) {
				balanceTraffic = 0;
			}
			double percent = (balanceTraffic / (double) trafficLimit) * 100;
			int currentProgress = (int) (percent);
			setProgressDrawable(currentProgress);
		}
	}

	/**
	 * Hides the overlay without removing it from the WindowManager, so addView can show it again.
	 */
	public void removeView() {
		if (rootLayout != null) {
			rootLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Updates the label (when non-null) and the bar, then recolours for iconMode: up to 80 green,
	 * above 80 up to 100 yellow, above 100 red.
	 */
	public void setNetProgress(float percent, String text) {
		if (text != null) {
			netProgress.setLabel(text);
		}
		netProgress.setProgress(percent);

		if (this.iconMode == 0) {
			netProgress
					.setBackgroundRes(R.drawable.float_window_normal_bg);
			if (percent <= 80) {
				netProgress
						.setProgressDrawableRes(R.drawable.float_clip_green);
			} else if (percent > 80 && percent <= 100) {
				netProgress
						.setProgressDrawableRes(R.drawable.float_clip_yellow);
			} else {
				netProgress.setProgressDrawableRes(R.drawable.float_clip_red);
			}
			netProgress.setHighlighted(true);
		} else {

			// Any iconMode other than 0 or 1 keeps the label and progress update but leaves the
			// drawables and highlight as they were.
			if (this.iconMode == 1) {
				netProgress
						.setBackgroundRes(R.drawable.float_window_unnormal_bg);
				if (percent <= 80) {
					netProgress
							.setProgressDrawableRes(R.drawable.float_clip_unnormal_green);
				} else if (percent > 80 && percent <= 100) {
					netProgress
							.setProgressDrawableRes(R.drawable.float_clip_unnormal_yellow);
				} else {
					netProgress
							.setProgressDrawableRes(R.drawable.float_clip_unnormal_red);
				}
				netProgress.setHighlighted(false);
			}
		}
	}

	/**
	 * Same thresholds as setNetProgress, grouped by range first: exactly 80 is green, exactly 100
	 * is yellow and 100.5 is red.
	 */
	public void setProgressDrawable(float percent) {
		if (percent <= 80) {
			if (this.iconMode == 0) {
				netProgress
						.setProgressDrawableRes(R.drawable.float_clip_green);
				netProgress.setBackgroundRes(R.drawable.float_window_normal_bg);
				netProgress.setHighlighted(true);
			} else if (this.iconMode == 1) {
				netProgress
						.setProgressDrawableRes(R.drawable.float_clip_unnormal_green);
				netProgress
						.setBackgroundRes(R.drawable.float_window_unnormal_bg);
				netProgress.setHighlighted(false);
			}
		} else if (percent > 80 && percent <= 100) {
			if (this.iconMode == 0) {
				netProgress
						.setProgressDrawableRes(R.drawable.float_clip_yellow);
				netProgress.setBackgroundRes(R.drawable.float_window_normal_bg);
				netProgress.setHighlighted(true);
			} else if (this.iconMode == 1) {
				netProgress
						.setProgressDrawableRes(R.drawable.float_clip_unnormal_yellow);
				netProgress
						.setBackgroundRes(R.drawable.float_window_unnormal_bg);
				netProgress.setHighlighted(false);
			}
		} else {
			if (this.iconMode == 0) {
				netProgress.setProgressDrawableRes(R.drawable.float_clip_red);
				netProgress.setBackgroundRes(R.drawable.float_window_normal_bg);
				netProgress.setHighlighted(true);
			} else if (this.iconMode == 1) {
				netProgress
						.setProgressDrawableRes(R.drawable.float_clip_unnormal_red);
				netProgress
						.setBackgroundRes(R.drawable.float_window_unnormal_bg);
				netProgress.setHighlighted(false);
			}
		}
	}

}
