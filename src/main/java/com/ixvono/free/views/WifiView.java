/*
 * Draws a Wi-Fi usage card: the square_wifi drawable as background, a "Wi-Fi" heading and up to
 * three columns (today, week, month), each a usage string above a total followed by "MB". The
 * setters only store strings, so new text shows on the next draw. When the available width is
 * below the drawable's intrinsic width, measuring and drawing shrink the whole card by one factor.
 */
package com.ixvono.free.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.ixvono.free.R;

public class WifiView extends View {

	/** Drawable图标 */
	private Drawable icon;
	Paint paint = new Paint();
	private int iconWidth;
	private int iconHeight;
	/**
	 * Text sizes and positions below are in dp times this factor; at 2.0 the heading's baseline
	 * starts at (120, 50) pixels.
	 */
	private float density;

	/**
	 * Each column's entry stays null until its setter runs, and onDraw skips a null column.
	 */
	private WifiUsage todayUsage;

	private WifiUsage weekUsage;

	private WifiUsage monthUsage;

	/**
	 * drawText(String text, float x, float y, Paint paint) 文字左下角坐标为(x,y) <br>
	 * drawText(String text, int start, int end, float x, float y, Paint paint)
	 * (x,y)为第一个文字左下角坐标.
	 */

	public WifiView(Context context) {
		super(context);
		DrawableCache cache = DrawableCache.getInstance();
		icon = cache.getDrawable(context, R.drawable.square_wifi);
		iconWidth = icon.getIntrinsicWidth();
		iconHeight = icon.getIntrinsicHeight();
		density = context.getApplicationContext().getResources()
				.getDisplayMetrics().density;
	}

	public void setTodayUsage(String usage, String total) {
		if (todayUsage == null) {
			todayUsage = new WifiUsage();
		}
		todayUsage.usage = usage;
		todayUsage.total = total;
	}

	public void setWeekUsage(String usage, String total) {
		if (weekUsage == null) {
			weekUsage = new WifiUsage();
		}
		weekUsage.usage = usage;
		weekUsage.total = total;
	}

	public void setMonthUsage(String usage, String total) {
		if (monthUsage == null) {
			monthUsage = new WifiUsage();
		}
		monthUsage.usage = usage;
		monthUsage.total = total;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// sx stays 1 unless the view is narrower than the icon; 300 px for a 400 px icon gives
		// 0.75, applied to both axes from the top-left so the text shrinks with the card.
		float sx = 1;
		int width = getWidth();
		if (width < iconWidth) {
			sx = width / (float) iconWidth;
		}
		canvas.save();
		canvas.scale(sx, sx, 0, 0);
		icon.setBounds(0, 0, iconWidth, iconHeight);
		icon.draw(canvas);

		paint.setAntiAlias(true);
		paint.setColor(0xFFFFFFFF);
		paint.setTextSize(18f * density);
		canvas.drawText("Wi-Fi", (int)(60f * density), (int)(25f * density), paint);

		paint.setTextSize(18f * density);
		// Column x positions in dp: today 20, week 150, month 288, with each total 5 dp right of
		// its usage and "MB" 70 dp right of the total.
		if (todayUsage != null) {
			// usage
			paint.setColor(0xFF777777);
			canvas.drawText(todayUsage.usage, (int)(20f * density), (int)(70f * density), paint);
			// total
			paint.setColor(0xFFB9F902);
			canvas.drawText(todayUsage.total, (int)(25f * density), (int)(110f * density), paint);
			paint.setColor(0xFF777777);
			canvas.drawText("MB", (int)(95f * density), (int)(110f * density), paint);
		}

		if (weekUsage != null) {
			// usage
			paint.setColor(0xFF777777);
			canvas.drawText(weekUsage.usage, (int)(150f * density), (int)(70f * density), paint);
			// total
			paint.setColor(0xFFB9F902);
			canvas.drawText(weekUsage.total, (int)(155f * density), (int)(110f * density), paint);
			paint.setColor(0xFF777777);
			canvas.drawText("MB", (int)(225f * density), (int)(110f * density), paint);
		}

		if (monthUsage != null) {
			// usage
			paint.setColor(0xFF777777);
			canvas.drawText(monthUsage.usage, (int)(288f * density), (int)(70f * density), paint);
			// total
			paint.setColor(0xFFB9F902);
			canvas.drawText(monthUsage.total, (int)(293f * density), (int)(110f * density), paint);
			paint.setColor(0xFF777777);
			canvas.drawText("MB", (int)(363f * density), (int)(110f * density), paint);
		}
		canvas.restore();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int mode = MeasureSpec.getMode(widthMeasureSpec);
		int size = MeasureSpec.getSize(widthMeasureSpec);
		float sx = 1;
		// An UNSPECIFIED width sets no limit, so the full icon size is asked for; a tighter limit
		// scales both sides alike, e.g. 200 for a 400 by 300 icon asks for 200 by 150 before
		// resolveSize applies the specs.
		if (mode != MeasureSpec.UNSPECIFIED && size < iconWidth) {
			sx = size / (float) iconWidth;
		}
		setMeasuredDimension(
				resolveSize((int) (iconWidth * sx), widthMeasureSpec),
				resolveSize((int) (iconHeight * sx), heightMeasureSpec));
	}

	class WifiUsage {

		String usage;

		String total;

	}

}
