/*
 * Plots speed samples as a line chart on a fixed background image. Callers add samples with
 * addPoint and reset with clear, and both invalidate. Every onDraw pass rescans all points for the
 * top of the y axis, so earlier points are redrawn lower when a faster sample arrives. onMeasure
 * and onDraw apply the same shrink-to-width rule, so the chart keeps the background's proportions.
 */
package com.ixvono.free.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.ixvono.free.R;

import java.util.ArrayList;

/**
 * Charts the speed test over the square_month background: one point per second (0 to 10 along the
 * x axis), joined by a line, with the y axis scaled to the highest speed so far.
 */
public class SpeedTableView extends View {
	private Drawable background;
	private int backgroundWidth;
	private int backgroundHeight;
	private float density;

	/**
	 * Each point holds the second in x and the speed in bytes per second in y.
	 */
	private ArrayList<Point> points = new ArrayList<Point>();

	private Paint paint = new Paint();

	/**
	 * Chart area in dp; the x axis spans 10 seconds.
	 */
	private static final int CHART_LEFT = 40;
	private static final int CHART_RIGHT = 380;
	private static final int CHART_TOP = 50;
	private static final int CHART_BOTTOM = 190;
	private static final int SECONDS = 10;

	public SpeedTableView(Context context) {
		super(context);

		density = context.getApplicationContext().getResources()
				.getDisplayMetrics().density;

		DrawableCache dCache = DrawableCache.getInstance();
		background = dCache.getDrawable(context, R.drawable.square_month);
		backgroundWidth = background.getIntrinsicWidth();
		backgroundHeight = background.getIntrinsicHeight();
	}

	public void clear() {
		points.clear();
		invalidate();
	}

	public void addPoint(int second, int bytesPerSec) {
		points.add(new Point(second, bytesPerSec));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The drawing only shrinks to fit a narrower view and never grows.
		float scale = 1.0f;
		int width = getWidth();
		if (width < backgroundWidth) {
			scale = (float) width / (float) backgroundWidth;
		}

		canvas.save();
		canvas.scale(scale, scale, 0, 0);

		background.setBounds(0, 0, backgroundWidth, backgroundHeight);
		background.draw(canvas);

		// The highest speed is the top of the y axis; with no speed yet it is 1 to avoid dividing
		// by zero.
		int max = 1;
		for (int i = 0; i < points.size(); i++) {
			if (points.get(i).y > max) {
				max = points.get(i).y;
			}
		}

		float left = CHART_LEFT * density;
		float right = CHART_RIGHT * density;
		float top = CHART_TOP * density;
		float bottom = CHART_BOTTOM * density;

		paint.setAntiAlias(true);
		paint.setStrokeWidth(1 * density);
		paint.setColor(0xFF777777);
		canvas.drawLine(left, top, left, bottom, paint);
		canvas.drawLine(left, bottom, right, bottom, paint);

		paint.setTextSize(16f * density);
		paint.setTextAlign(Paint.Align.LEFT);
		// The label at the top of the axis is formatSpeed of max; with no points it reads 0.00
		// KB/s, because max is 1.
		canvas.drawText(SpeedView.formatSpeed(max), (int) (20 * density),
				(int) (35 * density), paint);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText("0", left, (int) (210 * density), paint);
		canvas.drawText(SECONDS + "s", right, (int) (210 * density), paint);

		paint.setColor(0xFFB9F902);
		paint.setStrokeWidth(2 * density);
		float lastX = 0;
		float lastY = 0;
		for (int i = 0; i < points.size(); i++) {
			Point point = points.get(i);
			// At density 1, second 5 of 10 gives x = 40 + 340 * 5 / 10 = 210, and speed 1000 of
			// max 2000 gives y = 190 - 140 * 0.5 = 120. The float product comes before the
			// division, so fractions are kept.
			float x = left + (right - left) * point.x / SECONDS;
			float y = bottom - (bottom - top) * point.y / max;
			// The first point has no predecessor, so it gets only its dot.
			if (i > 0) {
				canvas.drawLine(lastX, lastY, x, y, paint);
			}
			canvas.drawCircle(x, y, 3 * density, paint);
			lastX = x;
			lastY = y;
		}

		canvas.restore();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);

		float scale = 1.0f;
		if (widthMode != MeasureSpec.UNSPECIFIED && widthSize < backgroundWidth) {
			scale = (float) widthSize / (float) backgroundWidth;
		}

		setMeasuredDimension(
				resolveSize((int) (backgroundWidth * scale), widthMeasureSpec),
				resolveSize((int) (backgroundHeight * scale), heightMeasureSpec));
	}
}
