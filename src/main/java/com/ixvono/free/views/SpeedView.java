/*
 * Shows the speed test readings as text over a fixed background image. The setters store the
 * values and send an empty message to a SpeedRedrawHandler created with this view, instead of
 * calling invalidate themselves. formatSpeed turns bytes per second into the KB/s or MB/s text,
 * and SpeedTableView uses it as well. Drawing shrinks the background and all the text together to
 * a narrower width, by the same rule onMeasure uses.
 */
package com.ixvono.free.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;

import com.ixvono.free.R;

/**
 * Draws the speed test readout over the square_wifi background: the network type, the speed of the
 * last second and the average speed since the test started. Speeds are in bytes per second.
 */
public class SpeedView extends View {
	private Drawable background;
	private int backgroundWidth;
	private int backgroundHeight;
	private float density;

	private String networkType = "";
	private long lastSpeed;
	private long avgSpeed;

	private Paint paint = new Paint();

	private Handler handler = new SpeedRedrawHandler(this);

	public SpeedView(Context context) {
		super(context);

		density = context.getApplicationContext().getResources()
				.getDisplayMetrics().density;

		DrawableCache dCache = DrawableCache.getInstance();
		background = dCache.getDrawable(context, R.drawable.square_wifi);
		backgroundWidth = background.getIntrinsicWidth();
		backgroundHeight = background.getIntrinsicHeight();
	}

	/**
	 * Above 1048576 bytes per second the speed shows in MB/s, otherwise in KB/s: 1572864 gives
	 * "1.50 MB/s" and 524288 gives "512.00 KB/s".
	 */
	static String formatSpeed(long speed) {
		// The test is strictly greater, so exactly 1048576 still shows as 1024.00 KB/s. Dividing
		// by a double keeps the fraction that long division would drop, and String.format uses the
		// default locale, so the decimal mark may be a comma.
		if (speed > 1024 * 1024) {
			return String.format("%.2f", speed / (1024 * 1024.00)) + " MB/s";
		}
		return String.format("%.2f", speed / 1024.00) + " KB/s";
	}

	public void setNetworkType(String networkType) {
		this.networkType = networkType;
		// Message 0 carries no payload; the new value is already in its field when the message
		// arrives.
		handler.sendEmptyMessage(0);
	}

	public void setSpeed(long last, long avg) {
		this.lastSpeed = last;
		this.avgSpeed = avg;
		handler.sendEmptyMessage(0);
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

		// Layout in dp: the network type at baseline 27, the two captions at 70 and the two
		// readings at 105, in a left column starting at 20 and a right column starting at 210.
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setColor(0xFFFFFFFF);
		paint.setTextSize(20f * density);
		canvas.drawText(networkType, (int) (20 * density), (int) (27 * density),
				paint);

		paint.setTextSize(18f * density);
		paint.setColor(0xFF777777);
		canvas.drawText(getResources().getString(R.string.speedview_text1),
				(int) (20 * density), (int) (70 * density), paint);
		canvas.drawText(getResources().getString(R.string.average),
				(int) (210 * density), (int) (70 * density), paint);

		paint.setTextSize(22f * density);
		paint.setColor(0xFFB9F902);
		canvas.drawText(formatSpeed(lastSpeed), (int) (20 * density),
				(int) (105 * density), paint);
		canvas.drawText(formatSpeed(avgSpeed), (int) (210 * density),
				(int) (105 * density), paint);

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
