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
		Intent it1 = new Intent(context.getApplicationContext().getPackageName()+".zft.plugin.varchange");
		it1.putExtra("var", key);
		it1.putExtra("value", value);
		context.getApplicationContext().sendBroadcast(it1);   
	}

}
