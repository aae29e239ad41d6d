/*
 * Saves a per-app block choice from the dialog: the uid's decimal string is the key, holding the
 * uid itself when enabling or -1 when disabling, so uid 10057 stores 10057 under "10057".
 */
package com.ixvono.free.views;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class PackageBlackDialogListener implements DialogInterface.OnClickListener {

	final NetAppListView view;

	final boolean enable;

	final int uid;

	PackageBlackDialogListener(NetAppListView view, boolean enable, int uid) {
		this.view = view;
		this.enable = enable;
		this.uid = uid;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (enable) {
			SharedPreferences.Editor editor = view.prefs.edit();
			editor.putInt(String.valueOf(uid), uid);
			editor.commit();
		} else {
			SharedPreferences.Editor editor = view.prefs.edit();
			editor.putInt(String.valueOf(uid), -1);
			editor.commit();
		}
		// The explanation appears only on enable, and only while ExplainCheckListener has not set
		// the flag to false.
		if (view.prefs.getBoolean("package_black_explain", true) && enable) {
			view.showConfirmDialog();
		}
		view.adapter.notifyDataSetChanged();
		dialog.cancel();
	}

}
