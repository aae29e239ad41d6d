/*
 * Turns a row's indexed click into an ItemActionListener call on the adapter's listener. It passes
 * the uid captured at construction instead of the clicked index.
 */
package com.ixvono.free.views;

import android.view.View;

class ItemClickForwarder  implements ItemClickListener {
	final int uid;
	final AppNetAdapter adapter;

	ItemClickForwarder(AppNetAdapter adapter, int uid) {
		this.adapter = adapter;
		this.uid = uid;
	}

	@Override
	public void onItemClick(View v, int selIndex) {
		// The listener is read at click time, so replacing it on the adapter affects rows already
		// built.
		if (adapter.listener != null) {
			adapter.listener.onItemAction(uid);
		}
	}

}
