/*
 * Draws a two-row switch panel from a background drawable, with one status icon and one label per
 * row for the values in threeGState and wifiState, and scales the whole picture down when the view
 * is narrower than the background. Callers change the states through the setters, each of which
 * invalidates so onDraw repaints with the matching icon and label. onMeasure picks a scale from
 * the width spec, sizes the view to the scaled background and rescales hitRects from the unscaled
 * onRects so they line up with the scaled drawing. Touch handling goes to a LinkTouchListener
 * built with this view, and the click callback is held in listener.
 */
package com.ixvono.free.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.ixvono.free.R;

public class LinkView extends View {
	
	/**
	 * The two row areas after scaling by onMeasure; row 0 covers the 3G icon centred on 70 dp and
	 * row 1 the Wi-Fi icon centred on 130 dp. Unlike onRects it is package-visible.
	 */
	Rect[] hitRects;
	
	private Drawable linkBackground;
	
	private Drawable threeGOnIcon;
	private Drawable threeGOffIcon;
	private Drawable threeGAltIcon;
	
	private Drawable wifiOnIcon;
	private Drawable wifiOffIcon;
	private Drawable wifiAltIcon;
	/**
	 * State codes read by onDraw: 2 shows the on icon and on label, 1 the alt icon with the on
	 * label, and any other value, including the default 0, the off icon and off label.
	 */
	private int threeGState;
	private int wifiState;

	/**
	 * Intrinsic size of the background in pixels; it is the unscaled size of the whole drawing and
	 * the width the scale is computed against.
	 */
	private int linkWidth;
	private int linkHeight;
	
	private float density;
	
	/**
	 * Unscaled row areas in pixels; keeping this copy lets each onMeasure pass scale hitRects from
	 * scratch instead of compounding the previous scale.
	 */
	private Rect[] onRects;
	
	/**
	 * Assigned only in onMeasure: below 1 when the available width is below linkWidth, else 1.
	 */
	float scale = 1f;
	
	Paint paint = new Paint();
	ItemClickListener listener;
	
	/**
	 * Field initializers run before the constructor body, so this listener already exists when the
	 * constructor registers it.
	 */
	private OnTouchListener touchListener = new LinkTouchListener(this);

	public LinkView(Context context) {
		super(context);
		
		this.density = context.getApplicationContext().getResources().getDisplayMetrics().density;
		
		DrawableCache cache = DrawableCache.getInstance();
		linkBackground = cache.getDrawable(context, R.drawable.link_switch);
		
		linkWidth = linkBackground.getIntrinsicWidth();
		linkHeight = linkBackground.getIntrinsicHeight();
		
		this.threeGOnIcon = cache.getDrawable(context, R.drawable.notification_open);
		this.threeGAltIcon = cache.getDrawable(context, R.drawable.switch_un_close);
		this.threeGOffIcon = cache.getDrawable(context, R.drawable.notification_close);
		
		this.wifiOnIcon = cache.getDrawable(context, R.drawable.notification_open);
		this.wifiAltIcon = cache.getDrawable(context, R.drawable.switch_un_close);
		this.wifiOffIcon = cache.getDrawable(context, R.drawable.notification_close);
		
		
		onRects = new Rect[2];
		// Coordinates are dp multiplied by density; with density 2, row 0 spans 600 to 740 px
		// across and 100 to 180 px down.
		onRects[0] = new Rect((int)(300 * density), (int)(50 * density), (int)(370 * density), (int)(90 * density));
		onRects[1] = new Rect((int)(300 * density), (int)(110 * density), (int)(370 * density), (int)(150 * density));

		hitRects = new Rect[2];
		hitRects[0] = new Rect((int)(300 * density), (int)(50 * density), (int)(370 * density), (int)(90 * density));
		hitRects[1] = new Rect((int)(300 * density), (int)(110 * density), (int)(370 * density), (int)(150 * density));
		
		this.setOnTouchListener(touchListener);
	}
	
    public int getThreeGState() {
		return threeGState;
	}

	public void setThreeGState(int threeGState) {
		this.threeGState = threeGState;
		invalidate();
	}
	
	public void setListener(ItemClickListener listener) {
		this.listener = listener;
	}

	public int getWifiState() {
		return wifiState;
	}

	public void setWifiState(int wifiState) {
		this.wifiState = wifiState;
		 invalidate();
	}

	protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // The scale is recomputed from the laid-out width rather than read from the scale field; a
        // 600 px view over an 800 px background draws at 0.75, and a wider view never scales up.
        float scale = 1f;
        int viewW = this.getWidth();
        
        if(viewW < linkWidth) {
        	scale = (float)viewW / (float)linkWidth;
        }
        
        canvas.save();
        canvas.scale(scale, scale, 0, 0);
        
        linkBackground.setBounds(0, 0, linkWidth, linkHeight);
        linkBackground.draw(canvas);
        
        canvas.save();

        // x moves the icon left by its width and right by half its height from 350 dp, and y
        // centres it on 70 dp; with density 2 and a 60x40 icon, x = 700 - 60 + 20 = 660 and y =
        // 140 - 20 = 120. The halving is integer division done before the float math.
        int x = (int)(350 * density - threeGOnIcon.getIntrinsicWidth() + threeGOnIcon.getIntrinsicHeight() / 2);
        int y = (int)(70 * density - threeGOnIcon.getIntrinsicHeight() / 2);
        
        if (threeGState == 2) {
        	threeGOnIcon.setBounds(x, y, x + threeGOnIcon.getIntrinsicWidth(), y + threeGOnIcon.getIntrinsicHeight());
        	threeGOnIcon.draw(canvas);
        } else if(threeGState == 1) {
        	threeGAltIcon.setBounds(x, y, x+threeGAltIcon.getIntrinsicWidth(), y+threeGAltIcon.getIntrinsicHeight());
        	threeGAltIcon.draw(canvas);
        } else {
        	threeGOffIcon.setBounds(x, y, x+threeGOffIcon.getIntrinsicWidth(), y+threeGOffIcon.getIntrinsicHeight());
        	threeGOffIcon.draw(canvas);
        }
        
        canvas.restore();
        
        canvas.save();
        
        int x2 = (int)(350 * density - wifiOnIcon.getIntrinsicWidth() + wifiOnIcon.getIntrinsicHeight() / 2);
        int y2 = (int)(130 * density - wifiOnIcon.getIntrinsicHeight() / 2);
        
        if (wifiState == 2) {
        	wifiOnIcon.setBounds(x2, y2, x2+wifiOnIcon.getIntrinsicWidth(), y2+wifiOnIcon.getIntrinsicHeight());
        	wifiOnIcon.draw(canvas);
        } else if(wifiState == 1) {
        	wifiAltIcon.setBounds(x2, y2, x2+wifiAltIcon.getIntrinsicWidth(), y2+wifiAltIcon.getIntrinsicHeight());
        	wifiAltIcon.draw(canvas);
        } else {
        	wifiOffIcon.setBounds(x2, y2, x2+wifiOffIcon.getIntrinsicWidth(), y2+wifiOffIcon.getIntrinsicHeight());
        	wifiOffIcon.draw(canvas);
        }
        
        canvas.restore();
        
        // draw labels
        paint.setTextSize(20 * density);
        paint.setColor(0xffffffff);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.LEFT);
        
        canvas.drawText(getResources().getString(R.string.more_text15),
				(int) (50 * density),
				(int) (25 * density), paint);

        
        if (threeGState == 2) {
        	canvas.drawText(getResources().getString(R.string.set_threeg_on),
					(int) (25 * density),
					(int) (80 * density), paint);
        } else if (threeGState == 1) {
        	canvas.drawText(getResources().getString(R.string.set_threeg_on),
					(int) (25 * density),
					(int) (80 * density), paint);
        } else {
        	canvas.drawText(getResources().getString(R.string.set_threeg_off),
					(int) (25 * density),
					(int) (80 * density), paint);
        }
        
        if (wifiState == 2) {
        	canvas.drawText(getResources().getString(R.string.set_wifi_on),
					(int) (25 * density),
					(int) (135 * density), paint);
        } else if (wifiState == 1) {
        	canvas.drawText(getResources().getString(R.string.set_wifi_on),
					(int) (25 * density),
					(int) (135 * density), paint);
        } else {
        	canvas.drawText(getResources().getString(R.string.set_wifi_off),
					(int) (25 * density),
					(int) (135 * density), paint);
        }
        // Pairs with the save before scaling, returning the canvas to its state on entry.
        canvas.restore();
	}
	
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		scale = 1f;
		
		// Under UNSPECIFIED the width carries no limit, so the view keeps scale 1 and asks for the
		// full background size.
		if(widthMode !=  MeasureSpec.UNSPECIFIED) {
			if(widthSize < linkWidth) {
				scale = (float)widthSize / (float)linkWidth;
			}
		}
		
		for(int i=0; i<hitRects.length; ++i) {
			hitRects[i].left = (int)(onRects[i].left * scale);
			hitRects[i].right = (int)(onRects[i].right * scale);
			hitRects[i].top = (int)(onRects[i].top * scale);
			hitRects[i].bottom = (int)(onRects[i].bottom * scale);
		}

		// resolveSize returns the spec size under EXACTLY and the smaller of the two under
		// AT_MOST; AT_MOST 600 with an 800 px background gives scale 0.75 and width 600.
		int w = resolveSize((int)(linkWidth * scale), widthMeasureSpec);
		int h = resolveSize((int)(linkHeight * scale), heightMeasureSpec);
		setMeasuredDimension(w, h);
	}
}
