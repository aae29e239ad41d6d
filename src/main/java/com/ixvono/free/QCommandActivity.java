/*
 * Shows the SMS command settings screen, built from values that the location screen saved in
 * default SharedPreferences. It has a location row that reopens the location picker. Unless the
 * saved flag marks the area as unsuitable for commands, it also has rows for the query type,
 * command content and port, plus a send button. showTrafficInputDialog estimates today's data use
 * and lets the user edit it before CommandUsageClickListener handles the value. validateNumber
 * reports text that does not parse as a number. CommandHandler is given this activity so it can
 * act on it.
 */
package com.ixvono.free;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixvono.free.views.BaseTitleView;
import com.ixvono.free.views.ItemActionListener;
import com.ixvono.free.views.LocationView;
import com.flurry.android.FlurryAgent;

import unnamed.DataUsageUtils;

public class QCommandActivity extends NetBaseActivity implements ItemActionListener {

	Handler handler = new CommandHandler(this);
	SharedPreferences prefs;
	
	public void showTrafficInputDialog(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Net estimate in bytes: today's traffic plus the balance usage, minus the cycle traffic.
		// It can go negative, so it is clamped to zero next.
		long traffic = DataUsageUtils.getTodayTraffic(this) + DataUsageUtils.getBalanceUsage(this, prefs) - DataUsageUtils.getCycleTraffic(this, prefs);
		
		traffic = (traffic > 0) ? traffic : 0;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        EditText trafficEditText = new EditText(this);
        
        trafficEditText.setSingleLine(true);
        trafficEditText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        
        builder.setTitle(R.string.builder_title3);
        builder.setMessage(R.string.builder_title5);
        builder.setView(trafficEditText);
        
        //限制只输入6位数字（包括小数点）
        trafficEditText.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(6)});
        
        // Converts bytes to megabytes by dividing by 1<<20 (1048576); for example 3145728 bytes
        // becomes "3.00". Values up to 999.99 fit in the six-character filter set above.
        trafficEditText.setText(String.format("%.2f", ((double)traffic/(1<<20))));
        // Replaces the earlier capital-letters input type, so the keyboard offers digits and a
        // decimal point.
        trafficEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        
        // The listener is given the EditText so it can read whatever the user left in the field
        // when OK is pressed.
        builder.setPositiveButton(R.string.builder_ok3 , new CommandUsageClickListener (this, trafficEditText));
		builder.show();
	}
	
	@Override
	public void onItemAction(int id) {		
		// Id 1 comes from the location row created in setupLayout; the command rows are built with
		// -1 and do nothing when tapped.
		switch(id) {
		case 1:
			
			// Go back to location editing
			
			startActivity(new Intent(this, QLocationActivity.class));
			// Finishing here means the location screen replaces this one rather than stacking on
			// top of it.
			this.finish();
			break;
		case -1:
			break;
		}		
	}

	public void validateNumber(String string) {		
		try{
			// The text is parsed only to test it. A non-numeric string throws
			// NumberFormatException, and null throws NullPointerException; both are caught below
			// and lead to the error dialog.
			Double.valueOf(string).doubleValue();  
		} catch (Exception e) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getResources().getString(R.string.setting_text2))
			.setPositiveButton(R.string.dialog_ok, new CancelCommandClickListener(this))
			.show();
		}
	}
	
	@Override
	protected void setupLayout(boolean useScroll) {
		// Always passes false, whatever the caller asked for, so this screen's content is laid out
		// without the scrolling option.
		super.setupLayout(false);

		
		BaseTitleView atv = new BaseTitleView(this);
		RelativeLayout.LayoutParams trParams = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		titleLayout.addView(atv, trParams);
		atv.getTitleText().setText(R.string.command_text1);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		contentLp.setMargins(10, 10, 10, 10);
		LocationView rl = new LocationView(this, R.drawable.location_button_repressed, 
				getResources().getString(R.string.command_text2),
				prefs.getString("command_city", "")+"-"+prefs.getString("command_brand", ""), 1);
		
		rl.setListener(this);
		contentLayout.addView(rl, contentLp);
		
		// The flag defaults to false, so the command rows are shown when the location screen has
		// never set it.
		boolean isNotCommand = prefs.getBoolean("current_city_notcommand", false);
		
		//判断是否是不建议用指令的地区
		if(!isNotCommand){		
			contentLp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			contentLp.setMargins(10, 10, 10, 10);
			String queryTypeText;
			// Picks command_text4 when the stored command content equals the fixed code, otherwise
			// command_text5, including when nothing is stored.
			queryTypeText = "CXGSYL".equals(prefs.getString("CmdContent", ""))?getResources().getString(R.string.command_text4):getResources().getString(R.string.command_text5);
			rl = new LocationView(this, R.drawable.command_repressed, 
					getResources().getString(R.string.command_text3),
					queryTypeText, -1);
			contentLayout.addView(rl, contentLp);
			
			
			contentLp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			contentLp.setMargins(10, 10, 10, 10);
			rl = new LocationView(this, R.drawable.command_repressed, 
					getResources().getString(R.string.command_text6),
					prefs.getString("CmdContent", "CXGLL"), -1);
			contentLayout.addView(rl, contentLp);
			
			contentLp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			contentLp.setMargins(10, 10, 10, 10);
			rl = new LocationView(this, R.drawable.command_repressed, 
					getResources().getString(R.string.command_text7),
					prefs.getString("CmdPort", "10086"), -1);
			contentLayout.addView(rl, contentLp);
		}
		
		LinearLayout.LayoutParams buttonLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonLp.gravity = Gravity.CENTER_HORIZONTAL;
		buttonLp.setMargins(10, 25, 10, 0);
		final Button button= new Button(this);
		button.setBackgroundResource(R.drawable.sig_selector_button_l);
		button.setTextColor(0xff111802);
		button.setTextSize(16);
		button.setGravity(Gravity.CENTER);
		button.setText(getResources().getString(R.string.command_text8));
		// In a flagged area the button is still added but gets no listener, so tapping it does
		// nothing.
		if(!isNotCommand){
			button.setOnClickListener(new SendSmsClickListener(this));
		}
		contentLayout.addView(button, buttonLp);
	}
	


	@Override 
	public void onStart(){
		super.onStart();
		// The analytics session opened here is closed in onStop, and the page event is logged on
		// every start.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.logEvent("page_edit_smssend");
	}
	@Override
	public void onStop(){
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
