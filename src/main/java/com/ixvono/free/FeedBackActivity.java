/*
 * Builds a feedback form: setupLayout adds a title and background, then buildForm appends the
 * form's views. These are labels, a message box prefilled with device and network interface
 * details, a single-line contact field, and a submit button whose FeedbackSubmitListener receives
 * this activity. The two input fields are set in buildForm and cleared in onDestroy. A Flurry
 * session opens in onStart and closes in onStop, and a page event is logged on each start.
 */
package com.ixvono.free;

import android.graphics.Color;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvono.free.core.ApnHelper;
import com.ixvono.free.views.BaseTitleView;
import com.flurry.android.FlurryAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class FeedBackActivity extends NetBaseActivity {
    EditText messageInput;
    EditText contactInput;

    /**
     * Views are appended to contentLayout, so their order on screen follows these addView calls.
     * p1 spaces the labels, p2 the inputs (with a smaller 2 dp top gap) and p3 the button.
     */
    public void buildForm() {
        LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        p1.setMargins(dpToPx(10), dpToPx(10), dpToPx(10), 0);
        LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        p2.setMargins(dpToPx(10), dpToPx(2), dpToPx(10), 0);
        LinearLayout.LayoutParams p3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        p3.setMargins(dpToPx(10), dpToPx(10), dpToPx(10), 0);
        TextView label1 = new TextView(this);
        label1.setText(R.string.feedbacktext1);
        label1.setTextSize(12);
        label1.setTextColor(Color.WHITE);
        contentLayout.addView(label1, p1);
        TextView label2 = new TextView(this);
        label2.setText(R.string.feedbacktext2);
        label2.setTextSize(16);
        label2.setTextColor(0xff95c70d);
        contentLayout.addView(label2, p1);
        messageInput = new EditText(this);
        // Device model, ROM and network interface stats are appended to help diagnose problems
        messageInput.setText("\n\n\n\n\n\n\n==========================\n以下信息是手机的网卡信息,有助于我们诊断问题,请保留:" + "\n机型:" + ApnHelper.getDeviceInfo() + " \nROM:" + ApnHelper.getBuildDisplayId() + " \n网卡信息: \n" + getNetworkInfo());
        // The fixed 140 dp height and the limit of four lines mean only part of the long prefilled
        // text is visible at once.
        messageInput.setHeight(dpToPx(140));
        messageInput.setMaxHeight(dpToPx(140));
        messageInput.setMaxLines(4);
        messageInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        contentLayout.addView(messageInput, p2);
        TextView label3 = new TextView(this);
        label3.setText(R.string.Contact);
        label3.setTextSize(16);
        label3.setTextColor(0xff95c70d);
        contentLayout.addView(label3, p1);
        contactInput = new EditText(this);
        contactInput.setSingleLine(true);
        contentLayout.addView(contactInput, p2);
        Button submit = new Button(this);
        submit.setText(R.string.feedbacksend);
        // The button width is fixed at 120 dp, replacing the WRAP_CONTENT width that p3 was
        // created with.
        p3.width = dpToPx(120);
        contentLayout.addView(submit, p3);
        submit.setOnClickListener(new FeedbackSubmitListener(this));
    }

    @Override
    protected void setupLayout(boolean useScroll) {
        // The useScroll argument is ignored; the base layout is always built with false.
        super.setupLayout(false);
        BaseTitleView title = new BaseTitleView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleLayout.addView(title, params);
        title.getTitleText().setText(R.string.feedback);
        contentLayout.setBackgroundResource(R.drawable.bg);
        buildForm();
    }

    public String getNetworkInfo() {
        // Linux exposes per-interface byte and packet counters as a text table in
        // /proc/self/net/dev.
        File file = new File("/proc/self/net/dev");
        StringBuffer str = new StringBuffer();
        try {
            if (file.exists()) {
                BufferedReader br = new BufferedReader(new FileReader(file));
                String s = "";
                while ((s = br.readLine()) != null) {
                    // Each line gets a trailing space and newline, so the table keeps one
                    // interface per line in the message box.
                    str.append(s + " \n");
                }
                br.close();
            } else {
                // A missing file gives an empty string, while a read error partway through returns
                // the lines appended before it.
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str.toString();
    }

    @Override
    protected void onDestroy() {
        // The input fields are cleared before the base onDestroy, and a garbage collection is
        // requested afterwards.
        messageInput = null;
        contactInput = null;

        super.onDestroy();
        System.gc();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // The session opened here is ended in onStop, so each visible period of the screen counts
        // as one session.
        FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
        FlurryAgent.logEvent("page_more_feedback");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
}
