/*
 * Handles the confirm button of the balance-day dialog. A valid day of 1 to 31 is stored in the
 * shared preferences along with its shift from the previous day and the current month. The
 * listener then recomputes the cycle usage for the owner's traffic view and starts NetWorkService
 * so the service picks up the new day.
 */
package com.ixvono.free;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Toast;

import com.ixvono.free.core.NetWorkService;

import java.util.Calendar;

import unnamed.DataUsageUtils;

class BalanceDayClickListener implements DialogInterface.OnClickListener {
	
	final SettingsItemClickListener owner;
	final EditText text;
	
	BalanceDayClickListener(SettingsItemClickListener listener, EditText text) {
		this.owner = listener;
		this.text = text;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		String dateNumber = text.getText().toString();
		
		// Empty or non-numeric input falls through, so nothing is saved and no message is shown.
		if(DataUsageUtils.isNumeric(dateNumber) && dateNumber.length()!=0 ){
			int balanceDay = Integer.parseInt(text.getText().toString());
			// An out-of-range day shows a toast and returns before any preference is written.
			if (balanceDay < 1 || balanceDay > 31) {
				Toast.makeText(owner.activity, R.string.toast_text,
						Toast.LENGTH_LONG).show();
				return;
			}
			owner.trafficView.setTrafficCount(balanceDay);
			SharedPreferences.Editor editor = owner.activity.prefs.edit();
			// The old day must be read before it is overwritten. It defaults to the new day, so a
			// first-time setting gives a change of 0. For example, an old day of 5 and a new day
			// of 20 store 15.
			int previousDay = owner.activity.prefs.getInt("traffic_balance_day", balanceDay);
			
			editor.putInt("traffic_balance_day", balanceDay);
			
			editor.putInt("traffic_changebalance_day", balanceDay - previousDay);
			Calendar cal= Calendar.getInstance();
			// The flag is only ever set to true here, when today's date is before the new day.
			// Otherwise any earlier value is left as it is.
			if(cal.get(Calendar.DAY_OF_MONTH)< balanceDay){
				editor.putBoolean("current_day_balance", true);
			}
			
			// Calendar.MONTH counts from 0, so adding 1 gives 1 to 12.
			int month = cal.get(Calendar.MONTH) + 1;
			editor.putInt("current_month_balance", month);
			editor.putInt("current_month_balance_package", month);
			editor.commit();
			
			Intent intent = new Intent(owner.activity, NetWorkService.class);
			intent.putExtra("target", "mobile_bday");
			intent.putExtra("custom", balanceDay);
			// Cycle usage is the balance usage plus today's traffic minus the cycle traffic. A
			// negative result is clamped to 0 on the next line.
			owner.activity.balanceUsage = DataUsageUtils.getBalanceUsage(owner.activity, owner.activity.prefs) + 
					DataUsageUtils.getTodayTraffic(owner.activity) - 
					DataUsageUtils.getCycleTraffic(owner.activity, owner.activity.prefs);
			owner.activity.balanceUsage = owner.activity.balanceUsage>0?owner.activity.balanceUsage:0;
			
			owner.trafficView.setMonthBytes(owner.activity.balanceUsage);
			owner.trafficView.refresh();
			owner.activity.startService(intent);
			
		}
	}
}
