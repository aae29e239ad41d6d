/*
 * Draws a labelled progress bar: a background drawable, the progress drawable revealed from the
 * left up to progressWidth pixels, and a centred label. Progress is a percentage of the progress
 * drawable's intrinsic width, and 0 or less shows no bar. When the view is narrower than the
 * background's intrinsic width, drawing and measuring scale everything by one factor, as WifiView
 * does.
 */
package com.ixvono.free.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.ixvono.free.R;

public class ZNetProgress extends View {

	/** Drawable图标 */

	private Drawable progressDrawable;

	private Drawable background;

	private Paint paint;

	private int bgWidth;

	private int bgHeight;

	/**
	 * Recomputed on each draw as 1 dp; the bar's top-left corner sits at this offset inside the
	 * background.
	 */
	private int clipX;

	private float density;

	private int progressWidth;

	private String label;

	private boolean highlighted;

	private final int margin = 12;

	private Context context;

	/**
	 * From a layout: an empty label and no progress until the setters give them.
	 */
	public ZNetProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.label = "";
		DrawableCache cache = DrawableCache.getInstance();
		this.background = cache.getDrawable(context,
				R.drawable.float_window_normal_bg);
		this.progressDrawable = cache.getDrawable(context,
				R.drawable.float_clip_green);
		density = context.getApplicationContext().getResources()
				.getDisplayMetrics().density;
		this.paint = new Paint();
		this.bgWidth = background.getIntrinsicWidth();
		this.bgHeight = background.getIntrinsicHeight();
	}

	public ZNetProgress(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The int progress is divided as an integer, so 1 percent of a 50 px drawable gives 0 px and
	 * 33 percent of 100 px gives 33.
	 */
	public ZNetProgress(Context context, String label, int progress) {
		super(context);
		this.context = context;
		this.label = label;
		DrawableCache cache = DrawableCache.getInstance();
		this.background = cache.getDrawable(context,
				R.drawable.float_window_normal_bg);
		this.progressDrawable = cache.getDrawable(context,
				R.drawable.float_clip_green);
		density = context.getApplicationContext().getResources()
				.getDisplayMetrics().density;
		this.paint = new Paint();
		this.bgWidth = background.getIntrinsicWidth();
		this.bgHeight = background.getIntrinsicHeight();
		if (progress > 0) {
			progressWidth = (progressDrawable.getIntrinsicWidth() * progress)
					/ 100;
		}else{
			progressWidth = 0;
		}
	}

	/**
	 * Same formula in float, truncated only after dividing: 12.7 percent of 120 px is 15.24,
	 * stored as 15.
	 */
	public void setProgress(float progress) {
		if (progress > 0) {
			progressWidth = (int) ((progressDrawable.getIntrinsicWidth() * progress) / 100);
		}else{
			progressWidth = 0;
		}
		invalidate();
	}
	
	/**
	 * Loads straight from resources rather than through DrawableCache; bgWidth and bgHeight still
	 * hold the first background's size, so the new one is drawn at that size.
	 */
	public void setBackgroundRes(int resId){
		background = context.getResources().getDrawable(resId);
		invalidate();
	}
	
	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
		invalidate();
	}
	
	/**
	 * progressWidth keeps its current pixel value until setProgress runs again.
	 */
	public void setProgressDrawableRes(int resId) {
		this.progressDrawable = context.getResources().getDrawable(resId);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float sx = 1;
		int width = getWidth();
		if (width < bgWidth) {
			sx = width / (float) bgWidth;
		}

		canvas.save();
		canvas.scale(sx, sx, 0, 0);
		background.setBounds(0, 0, bgWidth, bgHeight);
		background.draw(canvas);

		canvas.save();
		clipX = (int) (1f * density);
		int clipY = (int) (1f * density);
		// The clip cuts the full-size drawable to its left progressWidth pixels, so the bar
		// reveals the image rather than stretching it.
		canvas.clipRect(clipX, clipY, clipX + progressWidth, clipY
				+ progressDrawable.getIntrinsicHeight());
		progressDrawable.setBounds(clipX, clipY, clipX
				+ progressDrawable.getIntrinsicWidth(), clipY
				+ progressDrawable.getIntrinsicHeight());
		progressDrawable.draw(canvas);
		// Drops the clip before the label is drawn, while the outer scale stays in place.
		canvas.restore();

		paint.setTextSize(12f * density);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		if (highlighted) {
			paint.setColor(0xFFf2f2f2);
		} else {
			paint.setColor(0xFF6E6E6E);
		}
		// With centre alignment, x 38 dp is the label's midpoint and y 14 dp is its baseline.
		canvas.drawText(label, (int) (38f * density), (int) (14f * density),
				paint);
		canvas.restore();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int mode = MeasureSpec.getMode(widthMeasureSpec);
		int size = MeasureSpec.getSize(widthMeasureSpec);
		float sx = 1;
		if (mode != MeasureSpec.UNSPECIFIED && size < bgWidth) {
			sx = size / (float) bgWidth;
		}
		setMeasuredDimension(
				resolveSize((int) (bgWidth * sx), widthMeasureSpec),
				resolveSize((int) (bgHeight * sx), heightMeasureSpec));
	}
}
