/*
 * Draws a hint and two icons in a 40 dp strip. onMeasure places the icons from the offered width,
 * and onDraw uses those rectangles as their bounds. The icon setters call requestRedraw, which
 * posts to NetRemindRedrawHandler instead of invalidating directly.
 */
package com.ixvono.free.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;

import com.ixvono.free.R;

/**
 * Head of the firewall list: a hint on the left and the mobile and wifi icons over the two
 * columns of boxes. The icons show whether the firewall is on; setting one redraws through
 * NetRemindRedrawHandler.
 */
public class NetRemindView extends View {
	private float density;
	private Drawable gprsIcon;
	private Drawable wifiIcon;
	/**
	 * The fixed 40 dp strip height, used to centre the icons and as the height asked for.
	 */
	private int height;

	/**
	 * Index 0 is the mobile icon and 1 the wifi icon; onMeasure places them.
	 */
	Rect[] touchRects;
	ItemClickListener listener;
	/**
	 * Read by NetRemindTouchListener: in mode 1 a press on index 4 sets checked.
	 */
	int mode;
	boolean checked;

	private OnTouchListener touchListener = new NetRemindTouchListener(this);

	private Handler handler = new NetRemindRedrawHandler(this);

	public NetRemindView(Context context, Drawable gprsIcon, Drawable wifiIcon) {
		super(context);
		density = context.getApplicationContext().getResources()
				.getDisplayMetrics().density;
		this.gprsIcon = gprsIcon;
		this.wifiIcon = wifiIcon;

		height = (int) (40 * density);
		touchRects = new Rect[2];
		touchRects[0] = new Rect();
		touchRects[1] = new Rect();

		setOnTouchListener(touchListener);
	}

	public void requestRedraw() {
		// sendEmptyMessage queues message 0 on the handler's looper and returns at once; the
		// redraw waits until the handler processes it.
		handler.sendEmptyMessage(0);
	}

	public void setGprsIcon(Drawable gprsIcon) {
		this.gprsIcon = gprsIcon;
		requestRedraw();
	}

	public void setWifiIcon(Drawable wifiIcon) {
		this.wifiIcon = wifiIcon;
		requestRedraw();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Paint paint = new Paint();
		paint.setTextSize(16 * density);
		paint.setColor(0xffffffff);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(getResources().getString(R.string.wall_list_hint),
				(int) (10 * density), (int) (26 * density), paint);

		gprsIcon.setBounds(touchRects[0]);
		gprsIcon.draw(canvas);
		wifiIcon.setBounds(touchRects[1]);
		wifiIcon.draw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Centred over the two 60 dp columns at the right edge of each list row.
		int column = (int) (60 * density);
		// Both rectangles use the mobile icon's size, so a wifi icon of another size is stretched
		// or shrunk to fit it.
		int w = gprsIcon.getIntrinsicWidth();
		int h = gprsIcon.getIntrinsicHeight();
		// Example: width 720, density 2 (column 120) and a 48 px icon put the mobile icon at x 516
		// to 564, the wifi icon at 636 to 684, both at y 16 to 64 of the 80 px strip.
		touchRects[0].set(width - 2 * column + (column - w) / 2, (height - h) / 2,
				width - 2 * column + (column + w) / 2, (height + h) / 2);
		touchRects[1].set(width - column + (column - w) / 2, (height - h) / 2,
				width - column + (column + w) / 2, (height + h) / 2);
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}
}
