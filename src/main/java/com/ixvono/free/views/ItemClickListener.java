/*
 * Callback for a click inside a custom view, giving the view and the index of the touched region.
 */
package com.ixvono.free.views;

import android.view.View;

public interface ItemClickListener {
	void onItemClick(View v, int selIndex);
}
