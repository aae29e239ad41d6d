/*
 * Dialog button handler that cancels its dialog, whichever button index it is given.
 */
package com.ixvono.free.views;

import android.content.DialogInterface;

class CancelClickListener  implements
		android.content.DialogInterface.OnClickListener {
	final NetAppListView listView;

	CancelClickListener(NetAppListView listView) {
		this.listView = listView;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();

	}

}
