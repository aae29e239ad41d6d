/*
 * Builds the firewall reminder panel in code as a vertical white layout: a row with the message
 * and a close icon, the checkbox below it, and a centred OK button. The close icon and the button
 * get listeners built with this view and an index, and they reach the outside through the
 * package-private listener field set by setListener. The checkbox state goes only to the listener
 * passed to setCheckedListener; this class never reads it.
 */
package com.ixvono.free.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvono.free.R;

/**
 * Reminder panel of the firewall screen: what the firewall needs, a "don't remind me again" box,
 * an OK button (index 0) and a close icon (index 1), both reported to the listener.
 */
public class WallRemindView extends LinearLayout {
	private CheckBox remindBox;

	ItemActionListener listener;

	public WallRemindView(Context context) {
		super(context);
		setBackgroundColor(Color.WHITE);
		setOrientation(LinearLayout.VERTICAL);
		float density = context.getApplicationContext().getResources()
				.getDisplayMetrics().density;
		// 8 dp of padding on every side, which is 16 px at density 2.
		int pad = (int) (8 * density);
		setPadding(pad, pad, pad, pad);

		LinearLayout topRow = new LinearLayout(context);
		TextView messageView = new TextView(context);
		messageView.setTextColor(Color.BLACK);
		// setTextSize with a single float argument is in sp, so the text follows the user's font
		// scale.
		messageView.setTextSize(16.0F);
		messageView.setText(R.string.wall_remind_text);
		// A zero width with weight 1 lets the message take whatever width the close icon leaves,
		// wrapping its text instead of pushing the icon out.
		topRow.addView(messageView, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		ImageView closeView = new ImageView(context);
		closeView.setImageResource(R.drawable.float_close_icon);
		closeView.setOnClickListener(new WallRemindCloseListener(this, 1));
		topRow.addView(closeView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		addView(topRow, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		remindBox = new CheckBox(context);
		remindBox.setTextColor(Color.BLACK);
		remindBox.setText(R.string.wall_remind_check);
		addView(remindBox, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		Button okButton = new Button(context);
		okButton.setText(R.string.dialog_ok);
		okButton.setOnClickListener(new WallRemindButtonListener(this, 0));
		LinearLayout.LayoutParams okParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		okParams.gravity = Gravity.CENTER_HORIZONTAL;
		addView(okButton, okParams);
	}

	public void setListener(ItemActionListener listener) {
		this.listener = listener;
	}

	public void setCheckedListener(CompoundButton.OnCheckedChangeListener checkedListener) {
		remindBox.setOnCheckedChangeListener(checkedListener);
	}
}
