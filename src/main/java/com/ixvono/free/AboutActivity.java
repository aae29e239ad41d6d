/*
 * Builds the about screen entirely in code: a full-size AboutView sits at the back of a
 * RelativeLayout, and a vertical column of text rows is placed over it at density-scaled offsets.
 * The app's language, read from DataUsageUtils, sets the width of the row labels and decides
 * whether an extra row of icons is shown. The link and feedback rows react to taps by opening a
 * web page or handing off to DataUsageUtils. onStart and onStop open and close an analytics
 * session in pairs, so each visible period of the activity forms one session.
 */
package com.ixvono.free;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvono.free.views.AboutView;
import com.flurry.android.FlurryAgent;

import unnamed.DataUsageUtils;

/**
 * The activity keeps no fields; every view is local to onCreate and is reachable only through the
 * content view tree.
 */
public class AboutActivity extends Activity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature has to be requested before setContentView at the end of onCreate,
		// because the platform rejects window feature requests once content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Logs this page with the analytics library; onStart logs the same event name each time
		// the activity becomes visible.
		FlurryAgent.logEvent("page_more_about");
		DisplayMetrics dm = getApplicationContext().getResources()
				.getDisplayMetrics();
		// Density turns dp values into pixels, and the int casts truncate: at density 1.5, the 20
		// dp left margin becomes 30 px and the 150 dp top margin becomes 225 px.
		final float scale = dm.density;

		RelativeLayout r = new RelativeLayout(this);

		AboutView mView = new AboutView(this);

		// AboutView is added before the text column, so the column is drawn on top of it.
		r.addView(mView, new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));

		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// The column starts 20 dp from the left and 150 dp from the top, so its first row sits
		// below the top band of AboutView.
		param.setMargins((int) (20 * scale), (int) (150 * scale), 0, 0);
		LinearLayout layout = new LinearLayout(this);
		// The rows below stack top to bottom in add order.
		layout.setOrientation(LinearLayout.VERTICAL);

		TextView versionTextView = new TextView(this);
		versionTextView.setTextColor(Color.BLACK);
		versionTextView.setText(getResources().getString(R.string.a_version));
		versionTextView.setTextSize(16);

		layout.addView(versionTextView, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		LinearLayout linkLayout = new LinearLayout(this);
		// The label and link sit on one line.
		linkLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		TextView linkTextView = new TextView(this);
		linkTextView.setTextColor(Color.BLACK);
		linkTextView.setTextSize(16);
		linkTextView.setText(getResources().getString(R.string.a_link));
		// The label width is fixed so the link text starts at the same x as the feedback text in
		// the next row, which uses the same widths. Only the exact strings "ZH" and "zh" give 50
		// dp; any other value gives 75 dp, for example 100 px versus 150 px at density 2.
		if (DataUsageUtils.getLanguage() != null && ("ZH".equals(DataUsageUtils.getLanguage()) || "zh".equals(DataUsageUtils.getLanguage()))) {
			linkTextView.setWidth((int) (50 * scale));
		} else {
			linkTextView.setWidth((int) (75 * scale));
		}
		linkLayout.addView(linkTextView, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		TextView linkTextView1 = new TextView(this);
		linkTextView1.setTextColor(Color.BLACK);
		linkTextView1
				.setText(Html.fromHtml("<u>" + getResources().getString(R.string.web_link)
						+ "</u>"));
		linkTextView1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no app able to handle the view intent, startActivity throws; the catch ends
				// the tap quietly and the screen stays open.
				try {
					String url = "http://www.app-site.example";
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);
				} catch (Exception e) {
				}
			}
		});
		linkTextView1.setTextSize(16);
		linkLayout.addView(linkTextView1, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		layout.addView(linkLayout, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		
		LinearLayout fankuiLayout = new LinearLayout(this);
		fankuiLayout.setOrientation(LinearLayout.HORIZONTAL);
		TextView feedbackLabel = new TextView(this);
		feedbackLabel.setTextColor(Color.BLACK);
		feedbackLabel.setTextSize(16);
		feedbackLabel.setText(getResources().getString(R.string.a_fankui));
		if (DataUsageUtils.getLanguage() != null && ("ZH".equals(DataUsageUtils.getLanguage()) || "zh".equals(DataUsageUtils.getLanguage()))) {
			feedbackLabel.setWidth((int) (50 * scale));
		}else {
			feedbackLabel.setWidth((int) (75 * scale));
		}
		fankuiLayout.addView(feedbackLabel, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		TextView feedbackTextView = new TextView(this);
		feedbackTextView.setTextColor(Color.BLACK);
		feedbackTextView.setTextSize(16);
		// The feedback text is underlined in the same way as the web link, so both rows look
		// alike.
		feedbackTextView.setText(Html.fromHtml("<u>"+getResources().getString(R.string.feedback_about_link)+"</u>"));
		feedbackTextView.setAutoLinkMask(Linkify.EMAIL_ADDRESSES);
		feedbackTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// Opening feedback is left to DataUsageUtils; any exception is printed and is
					// not passed on to the click handler.
					DataUsageUtils.openFeedbackUrl(AboutActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		fankuiLayout.addView(feedbackTextView
				,new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		layout.addView(fankuiLayout, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		// The icon row is added only under the same "ZH" or "zh" test, so other languages skip it,
		// and the UID row moves up.
		if (DataUsageUtils.getLanguage() != null && ("ZH".equals(DataUsageUtils.getLanguage()) || "zh".equals(DataUsageUtils.getLanguage()))) {
			//微博
			LinearLayout shareLayout = new LinearLayout(this);
			shareLayout.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams wblp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The label gets an 8 dp top margin and each icon gets 4 dp.
			wblp.setMargins(0, (int) (8 * scale), 0, 0);
			TextView wbLabel = new TextView(this);
			wbLabel.setTextColor(Color.BLACK);
			wbLabel.setTextSize(16);
			wbLabel.setText(getResources().getString(R.string.a_wb));
			// The 50 dp label matches the Chinese widths above, so the icons line up with the link
			// and feedback text.
			wbLabel.setWidth((int) (50 * scale));
			shareLayout.addView(wbLabel,wblp);
			LinearLayout.LayoutParams sinaLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			sinaLP.setMargins(0, (int)(4 * scale), 0, 0);
			ImageView sinaIcon = new ImageView(this);
			sinaIcon.setBackgroundResource(R.drawable.icon_t_sina);
			sinaIcon.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			shareLayout.addView(sinaIcon,sinaLP);
			LinearLayout.LayoutParams tencentLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			tencentLP.setMargins(0, (int)(4 * scale), 0, 0);
			ImageView tencentIcon = new ImageView(this);
			tencentIcon.setBackgroundResource(R.drawable.icon_t_tencent);
			tencentIcon.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			shareLayout.addView(tencentIcon,tencentLP);
			layout.addView(shareLayout, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
		
		// UID is read from the default preferences; if nothing is stored under that key, the row
		// shows the label followed by an empty string.
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AboutActivity.this);
		TextView uidTextView = new TextView(this);
		uidTextView.setTextColor(Color.BLACK);
		uidTextView.setTextSize(16);
		uidTextView.setText(getResources().getString(R.string.a_uid) + sharedPreferences.getString("UID", ""));
		layout.addView(
				uidTextView, new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		TextView qqqunTextView = new TextView(this);
		qqqunTextView.setTextColor(Color.BLACK);
		qqqunTextView.setTextSize(16);
		// The row joins two string resources, the label and the value, with no separator.
		qqqunTextView.setText(getResources().getString(R.string.a_qqqun) + getResources().getString(R.string.qqqunid));
		layout.addView(
				qqqunTextView, new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		TextView banquanTextView = new TextView(this);
		banquanTextView.setTextColor(Color.BLACK);
		banquanTextView.setTextSize(16);
		banquanTextView.setText(getResources().getString(R.string.a_banquan));
		layout.addView(
				banquanTextView, new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		TextView tezhengmaTextView = new TextView(this);
		tezhengmaTextView.setTextColor(Color.BLACK);
		tezhengmaTextView.setTextSize(16);
		// A fixed literal is appended to the label resource rather than being read from resources.
		tezhengmaTextView
				.setText(getResources().getString(R.string.a_tezhengma)
						+ "2047000");
		layout.addView(
				tezhengmaTextView, new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		TextView copyrightTextView = new TextView(this);
		copyrightTextView.setTextColor(Color.BLACK);
		copyrightTextView.setTextSize(16);
		copyrightTextView.setText("Copyright© 2009-2012 vendor.example");
		layout.addView(
				copyrightTextView, new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		TextView allRightTextView = new TextView(this);
		allRightTextView.setTextColor(Color.BLACK);
		allRightTextView.setTextSize(16);
		allRightTextView.setText("All Rights Reserved");
		layout.addView(
				allRightTextView, new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		// The column is placed with the margins from the earlier layout params and is added last,
		// so it sits above AboutView.
		r.addView(layout, param);
		setContentView(r);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// A new session starts on each onStart, and onStop ends it, so a return from the
		// background begins a new session.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

		FlurryAgent.logEvent("page_more_about");
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Ends the session started in onStart.
		FlurryAgent.onEndSession(this);
	}

}
