/*
 * Relays variable-change broadcasts from other apps into this app. An intent whose pkg extra names
 * this package is ignored, so the app's own broadcast is not echoed back. Otherwise the key and
 * value extras are sent again as var and value, under an action built from this package name.
 */
package cn.com.evteria.zft;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class VarChangeReceiver extends BroadcastReceiver{
	 
	@Override
	public void onReceive(Context context, Intent intent) {
		 
		String pkg=intent.getStringExtra("pkg");
		String myPkg=context.getApplicationContext().getPackageName();
		if(myPkg.equals(pkg))
			return;
		String key=intent.getStringExtra("key");
		String value=intent.getStringExtra("value");
		Intent varChange = new Intent(context.getApplicationContext().getPackageName()+".zft.plugin.varchange");
		varChange.putExtra("var", key);
		varChange.putExtra("value", value);
		context.getApplicationContext().sendBroadcast(varChange);   
	}

}
