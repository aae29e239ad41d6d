/*
 * Shows a full-screen splash layout built in code, then hands control to LogoHandler through a
 * message posted one second after creation. The images it picks depend on whether DataUsageUtils
 * reports a Chinese language code. onStart and onStop open and close a FlurryAgent analytics
 * session.
 */
package com.ixvono.free;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import unnamed.DataUsageUtils;

public class LogoActivity extends Activity {
	Handler handler = new LogoHandler(this);

	final void buildLayout() {
		float density = this.getApplicationContext().getResources()
				.getDisplayMetrics().density;
		LinearLayout root = new LinearLayout(this);
		{
			root.setOrientation(LinearLayout.VERTICAL);
			root.setBackgroundResource(R.drawable.bg);

			ImageView logo = new ImageView(this);
			logo.setImageResource(R.drawable.logo_pan);
			LayoutParams lp1 = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp1.gravity = Gravity.CENTER;
			lp1.height = (int) (240 * density);
			lp1.width = (int) (400 * density * 2.857143f);
			root.addView(logo, lp1);
			ImageView versionImage = new ImageView(this);
			// Only "ZH" or "zh" selects the Chinese drawable. Any other code, or null, falls back
			// to the English one, and the maker image below uses the same test.
			if(DataUsageUtils.getLanguage() != null && ("ZH".equals(DataUsageUtils.getLanguage())||"zh".equals(DataUsageUtils.getLanguage()))){
				versionImage.setImageResource(R.drawable.logo_version);
			}else{
				versionImage.setImageResource(R.drawable.logo_version_en);
			}
			LayoutParams lp2 = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f);
			lp2.gravity = Gravity.CENTER;
			lp2.height = (int) (12 * density);
			lp2.width = (int) (400 * density * 0.5714286f);
			root.addView(versionImage, lp2);
			ImageView makerImage = new ImageView(this);
			if(DataUsageUtils.getLanguage() != null && ("ZH".equals(DataUsageUtils.getLanguage())||"zh".equals(DataUsageUtils.getLanguage()))){
				makerImage.setImageResource(R.drawable.walichupin);
			}else{
				makerImage.setImageResource(R.drawable.walichupin_en);
			}
			
			LayoutParams lp3 = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f);
			lp3.gravity = Gravity.CENTER;
			lp3.height = (int) (12 * density);
			lp3.width = (int) (140 * density * 0.5714286f);
			root.addView(makerImage, lp3);
			TextView copyRight = new TextView(this);
			copyRight.setText("Copyright©" + " 2009-2012" + " EXAMPLESOFT");
			copyRight.setTextColor(0xff7b7f71);
			copyRight.setTextSize(12);
			LayoutParams lp4 = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp4.gravity = Gravity.CENTER;
			lp4.weight = 1f;
			root.addView(copyRight, lp4);
		}
		this.setContentView(root, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	    // Must run before buildLayout, because a window feature can only be requested before
	    // setContentView adds content.
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		buildLayout();
		// Message 0 reaches LogoHandler after 1000 ms, and that handler decides what follows the
		// splash.
		handler.sendEmptyMessageDelayed(0, 1000);
		
	}
	

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.logEvent("page_loading");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

}
