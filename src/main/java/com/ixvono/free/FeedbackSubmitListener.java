/*
 * Submit-button handler for the feedback screen. It requires a non-empty contact and then a
 * non-empty message, and shows a short toast for the first one that is missing. When both are
 * present it hands the contact and message to BalanceRequestThread.startRequest, then shows a
 * dialog whose only button is handled by ExitActivityClickListener.
 */
package com.ixvono.free;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import unnamed.BalanceRequestThread;

/*
 * 客户反馈提交按键
 */
class FeedbackSubmitListener implements View.OnClickListener {

	final FeedBackActivity feedbackActivity;

	FeedbackSubmitListener(FeedBackActivity feedbackActivity) {
		this.feedbackActivity = feedbackActivity;
	}

	@Override
	public void onClick(View v) {
		String contactString = feedbackActivity.contactInput.getText()
				.toString();
		if (contactString == null || "".equals(contactString)) {
			Toast.makeText(feedbackActivity,
					feedbackActivity.getResources().getString(R.string.fb_text1),
					Toast.LENGTH_SHORT).show();
		} else {
			String msg = feedbackActivity.messageInput.getText().toString();
			if (msg == null || "".equals(msg)) {
				Toast.makeText(feedbackActivity,
						feedbackActivity.getResources().getString(R.string.fb_text2),
						Toast.LENGTH_SHORT).show();
			} else {
				// The text is read again from the inputs rather than reusing the checked strings;
				// both reads happen in the same click, so they hold the same values.
				new BalanceRequestThread().startRequest(feedbackActivity,
						feedbackActivity.contactInput.getText().toString(),
						feedbackActivity.messageInput.getText().toString());

				AlertDialog.Builder builder = new AlertDialog.Builder(
						feedbackActivity);
				builder.setTitle("");
				builder.setMessage(R.string.feedbackmessage);
				builder.setPositiveButton(R.string.feedbackexit,
						new ExitActivityClickListener(this));
				builder.show();
			}
		}
	}
}
