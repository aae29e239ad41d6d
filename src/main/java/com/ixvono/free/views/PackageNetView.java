/*
 * Draws one fixed-layout row showing an app's network usage: a normal or pressed background, an
 * optional blacklist badge, down and up arrow icons, the app title, received and sent amounts, a
 * fixed label and a usage total. Every position is a dp value scaled by the display density and
 * measured against the background's intrinsic size. onMeasure and onDraw both shrink the row
 * uniformly when the parent offers less width, and onMeasure also rescales the single hit
 * rectangle in rects. The pressed flag is only read here, by onDraw, to choose the background.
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

import unnamed.DataUsageUtils;

public class PackageNetView extends View
{
	private Drawable background;
	private Drawable pressedBackground;
	private Drawable upIcon;
	private Drawable downIcon;
	private Drawable blacklistBadge;
	private String title;
	private Paint paint = new Paint();
	private boolean blacklisted;
	/**
	 * Intrinsic size of the normal background in pixels; it is the unscaled size of the whole row
	 * and the reference for every scale factor.
	 */
	private int width;
	private int height;
	private String rightText = "";
	private String leftText = "";
	private String bottomText = "";
	
	private float density;
	/**
	 * Unscaled hit rectangle, 5–400 dp across and 0–80 dp down. onMeasure rebuilds rects from it
	 * on each pass, so scaling never compounds.
	 */
	private Rect[] baseRects;
	Rect[] rects;
	boolean pressed = false;
	
	private OnTouchListener touchListener = new PackageTouchListener(this);
	
	private Handler handler = new PackageNetRedrawHandler(this);
	
	ItemClickListener listener;
	public void requestRedraw(){
		handler.sendEmptyMessage(0);
	}
	public void setListener(ItemClickListener listener){
		this.listener = listener;
	}
	public PackageNetView(Context context, String title, String left,
			String right, String bottom, int uid, boolean blacklisted)
	{
		super(context);
		this.title = title;
		this.leftText = left;
		this.rightText = right;
		this.bottomText = bottom;
		this.blacklisted = blacklisted;
		DrawableCache drawableLoader = DrawableCache.getInstance();
		background = drawableLoader.getDrawable(context, R.drawable.package_bg);
		pressedBackground = drawableLoader.getDrawable(context, R.drawable.package_item_pressed_bg);
		this.upIcon = drawableLoader.getDrawable(context, R.drawable.up);
		this.downIcon = drawableLoader.getDrawable(context, R.drawable.down);
		// Only a language of "ZH" or "zh" selects the package_blacklist_bg badge; any other value,
		// null included, falls back to package_blacklist_bg_e.
		if(DataUsageUtils.getLanguage() != null && ("ZH".equals(DataUsageUtils.getLanguage()) || "zh".equals(DataUsageUtils.getLanguage()))){
			this.blacklistBadge = drawableLoader.getDrawable(context, R.drawable.package_blacklist_bg);
		}else{
			this.blacklistBadge = drawableLoader.getDrawable(context, R.drawable.package_blacklist_bg_e);
		}
	
		width = background.getIntrinsicWidth();
		height = background.getIntrinsicHeight();
		
		setOnTouchListener(touchListener);
		
		this.density = context.getApplicationContext().getResources().getDisplayMetrics().density;
        
        baseRects = new Rect[1];
        rects = new Rect[1];

        baseRects[0] = new Rect((int)(5*density), (int)(0*density), (int)(400*density), (int)(80*density));


        rects[0] = new Rect((int)(5*density), (int)(0*density), (int)(400*density), (int)(80*density));

        
        setOnTouchListener(touchListener);
		
	}
	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		
		float scalex = 1f;
		float scaley = 1f;
		float scale = 1f;
		
		int pwidth = getWidth();
		// Scale only shrinks: a view wider than the background draws at 1:1. scaley stays 1, so
		// scale equals scalex; a 360 px view over a 480 px background gives 0.75.
		if (pwidth < width) {
			scalex = (float)pwidth/(float)width;
		}
		
		canvas.save();
		scale = Math.min(scalex, scaley);
		canvas.scale(scale, scale, 0 ,0);

		// Bounds are set in unscaled coordinates just before each draw, and the canvas scale then
		// shrinks every drawable together.
		if(!pressed){
			background.setBounds(0, 0, width, height);
			background.draw(canvas);
		}else{
			pressedBackground.setBounds(0, 0, width, height);
			pressedBackground.draw(canvas);
		}
		if(this.blacklisted){
			canvas.save();
     		//黑名單標誌的位置
			this.blacklistBadge.setBounds((int) (220 * density),(int) (2 * density), (int) (220 * density + blacklistBadge.getIntrinsicWidth()), (int) (2 * density + blacklistBadge.getIntrinsicHeight()));
			blacklistBadge.draw(canvas);
			canvas.restore();
		}
		canvas.save();
		downIcon.setBounds((int)(70*density),(int)(50*density), (int)(86*density), (int)(66*density));
		downIcon.draw(canvas);
		canvas.restore();
		canvas.save();
		upIcon.setBounds((int)(170*density),(int)(50*density), (int)(186*density), (int)(66*density));
		upIcon.draw(canvas);
		canvas.restore();
		
		paint.setAntiAlias(true);
		paint.setTextSize(22*density);
		paint.setColor(0xffb4b4b4);
		paint.setTextAlign(Paint.Align.LEFT);
		//顯示軟件名
		if(title != null){
			// The title is cut when wider than the 190 dp between x=70 and 260 dp. The character
			// count is that span divided by one full-width glyph's width, minus one for the
			// ellipsis: at density 1, if the glyph measures 22 px, 190/22 gives 8, so 7 characters
			// plus "..." remain.
			float wordwith = paint.measureText("口");
			float ttlen = paint.measureText(title);
			if(ttlen > ((int) (260*density))-((int) (70*density))){
				int numWord = (int) ((((int) (260*density))-((int) (70*density)))/wordwith);
				String str = title.substring(0,numWord-1)+"...";
				canvas.drawText(str, (int) (70*density), (int) (30*density), paint);
			}else{
				canvas.drawText(title, (int) (70*density), (int) (30*density), paint);
			}
		}
		paint.setTextSize(14*density);
		//顯示收流量用量
		if(leftText != null){
			canvas.drawText(leftText, (int) (90*density), (int) (64*density), paint);
		}
		//顯示發流量用量
		if(rightText != null){
			canvas.drawText(rightText, (int) (190*density), (int) (64*density), paint);
		}
		paint.setTextSize(22*density);
		// Fixed resource label in the right column, at the title's size and baseline.
		canvas.drawText(this.getResources().getString(R.string.package_app_text1), (int) (320*density), (int) (30*density), paint);
		paint.setTextSize(17*density);
		//顯示使用量
		if(bottomText != null){
			canvas.drawText(bottomText, (int) (320*density), (int) (64*density), paint);
		}
		canvas.restore();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The row scales down only when the spec is not UNSPECIFIED and offers less than the
        // intrinsic width; at density 1, a 360 px limit against a 480 px background gives 0.75, so
        // the hit rectangle's right edge of 400 becomes 300.
        float scale = 1.0f;
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int size = MeasureSpec.getSize(widthMeasureSpec);
        if (mode != MeasureSpec.UNSPECIFIED && size < width) {
        	scale = ((float)size)/width;
        }

        for (int i = 0; i< rects.length; i++)
        {
        	rects[i].left = (int)(baseRects[i].left * scale);
        	rects[i].right = (int)(baseRects[i].right * scale);
        	rects[i].top = (int)(baseRects[i].top * scale);
        	rects[i].bottom = (int)(baseRects[i].bottom * scale);
        }

        // resolveSize keeps the scaled size under an AT_MOST limit and uses the spec size under
        // EXACTLY; height is scaled by the width factor.
        setMeasuredDimension(
                resolveSize((int)(width*scale), widthMeasureSpec),
                resolveSize((int)(height*scale), heightMeasureSpec));
    }

}
