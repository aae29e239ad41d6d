/*
 * Click handler that starts FashtionActivity from MoreActivity without finishing MoreActivity, so
 * back returns to it.
 */
package com.ixvono.free;

import android.content.Intent;
import android.view.View;

class MoreFashionOpenListener implements View.OnClickListener {

	final MoreActivity moreActivity;
	
	MoreFashionOpenListener(MoreActivity moreActivity) {
		this.moreActivity = moreActivity;
	}
	
	@Override
	public void onClick(View v) {
		
		Intent setRoleIntent = new Intent(moreActivity, FashtionActivity.class);
		moreActivity.startActivity(setRoleIntent);
	}
}
