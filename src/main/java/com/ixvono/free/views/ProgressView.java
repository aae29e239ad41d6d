/*
 * Draws a traffic dial: a background image, a plant icon, a small pointer rotated by pointerAngle
 * and a fixed main pointer, then labels and numbers placed at fixed dp offsets multiplied by
 * screen density. updateReadings turns byte counts into formatted strings and colors in a Readout
 * it creates lazily, and picks KB or MB units. onDraw reads those values, and draws only labels
 * while readout is null. setTargetPercent, setSecondTargetPercent and the window becoming visible
 * each start a ProgressAnimThread that is given this view. The whole drawing is scaled down
 * uniformly when the view is narrower than the background image.
 */
package com.ixvono.free.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;

import com.ixvono.free.R;

public class ProgressView extends View {
	private Drawable trafficImage;
	private Drawable pointerImage;
	private Drawable plantImage;
	private Drawable mainPointerImage;
	/**
	 * Intrinsic size of the traffic background, used as the reference size for measuring and for
	 * the drawing scale; every other position is in dp times density, measured from its top-left
	 * corner.
	 */
	private int imageWidth;
	private int imageHeight;

	// these are values in percent
	float targetPercent = 0.0f;
	float currentPercent = 0.0f;

	/**
	 * Capped at MAX_PERCENT by its setter and read through getSecondTargetPercent.
	 */
	float secondTargetPercent = 0.0f;

	// current pointer position, on the same percent scale
	float pointerAngle = 0.0f;

	/**
	 * Null until the first updateReadings call; until then onDraw skips every value and draws only
	 * labels and units, and the setStatus methods need it to be set.
	 */
	private Readout readout;

	/**
	 * Set by updateReadings from the day byte count and the threshold count: true only above 1
	 * MiB, which picks the MB label instead of KB.
	 */
	private boolean totalInMb = false;
	private boolean monthInMb = false;

	/**
	 * Percent digits drawn under the dial; updateReadings fills them from splitDigits and leaves
	 * unused places empty.
	 */
	private String onesDigit = "";
	private String tensDigit = "";
	private String hundredsDigit = "";

	/**
	 * MAX_PERCENT maps to MAX_SWEEP degrees: the pointer rotates pointerAngle / 105 * 210 degrees,
	 * so 52.5 gives 105 degrees.
	 */
	public static final float MAX_PERCENT = 105.0f;
	public static final float MAX_SWEEP = 210.0f;

	// for Thread and Handler
	Thread animationThread;
	Handler handler = new ProgressRedrawHandler(this);

	private Paint paint = new Paint();
	private float density;

	public float getSecondTargetPercent() {
		return secondTargetPercent;
	}

	public ProgressView(Context context) {
		super(context);

		paint.setAntiAlias(true);

		// density turns the dp constants used in onDraw into pixels, e.g. 273 dp becomes 546 px at
		// density 2.
		density = context.getApplicationContext().getResources()
				.getDisplayMetrics().density;

		// All images come from the shared DrawableCache; the plant starts green, and the
		// show*Plant methods swap it later.
		DrawableCache dCache = DrawableCache.getInstance();
		trafficImage = dCache.getDrawable(context, R.drawable.traffic);
		pointerImage = dCache.getDrawable(context, R.drawable.pointer_small);
		plantImage = dCache.getDrawable(context, R.drawable.plant_green);
		mainPointerImage = dCache.getDrawable(context, R.drawable.pointer_main);

		imageWidth = trafficImage.getIntrinsicWidth();
		imageHeight = trafficImage.getIntrinsicHeight();

		targetPercent = 0.0f;
		secondTargetPercent = 0.0f;
	}

	/*
	 * Moves float current "closer to" target by amount distance. Returns result
	 * float.
	 */
	final float moveTowards(float current, float target, float distance) {
		// Both tests run in order. Once the first one clamps current to target, the second test
		// fails, so the value never overshoots. Example: current 10, target 12, distance 5 gives
		// 15, clamped to 12; current 20, target 12, distance 5 gives 15.
		if (current < target) {
			current += distance;
			if (current > target) {
				current = target;
			}
		}

		if (current > target) {
			current -= distance;
			if (current < target) {
				current = target;
			}
		}

		return current;
	}

	private void startAnimation() {
		// A thread is started only while none is held, so repeated setter calls do not stack
		// threads.
		if (null == animationThread) {
			animationThread = new ProgressAnimThread(this);
			animationThread.start();
		}
	}

	/**
	 * Holds the formatted strings and colors written by updateReadings and read by onDraw.
	 */
	class Readout {
		String todayText;
		int todayColor;

		int statusColor;
		String monthText;

		String averageText;
		String billingDayText;
		String needText;
		String marginText;

		String totalText;
		String limitText;

		int unusedColor;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float scaleX = 1.0f;

		int width = this.getWidth();
		// Shrinks only; wider views draw at intrinsic size. Example: a 360 px width and a 480 px
		// image give 0.75, applied to both axes so the aspect ratio holds.
		if (width < imageWidth) {
			scaleX = ((float) width / (float) imageWidth);
		}

		// All later drawing, text included, happens under this scale, because only the inner saves
		// below are restored.
		canvas.save();
		canvas.scale(scaleX, scaleX, 0, 0);

		trafficImage.setBounds(0, 0, imageWidth, imageHeight);
		trafficImage.draw(canvas);

		// draw plant
		canvas.save();

		// The plant is drawn at its intrinsic size, 24 dp from the left and 5 dp from the top.
		int left = (int) (24 * density);
		int top = (int) (5 * density);
		int right = left + plantImage.getIntrinsicWidth();
		int bottom = top + plantImage.getIntrinsicHeight();
		plantImage.setBounds(left, top, right, bottom);

		plantImage.draw(canvas);
		canvas.restore();

		canvas.save();

		// Rotates about the dial hub at (273, 128) dp; a pointerAngle of 105 gives the full 210
		// degree sweep.
		canvas.rotate((pointerAngle / MAX_PERCENT) * MAX_SWEEP,
				(int) (273 * density), (int) (128 * density));

		// These bounds put the pointer's vertical center on the hub and its right edge half its
		// height past the hub, so at angle zero it points left from the hub. Height / 2 is integer
		// division.
		left = (int) (273 * density - pointerImage.getIntrinsicWidth() + pointerImage
				.getIntrinsicHeight() / 2);
		top = (int) (128 * density - pointerImage.getIntrinsicHeight() / 2);

		right = left + pointerImage.getIntrinsicWidth();
		bottom = top + pointerImage.getIntrinsicHeight();

		pointerImage.setBounds(left, top, right, bottom);
		pointerImage.draw(canvas);
		canvas.restore();

		// draw main pointer
		canvas.save();

		// The main pointer uses the same placement one dp higher, but it is drawn without
		// rotation, so it stays fixed.
		left = (int) (273 * density - mainPointerImage.getIntrinsicWidth() + mainPointerImage
				.getIntrinsicHeight() / 2);
		top = (int) (127 * density - mainPointerImage.getIntrinsicHeight() / 2);
		right = left + mainPointerImage.getIntrinsicWidth();
		bottom = top + mainPointerImage.getIntrinsicHeight();
		mainPointerImage.setBounds(left, top, right, bottom);
		mainPointerImage.draw(canvas);
		canvas.restore();

		// PAINT

		paint.setTextSize(density * 20.0f);
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.LEFT);

		// Text sizes are dp times density, so 20 gives 40 px at density 2.
		canvas.drawText(getResources().getString(R.string.progresstitle),
				(int) (55 * density), (int) (25 * density), paint);

		// Digit slots sit at x 222, 245 and 269 dp for hundreds, tens and ones; an empty string
		// draws nothing visible.
		if (onesDigit != null) {
			canvas.drawText(onesDigit, (int) (269 * density),
					(int) (189 * density), paint);
		}

		if (tensDigit != null)
			canvas.drawText(tensDigit, (int) (245 * density),
					(int) (189 * density), paint);

		if (hundredsDigit != null)
			canvas.drawText(hundredsDigit, (int) (222 * density),
					(int) (189 * density), paint);

		// third indicator (basically NOT in the big circle)

		paint.setColor(Color.WHITE);

		canvas.drawText(getResources().getString(R.string.today),
				(int) (40 * density), (int) (170 * density), paint);

		// The value is right-aligned to end at x 112 dp. The alignment is reset to LEFT before the
		// unit label, which then starts at 120 dp.
		if (readout != null) {
			paint.setColor(readout.todayColor);

			paint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(readout.todayText, (int) (112 * density),
					(int) (204 * density), paint);
		}
		// MB
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setColor(Color.WHITE);
		// The unit follows the scale that updateReadings chose for the today value.
		if (totalInMb) {
			canvas.drawText("MB", (int) (120 * density), (int) (204 * density),
					paint);
		} else
			canvas.drawText("KB", (int) (120 * density), (int) (204 * density),
					paint);
		// fourth indicator (first that is likely to be orange or red)

		paint.setColor(Color.WHITE);
		canvas.drawText(getResources().getString(R.string.thismonth),
				(int) (40 * density), (int) (76 * density), paint);

		if (readout != null) {
			paint.setColor(readout.statusColor);
			paint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(readout.monthText, (int) (112 * density),
					(int) (110 * density), paint);

		}
		// MB
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.LEFT);
		// monthInMb follows the scale of the threshold count formatted into monthText.
		if (monthInMb) {
			canvas.drawText("MB", (int) (120 * density), (int) (110 * density),
					paint);
		} else
			canvas.drawText("KB", (int) (120 * density), (int) (110 * density),
					paint);

		// bottom indicators (second row)
		int bottomIndicatorColor = 0xff777777;

		// The second row is smaller and grey. The average label is left-aligned at 22 dp; from
		// here on text is right-aligned, so each value and unit ends at its column's x.
		paint.setTextSize(18.0f * density);
		paint.setColor(bottomIndicatorColor);
		canvas.drawText(getResources().getString(R.string.averagedailytraffic),
				(int) (22 * density), (int) (266 * density), paint);

		if (readout != null) {
			paint.setColor(readout.statusColor);
			paint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(readout.averageText, (int) (92 * density),
					(int) (292 * density), paint);
		}
		paint.setColor(bottomIndicatorColor);
		canvas.drawText("MB", (int) (92 * density), (int) (318 * density),
				paint);

		// package margin
		paint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText(getResources().getString(R.string.packagemargin),
				(int) (194 * density), (int) (266 * density), paint);

		if (readout != null) {
			paint.setTextAlign(Paint.Align.RIGHT);
			paint.setColor(readout.statusColor);
			canvas.drawText(readout.marginText, (int) (192 * density),
					(int) (292 * density), paint);
		}

		paint.setColor(bottomIndicatorColor);
		canvas.drawText("MB", (int) (192 * density), (int) (318 * density),
				paint);

		// fifth indicator

		paint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText(getResources().getString(R.string.billingdate),
				(int) (290 * density), (int) (268 * density), paint);

		if (readout != null) {

			paint.setTextAlign(Paint.Align.RIGHT);
			paint.setColor(readout.statusColor);
			canvas.drawText(readout.billingDayText, (int) (287 * density),
					(int) (294 * density), paint);

		}

		paint.setColor(bottomIndicatorColor);
		canvas.drawText(getResources().getString(R.string.bdays_day),
				(int) (288 * density), (int) (320 * density), paint);

		// sixth indicator
		paint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText(getResources().getString(R.string.need),
				(int) (382 * density), (int) (266 * density), paint);

		if (readout != null) {

			paint.setTextAlign(Paint.Align.RIGHT);
			paint.setColor(readout.statusColor);
			canvas.drawText(readout.needText, (int) (380 * density),
					(int) (292 * density), paint);
		}
		paint.setColor(bottomIndicatorColor);
		canvas.drawText("MB", (int) (382 * density), (int) (318 * density),
				paint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Mirrors the onDraw scale, but it is taken from the measure spec rather than the final
		// width. Example: AT_MOST 360 with a 480 x 330 image gives 0.75 and a request of 360 x
		// 247, which resolveSize then fits to each spec.
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);

		float scaleX = 1.0f;

		// Under MeasureSpec.UNSPECIFIED the intrinsic size is requested.
		// Otherwise the width ratio is applied to both dimensions to keep the aspect ratio.
		if (widthMode != MeasureSpec.UNSPECIFIED && widthSize < imageWidth) {
			scaleX = (float) widthSize / (float) imageWidth;
		}

		setMeasuredDimension(
				resolveSize((int) (imageWidth * scaleX), widthMeasureSpec),
				resolveSize((int) (imageHeight * scaleX), heightMeasureSpec));
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);

		// Each time the window becomes visible, the pointer restarts from zero so the animation
		// sweeps up to its targets again.
		if (android.view.View.VISIBLE == visibility) {
			currentPercent = 0.0f;
			pointerAngle = 0;
			startAnimation();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	/**
	 * Rebuilds the readout from byte counts; readout is created once and reused. The dial digits
	 * are daysUseThreshold as a percent of packageThreshold.
	 */
	public void updateReadings(long totalInBytes, long packageInBytes,
			long dayInBytes, long packageThreshold, long daysUseThreshold,
			int excessDays) {

		if (null == readout) {
			readout = new Readout();
		}

		// A null result means zero usage and shows a single 0. A two-element result such as
		// {"4","5"} puts 4 in tens and 5 in ones.
		String[] strings = splitDigits(daysUseThreshold, packageThreshold);
		onesDigit = "";
		tensDigit = "";
		hundredsDigit = "";
		if (strings != null) {
			if (strings.length == 1) {
				this.onesDigit = strings[0];
			} else if (strings.length == 2) {
				this.onesDigit = strings[1];
				this.tensDigit = strings[0];
			} else if (strings.length == 3) {
				this.onesDigit = strings[2];
				this.tensDigit = strings[1];
				this.hundredsDigit = strings[0];
			}
		} else {
			this.onesDigit = "0";
		}

		// Total
		if (totalInBytes <= 0) {
			readout.totalText = "0.00";
		} else {
			// Divides by 1024 * 1024, so 3,145,728 bytes gives 3.00. String.format uses the
			// default locale, so the decimal separator follows it.
			readout.totalText = String.format("%.2f", totalInBytes
					/ (1024.0 * 1024.0));
		}

		readout.unusedColor = Color.WHITE;

		// Limit
		if (packageInBytes <= 0) {
			readout.limitText = "0.00";
		} else {

			readout.limitText = String.format("%.2f", packageInBytes
					/ (1024.0 * 1024.0));
		}

		// Today
		if (dayInBytes <= 0) {
			totalInMb = false;
			readout.todayText = "0.00";
		} else if (dayInBytes > 1024 * 1024) {
			totalInMb = true;
			readout.todayText = String.format("%.2f", dayInBytes
					/ (1024.0 * 1024.0));
		} else {
			totalInMb = false;
			readout.todayText = String.format("%.2f", dayInBytes / 1024.0);
		}

		double usedPercent;
		if (dayInBytes <= 0) {
			usedPercent = 0.0;
		} else {
			// Ratio of today's bytes to the total. With a zero total and positive day bytes, the
			// double division gives infinity, which falls to red.
			usedPercent = (double) dayInBytes / totalInBytes;
		}

		// These colors are the same values that setStatusGreen and setStatusYellow use. A ratio of
		// 0.8, e.g. 800 KB of 1000 KB, takes the second one.
		if (usedPercent <= 0.7) {
			readout.todayColor = 0xffb9f902;
		} else if ((usedPercent > 0.7) && (usedPercent <= 0.9)) {
			readout.todayColor = 0xfffedb07;
		} else {
			readout.todayColor = Color.RED;
		}

		// Package margin
		readout.marginText = String.format("%.2f", packageThreshold
				/ (1024.0 * 1024.0));

		// This Month
		if (daysUseThreshold <= 0) {
			monthInMb = false;
			readout.monthText = "0.00";
		}

		else if (daysUseThreshold > 1024 * 1024) {
			// Same KB/MB rule as the today value, applied to daysUseThreshold.
			monthInMb = true;
			readout.monthText = String.format("%.2f", daysUseThreshold
					/ (1024.0 * 1024.0));
		} else {
			monthInMb = false;
			readout.monthText = String.format("%.2f", daysUseThreshold / 1024.0);
		}

		// Excess Day
		readout.billingDayText = String.valueOf(excessDays);

		// Average
		if ((packageThreshold - daysUseThreshold) <= 0) {
			// The remaining bytes, packageThreshold minus daysUseThreshold, shown in MiB; a
			// non-positive remainder shows 0.0 with one decimal, unlike the other fields.
			readout.averageText = "0.0";
		} else {
			readout.averageText = String
					.format("%.2f", (packageThreshold - daysUseThreshold)
							/ (1024.0 * 1024.0));
		}

		// Need
		double need = excessDays * totalInBytes;
		// excessDays times totalInBytes is computed as a long and then widened to double; zero or
		// negative shows 0.00. Example: 3 days of 2 MiB gives 6.00.
		if (need <= 0.0) {
			readout.needText = "0.00";
		} else {
			readout.needText = String
					.format("%.2f", need / (1024.0 * 1024.0));
		}
	}

	/**
	 * Returns used / total as a percent capped at 105, split into one string per character, or
	 * null when used is zero; a total of 0 is treated as 1. Example: 450 of 1000 gives 45, so
	 * {"4","5"}; 2000 of 1000 gives 200, capped to 105, so {"1","0","5"}.
	 */
	public String[] splitDigits(long used, long total) {
		final int max = 105;
		String[] strings;
		if (used == 0) {
			strings = null;
		} else {
			if (total == 0) {
				total = 1;
			}
			// The multiplication and division stay in long; only the quotient is cast to int.
			int percentUsed = (int) (100 * used / total);
			String percent = ""
					+ ((percentUsed < max) ? percentUsed : max);
			int num = percent.length();
			// Capped values have at most three characters, so this branch needs a longer string,
			// such as a negative percent like -100.
			if (num > 3) {
				strings = new String[] { "9", "9", "9" };
			} else {
				strings = new String[num];
				if (num == 1) {
					strings[0] = percent;
				} else if (num == 2) {
					strings[0] = percent.substring(0, 1);
					strings[1] = percent.substring(1, 2);
				} else if (num == 3) {
					strings[0] = percent.substring(0, 1);
					strings[1] = percent.substring(1, 2);
					strings[2] = percent.substring(2, 3);
				}
			}
		}
		return strings;
	}

	public void setTargetPercent(float newTargetPercent) {
		// Only values above MAX_PERCENT are capped; lower values, negatives included, pass
		// unchanged.
		targetPercent = (newTargetPercent > MAX_PERCENT) ? MAX_PERCENT : newTargetPercent;

		startAnimation();
	}

	/**
	 * Swaps the plant image without calling invalidate, so the change appears on the next redraw.
	 */
	public void showGreenPlant() {
		DrawableCache dCache = DrawableCache.getInstance();
		Context context = getContext();
		plantImage = dCache.getDrawable(context, R.drawable.plant_green);
	}

	public void showYellowPlant() {
		DrawableCache dCache = DrawableCache.getInstance();
		Context context = getContext();
		plantImage = dCache.getDrawable(context, R.drawable.plant_yellow);
	}

	public void showRedPlant() {
		DrawableCache dCache = DrawableCache.getInstance();
		Context context = getContext();
		plantImage = dCache.getDrawable(context, R.drawable.plant_red);
	}

	/**
	 * Needs readout, which updateReadings creates; this setter does not call invalidate either.
	 */
	public void setStatusGreen() {
		readout.statusColor = 0xffb9f902;
	}

	public void setStatusYellow() {
		readout.statusColor = 0xfffedb07;
	}

	public void setStatusRed() {
		readout.statusColor = Color.RED;
	}

	public void setSecondTargetPercent(float newSecondTargetPercent) {
		// Same cap as setTargetPercent; it also starts the animation if no thread is held.
		secondTargetPercent = (newSecondTargetPercent > MAX_PERCENT) ? MAX_PERCENT
				: newSecondTargetPercent;

		startAnimation();
	}
}
