/*
 * Paints a white page with the app icon and name. The icon's touch area is fixed once in the
 * constructor from the screen density and the icon's intrinsic size. onDraw reuses hitRects[0] as
 * the icon's bounds, so the drawn icon and its touch area always coincide. AboutTouchListener,
 * attached in the constructor, is left to read hitRects and listener.
 */
package com.ixvono.free.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.ixvono.free.R;

/**
 * The about screen's background: a light page, with the app icon and name in the top 150dp above
 * the column of text rows AboutActivity lays over it.
 */
public class AboutView extends View {

	/**
	 * Touch targets in view pixels. Index 0 is the icon.
	 */
	Rect[] hitRects;

	ItemClickListener listener;

	private Drawable iconImage;

	private float density;

	private Paint paint = new Paint();

	private OnTouchListener touchListener = new AboutTouchListener(this);

	public AboutView(Context context) {
		super(context);

		this.density = context.getApplicationContext().getResources().getDisplayMetrics().density;

		iconImage = DrawableCache.getInstance().getDrawable(context, R.drawable.icon);

		// The icon's left edge is 20dp, in line with the text rows, and it is centred vertically on
		// 75dp, the middle of the 150dp header.
		int left = (int) (20 * density);
		// Example at density 2 with a 72 px icon: left 40, top 150 - 36 = 114, so hitRects[0]
		// spans 40,114 to 112,186.
		int top = (int) (75 * density - iconImage.getIntrinsicHeight() / 2);

		hitRects = new Rect[1];
		hitRects[0] = new Rect(left, top, left + iconImage.getIntrinsicWidth(), top + iconImage.getIntrinsicHeight());

		this.setOnTouchListener(touchListener);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The text rows are black, so the page is light.
		canvas.drawColor(Color.WHITE);

		iconImage.setBounds(hitRects[0]);
		iconImage.draw(canvas);

		paint.setTextSize(24 * density);
		paint.setColor(Color.BLACK);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.LEFT);

		// The name starts 10dp right of the icon, its baseline 8dp below the header's middle.
		canvas.drawText(getResources().getString(R.string.maintitle),
				hitRects[0].right + (int) (10 * density),
				(int) (83 * density), paint);
	}

}
