/*
 * Checking the box saves "package_black_explain" as false in the list view's preferences, which
 * stops PackageBlackDialogListener from showing its confirm dialog; unchecking writes nothing.
 */
package com.ixvono.free.views;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

class ExplainCheckListener implements CompoundButton.OnCheckedChangeListener {

	final NetAppListView view;

	ExplainCheckListener(NetAppListView view) {
		this.view = view;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			SharedPreferences.Editor editor = view.prefs.edit();
			editor.putBoolean("package_black_explain", false);
			editor.commit();
		}
	}

}
