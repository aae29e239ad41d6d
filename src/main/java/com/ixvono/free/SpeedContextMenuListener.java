/*
 * Builds the speed-test context menu with a fixed header and one entry for each speedSites row.
 * Each entry is labeled with the row's first column, uses the row index as its item id and sits in
 * group 0.
 */
package com.ixvono.free;

import android.view.ContextMenu;
import android.view.View;

/*
 * 菜单上下文监听
 */
class SpeedContextMenuListener implements View.OnCreateContextMenuListener {

	final SpeedActivity speedActivity;

	SpeedContextMenuListener(SpeedActivity speedActivity) {
		this.speedActivity = speedActivity;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle(R.string.contextmenutitle);
		for (int i = 0; i < speedActivity.speedSites.length; i++) {
			menu.add(0, i, 0, speedActivity.speedSites[i][0]);
		}
	}
}
