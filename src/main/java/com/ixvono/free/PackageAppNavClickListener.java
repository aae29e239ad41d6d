/*
 * Bottom-menu click handler for the app package screen. Each view's Integer tag selects a
 * destination screen. A move happens only while the list view's needsReload is true, and it clears
 * menu item 1's selection and finishes this screen. Tag 7891 does nothing.
 */
package com.ixvono.free;

import android.content.Intent;
import android.view.View;

class PackageAppNavClickListener implements View.OnClickListener {
	
	final PackageAppActivity activity;
	
	PackageAppNavClickListener(PackageAppActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		// Every clicked view must carry an Integer tag. A missing or non-Integer tag throws when
		// it is unboxed.
		int tag = ((Integer) v.getTag());
		if(tag== 7890){
			// While needsReload is false this tap is ignored and the user stays on the screen.
			if (activity.listView.needsReload) {
				activity.menuBar.setItemSelected(false,1);
				activity.startActivity(new Intent(activity, Main.class));
				activity.finish();
			}
		}else if(tag== 7891){
			
		}else if(tag==7896){
			if (activity.listView.needsReload) {
				activity.menuBar.setItemSelected(false,1);
				activity.startActivity(new Intent(activity, SpeedActivity.class));
				activity.finish();
				activity.finish();
			}
		}else if(tag==7897){
			if (activity.listView.needsReload) {
				activity.menuBar.setItemSelected(false,1);
				activity.startActivity(new Intent(activity, MoreActivity.class));
				activity.finish();
			}
		}else if(tag==7998){
			if (activity.listView.needsReload) {
				activity.menuBar.setItemSelected(false,1);
				activity.startActivity(new Intent(activity, QWallActivity.class));
				activity.finish();
			}
		}
	}
}
