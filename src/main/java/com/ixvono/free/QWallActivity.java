/*
 * Per-app firewall screen. onCreate shows a progress dialog and posts 9988, while setupLayout
 * builds the title switch, the optional reminder, the icon header, an empty row container and the
 * bottom bar. refreshAppList fills that container from appItems. The row boxes write straight into
 * those FirewallRuleEntry objects, so appItems is the working copy that updateRules later applies.
 * progressDialog always refers to the latest dialog shown.
 */
package com.ixvono.free;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvono.free.menu.TMenuBar;
import com.ixvono.free.views.ItemActionListener;
import com.ixvono.free.views.ItemClickListener;
import com.ixvono.free.views.NetRemindView;
import com.ixvono.free.views.WallRemindView;
import com.ixvono.free.views.WallTitleView;

import unnamed.FirewallRules;

/**
 * Per-app firewall: lists the apps with a box each for blocking them on mobile data and on wifi,
 * and switches the firewall on and off from its title bar. The list is loaded by RuleSyncThread
 * (message 9988); the rules are applied through FirewallRuleResultHandler and cleared through
 * FirewallOffHandler.
 */
public class QWallActivity extends NetBaseActivity implements ItemClickListener,
		ItemActionListener {
	/**
	 * Reassigned by onCreate, updateRules(1) and disableFirewall, so it holds only the most recent
	 * progress dialog.
	 */
	ProgressDialog progressDialog;
	boolean rulesLoaded;
	/**
	 * Created during field setup, on the thread that builds the activity, so the 9988 posted from
	 * onCreate is handled on that thread.
	 */
	Handler handler = new WallMessageHandler(this);
	/**
	 * The entries shown as rows. AppRow writes box changes into these same objects.
	 */
	FirewallRules.FirewallRuleEntry[] appItems;
	TMenuBar bottomBar;
	/**
	 * refreshAppList sets its checked state from FirewallRules.isEnabled, not from the last tap.
	 */
	WallTitleView firewallSwitch;
	/**
	 * setupLayout is the only place here that picks its drawables, using the enabled state at
	 * build time.
	 */
	NetRemindView iconViews;
	/**
	 * Stays null when wall_remind is false, because the view is then never built.
	 */
	private WallRemindView remindView;
	private LinearLayout appList;

	/**
	 * One app: its names and the two boxes, ticked when it is blocked on that network. A change
	 * goes into the entry; the rules take it when they are next applied.
	 */
	class AppRow extends LinearLayout implements CompoundButton.OnCheckedChangeListener {
		final FirewallRules.FirewallRuleEntry entry;
		final CheckBox mobileBox;
		final CheckBox wifiBox;

		/**
		 * Names are joined with ", ", so {"A","B"} shows "A, B". The name view has weight 1, so it
		 * takes the width the two 60 dp columns leave.
		 */
		AppRow(Context context, FirewallRules.FirewallRuleEntry entry) {
			super(context);
			this.entry = entry;
			setGravity(Gravity.CENTER_VERTICAL);
			TextView nameView = new TextView(context);
			nameView.setTextColor(Color.WHITE);
			nameView.setTextSize(16.0F);
			nameView.setText(TextUtils.join(", ", entry.names));
			addView(nameView, new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			mobileBox = addBox(context, entry.mobileBlocked);
			wifiBox = addBox(context, entry.wifiBlocked);
		}

		// Each box is centred in a 60 dp column, under the icons of NetRemindView.
		private CheckBox addBox(Context context, boolean checked) {
			LinearLayout cell = new LinearLayout(context);
			cell.setGravity(Gravity.CENTER);
			CheckBox box = new CheckBox(context);
			box.setChecked(checked);
			box.setOnCheckedChangeListener(this);
			cell.addView(box);
			addView(cell, new LinearLayout.LayoutParams(dpToPx(60),
					LinearLayout.LayoutParams.WRAP_CONTENT));
			return box;
		}

		@Override
		public void onCheckedChanged(CompoundButton box, boolean checked) {
			// Only these two boxes register this listener, so any box other than mobileBox is the
			// wifi box.
			if (box == mobileBox) {
				entry.mobileBlocked = checked;
			} else {
				entry.wifiBlocked = checked;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shown before 9988 is posted, so the dialog covers the loading work.
		progressDialog = ProgressDialog.show(this,
				getResources().getString(R.string.app_text6),
				getResources().getString(R.string.wall_progress));
		handler.sendEmptyMessage(9988);
	}

	@Override
	protected void setupLayout(boolean useScroll) {
		// Always passes true to the base layout, whatever useScroll is.
		super.setupLayout(true);

		firewallSwitch = new WallTitleView(this);
		firewallSwitch.setListener(this);
		titleLayout.addView(firewallSwitch, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// wall_remind defaults to true, so the reminder appears until that flag is stored as
		// false.
		if (prefs.getBoolean("wall_remind", true)) {
			remindView = new WallRemindView(this);
			remindView.setListener(this);
			remindView.setCheckedListener(new WallRemindCheckedListener(this));
			LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			rlp.setMargins(dpToPx(10), dpToPx(10), dpToPx(10), 0);
			contentLayout.addView(remindView, rlp);
		}

		// Enabled and disabled states get different header drawables.
		if (FirewallRules.isEnabled(this)) {
			iconViews = new NetRemindView(this,
					getResources().getDrawable(R.drawable.wall_3g_all_open),
					getResources().getDrawable(R.drawable.wall_wifi_all_open));
		} else {
			iconViews = new NetRemindView(this,
					getResources().getDrawable(R.drawable.wall_3g_little_close),
					getResources().getDrawable(R.drawable.wall_wifi_little_close));
		}
		LinearLayout.LayoutParams ilp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		ilp.setMargins(dpToPx(10), dpToPx(5), dpToPx(10), 0);
		contentLayout.addView(iconViews, ilp);

		// Starts empty; rows are added only by refreshAppList.
		appList = new LinearLayout(this);
		appList.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams alp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		alp.setMargins(dpToPx(10), 0, dpToPx(10), dpToPx(10));
		contentLayout.addView(appList, alp);

		bottomBar = new TMenuBar(this, new NavigationClickListener(this));
		// Item 2 is marked as this screen's own entry.
		bottomBar.setItemSelected(true, 2);
		bottomLayout.addView(bottomBar, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, dpToPx(50)));
	}

	/**
	 * Rebuilds the rows from appItems and sets the switch from the stored enabled state.
	 */
	void refreshAppList() {
		// The stored state decides the switch, so it matches what the rules actually use.
		firewallSwitch.setChecked(FirewallRules.isEnabled(this));
		// Clearing first makes repeated calls replace the rows instead of appending to them.
		appList.removeAllViews();
		// appItems must be set before this runs. For example, three entries give three rows in
		// array order.
		for (int i = 0; i < appItems.length; i++) {
			appList.addView(new AppRow(this, appItems[i]), new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * Mode 1 turns the firewall on, with a progress dialog; mode 2 applies the list's choices on
	 * leaving the screen.
	 */
	void updateRules(int mode) {
		// Mode 2 shows no dialog, since it runs as the screen is left.
		if (mode == 1) {
			progressDialog = ProgressDialog.show(this,
					getResources().getString(R.string.app_text6),
					getResources().getString(R.string.wall_progress));
		}
		// The enabled state is read here and passed along, so the handler sees the value from the
		// moment of the call.
		new FirewallRuleResultHandler(this, mode, FirewallRules.isEnabled(this))
				.sendEmptyMessage(0);
	}

	void disableFirewall() {
		progressDialog = ProgressDialog.show(this,
				getResources().getString(R.string.app_text6),
				getResources().getString(R.string.wall_progress));
		new FirewallOffHandler(this).sendEmptyMessage(0);
	}

	void showMessage(String message) {
		new AlertDialog.Builder(this).setMessage(message)
				.setPositiveButton(getResources().getString(R.string.dialog_ok),
						new WallDismissClickListener(this)).show();
	}

	/**
	 * The first button opens the help thread in the forum, the second closes the dialog.
	 */
	void showWallDialog(String message, String helpButton, String closeButton) {
		new AlertDialog.Builder(this).setMessage(message)
				.setPositiveButton(helpButton, new ForumLinkClickListener(this))
				.setNegativeButton(closeButton, new WallCloseClickListener(this)).show();
	}

	/**
	 * The title's switch: off asks first, on applies the rules at once.
	 */
	@Override
	public void onItemClick(View v, int index) {
		// The stored state, not the switch's checked state, picks the branch.
		if (FirewallRules.isEnabled(this)) {
			new AlertDialog.Builder(this)
					.setMessage(getResources().getString(R.string.wall_off_message))
					.setPositiveButton(getResources().getString(R.string.dialog_ok),
							new WallStopClickListener(this))
					.setNegativeButton(getResources().getString(R.string.dialog_exit),
							new WallCancelClickListener(this)).show();
		} else {
			// The flag is stored before updateRules runs, so isEnabled passes true to
			// FirewallRuleResultHandler.
			FirewallRules.setEnabled(this, true);
			updateRules(1);
		}
	}

	/**
	 * The reminder's OK button and close icon both hide it.
	 */
	@Override
	public void onItemAction(int index) {
		remindView.setVisibility(View.GONE);
	}
}
