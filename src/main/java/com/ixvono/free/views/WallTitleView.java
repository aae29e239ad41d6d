/*
 * Draws the firewall screen's title bar as one custom view that is 50 dp high and as wide as it is
 * offered. onMeasure computes where the switch image goes in hitRects[0], and onDraw draws the
 * image chosen by mode into that same rectangle, so the drawn switch and its tap area always
 * match. Once setChecked has run, mode never returns to the waiting state 1, because nothing in
 * this class sets it back.
 */
package com.ixvono.free.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.ixvono.free.R;

/**
 * Title bar of the firewall screen: the title on the left and the firewall switch on the right.
 * Mode 1 waits for the rules to load (the switch is greyed and taps are not reported), mode 2
 * shows the firewall off and mode 3 on.
 */
public class WallTitleView extends View {
	private float density;
	private Drawable onIcon;
	private Drawable offIcon;
	private Drawable waitIcon;
	private int height;

	/**
	 * Index 0 is the switch; onMeasure places it at the right edge.
	 */
	Rect[] hitRects;
	ItemClickListener listener;
	/**
	 * Package-private, so same-package code such as the touch listener can read it; it starts at
	 * 1, the waiting state.
	 */
	int mode = 1;

	private OnTouchListener touchListener = new WallTitleTouchListener(this);

	public WallTitleView(Context context) {
		super(context);
		density = context.getApplicationContext().getResources()
				.getDisplayMetrics().density;

		DrawableCache cache = DrawableCache.getInstance();
		onIcon = cache.getDrawable(context, R.drawable.notification_open);
		offIcon = cache.getDrawable(context, R.drawable.notification_close);
		// Only onIcon's size is used for placement, so all three images are expected to have the
		// same size.
		waitIcon = cache.getDrawable(context, R.drawable.switch_un_close);

		height = (int) (50 * density);
		hitRects = new Rect[1];
		hitRects[0] = new Rect();

		setOnTouchListener(touchListener);
	}

	public void setListener(ItemClickListener listener) {
		this.listener = listener;
	}

	public void setChecked(boolean checked) {
		mode = checked ? 3 : 2;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Paint paint = new Paint();
		paint.setTextSize(20 * density);
		paint.setColor(0xffffffff);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(getResources().getString(R.string.menu_text3),
				(int) (10 * density), (int) (32 * density), paint);

		Drawable icon;
		if (mode == 3) {
			icon = onIcon;
		} else if (mode == 2) {
			icon = offIcon;
		} else {
			icon = waitIcon;
		}
		icon.setBounds(hitRects[0]);
		icon.draw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The switch keeps its image size, 10 dp from the right edge and centred vertically.
		int iconWidth = onIcon.getIntrinsicWidth();
		int iconHeight = onIcon.getIntrinsicHeight();
		// At density 2 with a width of 720 and a 100 by 60 icon, height is 100, so the rectangle
		// is (600,20)-(700,80).
		hitRects[0].set(width - (int) (10 * density) - iconWidth,
				(height - iconHeight) / 2, width - (int) (10 * density),
				(height + iconHeight) / 2);
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}
}
