/*
 * Bottom-menu click handler for the Wi-Fi package screen. It uses the same tag codes as the app
 * screen but has no needsReload gate. Tag 7891 simply finishes this screen, returning to whatever
 * lies beneath it.
 */
package com.ixvono.free;

import android.content.Intent;
import android.view.View;

class PackageWifiNavClickListener implements View.OnClickListener {
	
	final PackageAppWifiActivity activity;
	
	PackageWifiNavClickListener(PackageAppWifiActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		int tag = ((Integer) v.getTag());
		
		if(tag== 7890){
			// Menu item 1's selection is cleared before leaving for another screen.
			activity.menuBar.setItemSelected(false,1);
			activity.startActivity(new Intent(activity, Main.class));
			activity.finish();
		}else if(tag== 7891){
			activity.finish();		
		}else if(tag==7896){
			activity.menuBar.setItemSelected(false,1);
			activity.startActivity(new Intent(activity, SpeedActivity.class));
			activity.finish();
			activity.finish();
		}else if(tag==7897){
			activity.menuBar.setItemSelected(false,1);
			activity.startActivity(new Intent(activity, MoreActivity.class));
			activity.finish();
		}else if(tag==7998){
			activity.menuBar.setItemSelected(false,1);
			activity.startActivity(new Intent(activity, QWallActivity.class));
			activity.finish();
		}
		
	}
}
