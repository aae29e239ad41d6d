/*
 * Draws a one-line status prompt: a background image, a colored light for the current Level and a
 * message in a matching color, scaled down uniformly when the view is narrower than the
 * background. setLevel and setMessage update the state and invalidate so that onDraw repaints. A
 * new view starts at INFO with an empty message.
 */
package com.ixvono.free.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.ixvono.free.R;

public class PromptView extends View {
	private Drawable backgroundImage;
	private int imageWidth;
	private int imageHeight;

	private Level level;

	private Drawable levelImage;
	private String message;

	private Paint paint = new Paint();
	private float density;

	public static enum Level {
		INFO, WARNING, DANGER
	}

	public PromptView(Context context) {
		super(context);

		DrawableCache dCache = DrawableCache.getInstance();
		backgroundImage = dCache.getDrawable(context, R.drawable.prompt);
		imageWidth = backgroundImage.getIntrinsicWidth();
		imageHeight = backgroundImage.getIntrinsicHeight();

		level = Level.INFO;
		levelImage = dCache.getDrawable(context, R.drawable.light_green);
		message = "";

		density = context.getApplicationContext().getResources()
				.getDisplayMetrics().density;
	}

	/**
	 * Any level other than INFO or WARNING, null included, takes the red light, which matches the
	 * else branch of the text color in onDraw.
	 */
	public void setLevel(Level level) {
		this.level = level;

		DrawableCache dCache = DrawableCache.getInstance();
		if (Level.INFO == level) {
			levelImage = dCache.getDrawable(getContext(),
					R.drawable.light_green);
		} else if (Level.WARNING == level) {
			levelImage = dCache
					.getDrawable(getContext(), R.drawable.light_yellow);
		} else {
			levelImage = dCache.getDrawable(getContext(), R.drawable.light_red);
		}
		invalidate();
	}

	public void setMessage(String message) {
		this.message = message;
		invalidate();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float scaleX = 1.0f;

		int width = getWidth();
		if (width < imageWidth) {
			scaleX = (float) width / (float) imageWidth;
		}

		int top;
		int left;
		int right;
		int bottom;

		canvas.save();

		// prompt background
		canvas.scale(scaleX, scaleX, 0, 0);
		backgroundImage.setBounds(0, 0, imageWidth, imageHeight);
		backgroundImage.draw(canvas);

		// level image
		left = (int) (2 * density);
		top = (int) (3 * density);

		right = left + levelImage.getIntrinsicWidth();
		bottom = top + levelImage.getIntrinsicHeight();

		levelImage.setBounds(left, top, right, bottom);

		levelImage.draw(canvas);

		// message
		paint.setAntiAlias(true);
		paint.setTextSize(18.0f * density);

		if (level == Level.INFO) {
			paint.setColor(Color.WHITE);
		} else if (level == Level.WARNING) {
			paint.setColor(0xfffedb07);
		} else {
			paint.setColor(Color.RED);
		}

		// The message is drawn as one unwrapped line with its baseline 22 dp from the top.
		canvas.drawText(message, (int) (30 * density), (int) (22 * density),
				paint);
		canvas.restore();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Same rule as onDraw, but taken from the measure spec: a width below the image's width
		// scales both dimensions by the same factor.
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);

		float scaleX = 1.0f;

		// Under MeasureSpec.UNSPECIFIED the intrinsic size is requested.
		if (widthMode != MeasureSpec.UNSPECIFIED && widthSize < imageWidth) {
			scaleX = (float) widthSize / (float) imageWidth;
		}

		setMeasuredDimension(
				resolveSize((int) (imageWidth * scaleX), widthMeasureSpec),
				resolveSize((int) (imageHeight * scaleX), heightMeasureSpec));
	}

}
