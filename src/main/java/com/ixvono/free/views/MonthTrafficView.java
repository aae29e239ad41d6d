/*
 * Draws a panel of three rows, labelled by the settraffic, adjustment and statement strings, over
 * a background drawable, each with a value and a cell icon that switches look while its selected
 * flag is set. The values come from setUsedBytes, setMonthBytes and setTrafficCount. A
 * MonthTrafficTouchListener sets and clears the shared selected flags by testing hitRects, calls
 * refresh, which queues a message on a MonthTrafficRedrawHandler, and reports a release inside the
 * pressed cell to listener. onMeasure scales the view and hitRects down when the width spec is
 * narrower than the background.
 */
package com.ixvono.free.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;

import com.ixvono.free.R;

import unnamed.DataUsageUtils;

public class MonthTrafficView extends View {

	float measureScale = 1f;
	float drawScale = 1f;

	/**
	 * Scratch values overwritten for each cell in onDraw with that cell's origin in dp: column 310
	 * and rows 50, 110 and 170.
	 */
	int columnX = 310;
	int rowY = 50;
	
	/**
	 * Unscaled cell areas; onMeasure rescales hitRects from them on every pass so the scale never
	 * compounds.
	 */
	private Rect[] cellRects;
	Rect[] hitRects;

	private Drawable borderIcon;
	private Drawable pressedIcon;
	private Drawable repressedIcon;

	private int iconWidth;
	private int iconHeight;
	private float density;

	private int trafficCount;

	private long usedBytes;
	private long monthBytes;

	private String usedText;
	private String monthText;

	/**
	 * One flag per cell, indexed like hitRects; the touch listener sets one on press and clears
	 * all on release or cancel, and onDraw reads them.
	 */
	boolean[] selected = new boolean[3];

	ItemClickListener listener;

	public MonthTrafficView(Context context) {
		super(context);

		DrawableCache cache = DrawableCache.getInstance();
		
		borderIcon = cache.getDrawable(context, R.drawable.square_month);
		
		pressedIcon = cache.getDrawable(context, R.drawable.input_pressed);
		repressedIcon = cache.getDrawable(context, R.drawable.input_repressed);

		iconWidth = borderIcon.getIntrinsicWidth();
		iconHeight = borderIcon.getIntrinsicHeight();

		// touchListener is set by a field initializer, which runs before this body, so it is not
		// null here.
		this.setOnTouchListener(touchListener);
		
		density = context.getApplicationContext().getResources().getDisplayMetrics().density;
		
		cellRects = new Rect[3];
		hitRects = new Rect[3];
		
		cellRects[0] = new Rect((int)(310 * density), (int)(50 * density), (int)(385 * density), (int)(90 * density));
		cellRects[1] = new Rect((int)(310 * density), (int)(110 * density), (int)(385 * density), (int)(150 * density));
		cellRects[2] = new Rect((int)(310 * density), (int)(170 * density), (int)(385 * density), (int)(210 * density));
		
		hitRects[0] = new Rect((int)(310 * density), (int)(50 * density), (int)(385 * density), (int)(90 * density));
		hitRects[1] = new Rect((int)(310 * density), (int)(110 * density), (int)(385 * density), (int)(150 * density));
		hitRects[2] = new Rect((int)(310 * density), (int)(170 * density), (int)(385 * density), (int)(210 * density));
	}

	public long getUsedBytes() {
		return usedBytes;
	}

	public void setTrafficCount(int trafficCount) {
		this.trafficCount = trafficCount;
	}

	public void setUsedBytes(long usedBytes) {
		this.usedBytes = usedBytes;
		this.usedText = String.format("%.0f", ((double) usedBytes / (double) 1048576));
	}
	
	public void setListener(ItemClickListener listener) {
		this.listener = listener;
	}

	public long getMonthBytes() {
		return monthBytes;
	}

	public void setMonthBytes(long monthBytes) {
		this.monthBytes = monthBytes;
		// Two decimals of MiB, so 1,572,864 bytes shows as 1.50.
		this.monthText = String.format("%.2f", ((double) monthBytes / (double) 1048576));
	}

	public int getTrafficCount() {
		return trafficCount;
	}
	
	private Handler handler = new MonthTrafficRedrawHandler(this);

	private OnTouchListener touchListener = new MonthTrafficTouchListener(this);

	/**
	 * The setters request no redraw; refresh only queues an empty message 0 on the handler built
	 * with this view.
	 */
	public void refresh() {
		handler.sendEmptyMessage(0);
	}

	protected void onDetachedFromWindow() {
		Resources resources = getResources();

		resources.getDrawable(R.drawable.square_month);

		super.onDetachedFromWindow();
	}

	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		float scale = 1f;

		int viewW = this.getWidth();

		// Narrower views draw scaled down; a 600 px view over an 800 px background draws at 0.75,
		// and a wider view stays at 1.
		if (viewW < iconWidth) {
			scale = (float) viewW / (float) iconWidth;
		}

		canvas.save();

		canvas.scale(scale, scale, 0, 0);

		// draw background

		borderIcon.setBounds(0, 0, iconWidth, iconHeight);
		borderIcon.draw(canvas);

		for (int i = 0; i < selected.length; i++) {

			if (i == 0) {
				columnX = 310;
				rowY = 50;
			} else if (i == 1) {
				columnX = 310;
				rowY = 110;
			} else {
				columnX = 310;
				rowY = 170;
			}
			// Selected cells draw repressedIcon and the rest pressedIcon, both sized by
			// pressedIcon's intrinsic size from the cell's dp origin.
			if (selected[i]) {
				// "pressed"
				canvas.save();

				repressedIcon.setBounds((int) ((columnX) * density),
						(int) (rowY * density),
						(int) (columnX * density + pressedIcon
								.getIntrinsicWidth()),
						(int) (rowY * density + pressedIcon
								.getIntrinsicHeight()));
				repressedIcon.draw(canvas);

				canvas.restore();

			} else {

				// "un_pressed"
				canvas.save();

				pressedIcon.setBounds((int) ((columnX) * density),
						(int) (rowY * density),
						(int) (columnX * density + pressedIcon
								.getIntrinsicWidth()),
						(int) (rowY * density + pressedIcon
								.getIntrinsicHeight()));
				pressedIcon.draw(canvas);

				canvas.restore();

			}
		}

		Paint paint = new Paint();
		paint.setTextSize(22 * density);
		paint.setAntiAlias(true);
		paint.setColor(0xffffffff);

		if (DataUsageUtils.getLanguage() != null && ("ZH".equals(DataUsageUtils.getLanguage()) || "zh".equals(DataUsageUtils.getLanguage()))) {
			canvas.drawText(getResources().getString(R.string.mt_title), (int) (40 * density), (int) (25 * density), paint);
		} else {
			canvas.drawText(getResources().getString(R.string.mt_title), (int) (40 * density), (int) (25 * density), paint);
		}
		
		paint.setTextSize(20 * density);

		canvas.drawText(getResources().getString(R.string.settraffic), (int) (20 * density), (int) (78 * density), paint);
		canvas.drawText(getResources().getString(R.string.adjustment), (int) (20 * density), (int) (138 * density), paint);
		canvas.drawText(getResources().getString(R.string.statement), (int) (20 * density), (int) (200 * density), paint);

		// Values are centred on 350 dp, near the middle of the 310 to 385 dp cells, and drawn in a
		// second colour.
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(0xffb7f902);
		canvas.drawText(usedText, (int) (350 * density), (int) (78 * density), paint);
		canvas.drawText(monthText, (int) (350 * density), (int) (138 * density), paint);
		canvas.drawText(String.valueOf(trafficCount), (int) (350 * density), (int) (200 * density), paint);
		canvas.restore();
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		measureScale = 1f;

		// Under UNSPECIFIED the width carries no limit, so measureScale stays 1 and the full
		// background size is requested.
		if (widthMode != MeasureSpec.UNSPECIFIED) {
			if (widthSize < iconWidth) {
				measureScale = (float) widthSize / (float) iconWidth;
			}
		}

		for(int i=0; i<hitRects.length; ++i) {
			hitRects[i].left = (int)(cellRects[i].left * measureScale);
			hitRects[i].right = (int)(cellRects[i].right * measureScale);
			hitRects[i].top = (int)(cellRects[i].top * measureScale);
			hitRects[i].bottom = (int)(cellRects[i].bottom * measureScale);
		}
		
		int w = resolveSize((int) (iconWidth * measureScale), widthMeasureSpec);
		int h = resolveSize((int) (iconHeight * measureScale), heightMeasureSpec);
		setMeasuredDimension(w, h);
	}
}
