/*
 * Draws a settings panel for a time window: an on/off switch, two further toggle images, start and
 * end times, four resource labels and a header, all placed at dp positions on a fixed background.
 * The switch and both times change only through the save methods. Each of those updates the drawn
 * state, writes it to the caller's SharedPreferences with a blocking commit, and invalidates the
 * view. The two extra toggles are package-visible flags that nothing here persists. The panel
 * shrinks uniformly to a narrower parent, and onMeasure rescales four hit rectangles to match.
 */
package com.ixvono.free.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.ixvono.free.R;

import unnamed.DataUsageUtils;

public class PreferentialSetView extends View {

	/**
	 * Package-visible flags that choose the on or off image for the end-time row and the
	 * start-time row; this class never saves them.
	 */
	boolean thirdToggle;
	boolean secondToggle;
	private Drawable background;
	private Drawable switchOnImage;
	private Drawable switchOffImage;
	private Drawable optionOnImage;
	private Drawable optionOffImage;
	private Drawable thirdOnImage;
	private Drawable thirdOffImage;
	private int width;
	private int height;
	/**
	 * Written by onMeasure; onDraw computes its own local scale from getWidth and does not read
	 * this field.
	 */
	private float scale;
	/**
	 * Set only by the save methods; until they run the times are 0 and draw as 0:00, and enabled
	 * stays false, so the switch draws off.
	 */
	private int startHour;
	private int startMinute;
	private int endHour;
	private int endMinute;
	private boolean enabled;
	Rect rects[];
	/**
	 * Unscaled hit rectangles. Three rows at 50–90, 120–160 and 180–220 dp span 310–390 dp, beside
	 * the switch and toggle images drawn at x=330 dp. The fourth spans 20–390 dp at 240–285 dp,
	 * around the last label's baseline at 270 dp.
	 */
	private Rect baseRects[];
	private float density;
		
	private OnTouchListener touchListener = new PreferentialSetTouchListener(this);
	ItemClickListener listener;
	
	public void setListener(ItemClickListener listener){
		this.listener = listener;
	}
	
	public PreferentialSetView(Context context) {
		super(context);
		
		DrawableCache drawableLoader = DrawableCache.getInstance();
		
		this.density = context.getApplicationContext().getResources().getDisplayMetrics().density;
		
		this.background = drawableLoader.getDrawable(context, R.drawable.smscorrection_bg);
		this.switchOnImage = drawableLoader.getDrawable(context, R.drawable.notification_open);
		this.switchOffImage = drawableLoader.getDrawable(context, R.drawable.notification_close);
		// Both toggle rows use the same pair of resources: input_pressed when off and
		// input_repressed when on.
		this.optionOffImage = drawableLoader.getDrawable(context, R.drawable.input_pressed);
		this.optionOnImage = drawableLoader.getDrawable(context, R.drawable.input_repressed);
		this.thirdOffImage = drawableLoader.getDrawable(context, R.drawable.input_pressed);
		this.thirdOnImage = drawableLoader.getDrawable(context, R.drawable.input_repressed);
		
		this.width = background.getIntrinsicWidth();
		this.height = background.getIntrinsicHeight();
		
		this.baseRects = new Rect[4];
		this.rects = new Rect[4];
		
		baseRects[0] = new Rect((int)(310*density), (int)(50*density), (int)(390*density), (int)(90*density));
		baseRects[1] = new Rect((int)(310*density), (int)(120*density), (int)(390*density), (int)(160*density));
		baseRects[2] = new Rect((int)(310*density), (int)(180*density), (int)(390*density), (int)(220*density));
		baseRects[3] = new Rect((int)(20*density), (int)(240*density), (int)(390*density), (int)(285*density));
		
		rects[0] = new Rect((int)(310*density), (int)(50*density), (int)(390*density), (int)(90*density));
		rects[1] = new Rect((int)(310*density), (int)(120*density), (int)(390*density), (int)(160*density));
		rects[2] = new Rect((int)(310*density), (int)(180*density), (int)(390*density), (int)(220*density));
		rects[3] = new Rect((int)(20*density), (int)(240*density), (int)(390*density), (int)(285*density));
        
        setOnTouchListener(touchListener);	
	}

	/**
	 * The field is updated first so the next draw shows the new value. commit writes before
	 * returning, and invalidate then schedules the redraw.
	 */
	public void saveStartTime(int hour, int minute, SharedPreferences sharedPreferences) {
		this.startHour = hour;
		this.startMinute = minute;
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Hour and minute are stored under separate int keys, with no range check here.
		editor.putInt("preferential_start_time_hour", hour);
		editor.putInt("preferential_start_time_minute", minute);
		editor.commit();
		invalidate();
	}
	
	public void saveEnabled(boolean enabled, SharedPreferences sharedPreferences) {
		this.enabled = enabled;	
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("preferential_switch", this.enabled);
		editor.commit();
		invalidate();
	}
	
	public void saveEndTime(int hour, int minute, SharedPreferences sharedPreferences) {
		this.endHour = hour;
		this.endMinute = minute;
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("preferential_end_time_hour", this.endHour);
		editor.putInt("preferential_end_time_minute", this.endMinute);
		editor.commit();
		invalidate();
	}
	
	/**
	 * Returns the in-memory flag last set by saveEnabled, not a value read back from preferences.
	 */
	public boolean isPreferentialOn() {
		return enabled;
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		
		float scale = 1f;

		Paint paint = new Paint();
		
		// The same shrink-only rule as onMeasure, but based on the laid-out width: a 360 px view
		// over a 480 px background draws at 0.75.
		int pwidth = getWidth();
		if (pwidth < this.width) {
			scale = (float)pwidth/(float)this.width;
		}
		
		canvas.save();
		canvas.scale(scale, scale, 0 ,0);
		background.setBounds(0, 0, width, height);
		background.draw(canvas);
		
		canvas.save();
		if(enabled) {
			//顯示是否開啟偏好計算頁面
			switchOnImage.setBounds((int)(330*density), (int)(50*density), (int)(330*density+switchOnImage.getIntrinsicWidth()), (int)(50*density+switchOnImage.getIntrinsicHeight()));
			switchOnImage.draw(canvas);			
		}else
		{
			//顯示是否開啟偏好計算頁面
			switchOffImage.setBounds((int)(330*density), (int)(50*density), (int)(330*density+switchOffImage.getIntrinsicWidth()), (int)(50*density+switchOffImage.getIntrinsicHeight()));
			switchOffImage.draw(canvas);
		}
		canvas.restore();
		
		canvas.save();
		// The image sits at y=115 dp, beside the start time drawn at 138 dp; the third toggle sits
		// at 180 dp, beside the end time.
		if(secondToggle) {
			optionOnImage.setBounds((int)(330*density), (int)(115*density), (int)(330*density+optionOnImage.getIntrinsicWidth()), (int)(115*density+optionOnImage.getIntrinsicHeight()));
			optionOnImage.draw(canvas);			
		}else
		{
			optionOffImage.setBounds((int)(330*density), (int)(115*density), (int)(330*density+optionOffImage.getIntrinsicWidth()), (int)(115*density+optionOffImage.getIntrinsicHeight()));
			optionOffImage.draw(canvas);
		}
		canvas.restore();
		
		canvas.save();
		if(thirdToggle) {
			thirdOnImage.setBounds((int)(330*density), (int)(180*density), (int)(330*density+thirdOnImage.getIntrinsicWidth()), (int)(180*density+thirdOnImage.getIntrinsicHeight()));
			thirdOnImage.draw(canvas);
		}else {
			thirdOffImage.setBounds((int)(330*density), (int)(180*density), (int)(330*density+thirdOffImage.getIntrinsicWidth()), (int)(180*density+thirdOffImage.getIntrinsicHeight()));
			thirdOffImage.draw(canvas);
		}
        canvas.restore();
       
        paint.setTextSize(20*density);
		// Labels and both times are white while the switch is on and gray while it is off; the
		// header is reset to white below.
		if(enabled){
			paint.setColor(Color.WHITE);
		}else{
			paint.setColor(Color.GRAY);
		}
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(this.getResources().getString(R.string.preferentialsetview_text1), (int)(20*density), (int)(75*density), paint);
        canvas.drawText(this.getResources().getString(R.string.preferentialsetview_text2), (int)(20*density), (int)(136*density), paint);
        canvas.drawText(this.getResources().getString(R.string.preferentialsetview_text3), (int)(20*density), (int)(200*density), paint);
        canvas.drawText(this.getResources().getString(R.string.preferentialsetview_text4), (int)(20*density), (int)(270*density), paint);
       
        // Times are centred on x=365 dp, inside the 310–390 dp hit column.
        paint.setTextAlign(Paint.Align.CENTER);
		//顯示開始時間
		if(startMinute<10){
			canvas.drawText(String.valueOf(startHour)+":0"+String.valueOf(startMinute), (int)(365*density), (int)(138*density), paint);
		}else{
			canvas.drawText(String.valueOf(startHour)+":"+String.valueOf(startMinute), (int)(365*density), (int)(138*density), paint);
		}
		//顯示結束時間
		if(endMinute<10){
			canvas.drawText(String.valueOf(endHour)+":0"+endMinute, (int)(365*density), (int)(203*density), paint);
		}else{
			canvas.drawText(String.valueOf(endHour)+":"+endMinute, (int)(365*density), (int)(203*density), paint);
		}
		paint.setColor(Color.WHITE);
		paint.setTextSize(22*density);
		// Only "ZH" or "zh" places the header at x=85 dp; any other value, null included, places
		// it at 95 dp.
		if(DataUsageUtils.getLanguage() != null && ("ZH".equals(DataUsageUtils.getLanguage()) || "zh".equals(DataUsageUtils.getLanguage()))){
			canvas.drawText(this.getResources().getString(R.string.preferentialsetview_text5), (int)(85*density), (int)(27*density), paint);
		}else{
			canvas.drawText(this.getResources().getString(R.string.preferentialsetview_text5), (int)(95*density), (int)(27*density), paint);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        this.scale = 1.0f;
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int size = MeasureSpec.getSize(widthMeasureSpec);
        // The same shrink-only factor, stored in the field. Each pass rebuilds rects from
        // baseRects, so at 0.5 and density 1 the fourth rectangle's right edge of 390 becomes 195
        // every time, never 97.
        if (mode != MeasureSpec.UNSPECIFIED && size < this.width) {
        	this.scale = ((float)size)/this.width;
        }

        for (int i = 0; i< this.rects.length; i++)
        {
        	rects[i].left = (int)(baseRects[i].left * this.scale);
        	rects[i].right = (int)(baseRects[i].right * this.scale);
        	rects[i].top = (int)(baseRects[i].top * this.scale);
        	rects[i].bottom = (int)(baseRects[i].bottom * this.scale);
        }

        // The desired size is the background scaled by the width factor, then fitted to each spec
        // by resolveSize.
        setMeasuredDimension(
                resolveSize((int)(width*scale), widthMeasureSpec),
                resolveSize((int)(height*scale), heightMeasureSpec));
    }
}
