/*
 * Lets the user pick province, city, carrier and brand from the PhoneCodes tables, then asks the
 * server for the matching SMS query command. The four index fields are shared state: the picker
 * dialogs and onItemClick change them on the UI thread, and run() reads them on a worker thread
 * that startQuery launches. Replies go back through LocationQueryHandler as message 88883.
 * Depending on the reply status, run() saves the command and the location in default
 * SharedPreferences and opens QCommandActivity, or marks the area as not supporting commands. City
 * and brand tables store flat pairs: even slots hold codes and odd slots hold display names.
 */
package com.ixvono.free;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.evteria.zft.plugin;

import com.ixvono.free.core.ApnHelper;
import com.ixvono.free.views.BaseTitleView;
import com.ixvono.free.views.ItemActionListener;
import com.ixvono.free.views.LocationView;
import com.flurry.android.FlurryAgent;

import unnamed.ClientInfoParams;
import unnamed.DataNode;
import unnamed.NapClient;
import unnamed.PhoneCodes;
import unnamed.XmlResponseParser;

public class QLocationActivity extends NetBaseActivity implements	
	AdapterView.OnItemClickListener, ItemActionListener, Runnable {
	
	LocationView provinceView;
	
	LocationView cityView;
	
	LocationView carrierView;
	
	LocationView brandView;
	
	ProgressDialog progressDialog;
	
	/**
	 * Row index into PhoneCodes.provinceAreaCodes; it also selects which city list applies.
	 */
	int provinceIndex = 0;
	
	/**
	 * Pair index within the current province's city list: the code sits at 2*cityIndex and the
	 * name at 1+2*cityIndex.
	 */
	int cityIndex = 0;
	
	/**
	 * Row index into PhoneCodes.operatorCodes; it also selects which brand list applies.
	 */
	int carrierIndex = 0;
	
	/**
	 * Pair index within the current carrier's plan list, laid out like cityIndex.
	 */
	int brandIndex = 0;
	
	Handler handler = new LocationQueryHandler(this);
	
	SharedPreferences prefs;
	
	/**
	 * Each call starts a separate thread running run() with whatever indices are current at that
	 * moment.
	 */
	final void startQuery() {
		Thread t = new Thread(this);
		t.start();
	}
	
	/**
	 * type (1 to 4) is passed to the listener so it knows which of the four lists the chosen row
	 * belongs to.
	 */
	private void showOptionsDialog(
			String[] options, View title, final int type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCustomTitle(title);
		builder.setIcon(R.drawable.dialog_icon);
		builder.setItems(options, new LocationPickerClickListener(this, type));
		builder.show();
	}
	
	/**
	 * arg is the province index for cities (id 2) and the carrier index for brands (id 4); it is
	 * ignored for ids 1 and 3, and any other id yields an empty array. For paired lists the length
	 * is halved: a city row of 6 entries gives 3 options, read from slots 1, 3 and 5.
	 */
	private String[] buildOptions(int arg,int id) {
		String[] ret = new String[ (id == 1) ? PhoneCodes.provinceAreaCodes.length : 
			(id == 2) ? PhoneCodes.cityAreaCodes[arg].length/2 :
				(id == 3) ? PhoneCodes.operatorCodes.length :
					(id == 4) ? PhoneCodes.operatorPlans[arg].length/2 : 0 ];
		
		for(int i = 0; i < ret.length; i++) {
			
			ret[i] = (id == 1) ? PhoneCodes.provinceAreaCodes[i][1]:
				(id == 2) ? PhoneCodes.cityAreaCodes[arg][1+2*i]:
					(id == 3) ? PhoneCodes.operatorCodes[i][1]:
						(id == 4) ? PhoneCodes.operatorPlans[arg][1+2*i]:"";
		}
		
		return ret;
	}
	

	/**
	 * The dialog title places the icon at the left with a 5dp margin. The text spans the full
	 * width but is padded 50dp so it starts clear of the icon.
	 */
	private View createTitleView(String title){
		RelativeLayout titleView = new RelativeLayout(this);
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		rp.addRule(RelativeLayout.CENTER_VERTICAL);
		rp.setMargins(dpToPx(5), 0, 0, 0);
		
		ImageView iv = new ImageView(this);
		iv.setBackgroundResource(R.drawable.dialog_icon);
		
		titleView.addView(iv, rp);
		
		rp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		rp.addRule(RelativeLayout.CENTER_VERTICAL);
		
		TextView tv = new TextView(this);
		tv.setTextColor(Color.WHITE);
		tv.setPadding(dpToPx(50), 0, 0, 0);
		tv.setTextSize(16f);
		tv.setText(title);
		
		titleView.addView(tv, rp);
		
		return titleView;
	}

	@Override
	public void onItemAction(int id) {
		
		switch(id) {
		case 1:			
			showOptionsDialog(buildOptions(
					provinceIndex,1), createTitleView(getResources().getString(R.string.location_text8)), 1);
			break;
			
		case 2:
			// Cities are listed for the current provinceIndex, so changing the province first
			// changes this list.
			showOptionsDialog(buildOptions(
					provinceIndex,2), createTitleView(getResources().getString(R.string.location_text10)), 2);
			break;
			
		case 3:
			showOptionsDialog(buildOptions(
					carrierIndex,3), createTitleView(getResources().getString(R.string.location_text12)), 3);
			break;
			
		case 4:
			// Brands are listed for the current carrierIndex.
			showOptionsDialog(buildOptions(
					carrierIndex,4), createTitleView(getResources().getString(R.string.location_text14)), 4);
			break;
			
		}
	}

	public void showMessage(String string) {
		
		// The confirm listener also receives the message text it was shown with.
		new AlertDialog.Builder(this).setMessage(string).setPositiveButton(
				getResources().getString(R.string.location_text4), new LocationConfirmClickListener(this, string)
		).show();
	}
	
	@Override
	protected void setupLayout(boolean useScroll) {
		super.setupLayout(false);

		
		BaseTitleView atv = new BaseTitleView(this);
		RelativeLayout.LayoutParams trParams = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		titleLayout.addView(atv, trParams);
		atv.getTitleText().setText(R.string.location_text6);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		contentLp.setMargins(10, 10, 10, 5);
		
		
		// Starts on province 0; cityIndex and brandIndex also start at 0, so the first entries are
		// shown until the user picks.
		provinceView = new LocationView(this, R.drawable.location_button_repressed, 
				getResources().getString(R.string.location_text7),
				PhoneCodes.provinceAreaCodes[provinceIndex][1], 1);
		
		provinceView.setListener(this);
		contentLayout.addView(provinceView, contentLp);
		
		contentLp.setMargins(10, 10, 10, 5);
		
		cityView = new LocationView(this, R.drawable.location_button_repressed, 
				getResources().getString(R.string.location_text9),
				PhoneCodes.cityAreaCodes[provinceIndex][1+2*cityIndex], 2);
		
		cityView.setListener(this);
		contentLayout.addView(cityView, contentLp);
		
		// The default carrier follows the SIM operator: 1 when ApnHelper reports Unicom, 2 for
		// Telecom, otherwise 0. The brand row below is then labelled from that carrier's plan
		// list.
		if(ApnHelper.isUnicomOperator(this)){
			carrierIndex=1; 
		} else if(ApnHelper.isTelecomOperator(this)){
			carrierIndex=2; 
		} else {
			carrierIndex = 0;
		}
		
		contentLp.setMargins(10, 10, 10, 5);
		
		carrierView = new LocationView(this, R.drawable.location_button_repressed, 
				getResources().getString(R.string.location_text11),
				PhoneCodes.operatorCodes[carrierIndex][1], 3);
		
		carrierView.setListener(this);
		contentLayout.addView(carrierView, contentLp);
		
		contentLp.setMargins(10, 10, 10, 5);
		brandView = new LocationView(this, R.drawable.location_button_repressed, 
				getResources().getString(R.string.location_text13),
				PhoneCodes.operatorPlans[carrierIndex][1+2*brandIndex], 4);
		
		brandView.setListener(this);		
		contentLayout.addView(brandView, contentLp);
		
		LinearLayout.LayoutParams buttonLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonLp.gravity = Gravity.CENTER_HORIZONTAL;
		buttonLp.setMargins(10, 20, 10, 5);
		final Button button= new Button(this);
		button.setTextColor(0xff111802);
		button.setTextSize(16);
		button.setGravity(Gravity.CENTER);
		button.setText(getResources().getString(R.string.location_text15));
		button.setBackgroundResource(R.drawable.sig_selector_button_l);
		button.setOnClickListener(new LocationQueryClickListener(this));
		contentLayout.addView(button, buttonLp);
	}

	/**
	 * True after onDestroy; onStart sets it back to false.
	 */
	boolean destroyed;
	
	@Override
	protected void onDestroy() {
		// The view fields are dropped when the activity is destroyed.
		this.provinceView = null;
		this.cityView = null;
		this.carrierView = null;
		this.brandView = null;
		destroyed = true;
		super.onDestroy();
		System.gc();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The clicked position becomes the province index, and cityIndex is left as it was.
		provinceIndex = position;
	}

	@Override 
	public void onStart(){
		super.onStart();
		this.destroyed = false;
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.logEvent("page_edit_location");
	}
	@Override
	public void onStop(){
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void run() {
		// Runs on the worker thread. It sends message type 30 with the codes, not the names, of
		// the four selections, taken from slot 0 or from the even pair slots.
		ClientInfoParams params = new ClientInfoParams(this);
		params.setMsgType(30);
		params.putParam("PID", PhoneCodes.provinceAreaCodes[provinceIndex][0]);
		params.putParam("CITYID", PhoneCodes.cityAreaCodes[provinceIndex][cityIndex*2]);		
		params.putParam("Carrier", PhoneCodes.operatorCodes[carrierIndex][0]);
		params.putParam("Brand", PhoneCodes.operatorPlans[carrierIndex][brandIndex*2]);
		
		NapClient service = 
			new NapClient(this, null, "http://nap.example/napcontrol/NAPServlet", params);
		
		XmlResponseParser result = service.execute();
		
		// A null reply from the client produces the location_text16 message.
		if(result == null) {
			Message m = handler.obtainMessage(88883);
			m.obj = getResources().getString(R.string.location_text16);
			handler.sendMessage(m);
		} else {
			
			DataNode nMsgType = result.findNode(null, "MsgType"),
				nStatus, nCommand;
			
			// Any other message type ends the thread without sending anything to the handler.
			if(!"queryCmdInfo".equals(nMsgType.getValue())) {
				return;
			}
			
			// A non-"0" Return value is reported with location_text18 and logged as a failed
			// download.
			if(!"0".equals(result.findNode(null, "Return").getValue())) {
				Message m = handler.obtainMessage(88883);
				m.obj = getResources().getString(R.string.location_text18);
				handler.sendMessage(m);
				FlurryAgent.logEvent("downloading_smscmd", false);
				return;
			}

			// Update the plugin with the chosen location and carrier
			
			plugin.getInstance().update(
				PhoneCodes.provinceAreaCodes[provinceIndex][0], 
				PhoneCodes.cityAreaCodes[provinceIndex][cityIndex*2], 
				PhoneCodes.operatorCodes[carrierIndex][0], 
				PhoneCodes.operatorPlans[carrierIndex][brandIndex*2]);
			
			// The plugin update above happens for every reply with Return "0", before Status is
			// examined.
			nStatus = result.findNode(null, "Status");
			
			// 5001 means a command was supplied. Status values other than 5001 and 5002 fall
			// through without any message or saved setting.
			if("5001".equals(nStatus.getValue())) {
				
				SharedPreferences.Editor editor = prefs.edit();
				
				nCommand = result.findNode(null, "Command");
				
				Intent intent = new Intent(this, QCommandActivity.class);
				
				// Each recognised child is written both to preferences and to the intent extras;
				// child names outside the five handled ones are ignored.
				for(int i = 0; i < nCommand.getChildCount(); ++i) {
					DataNode node = nCommand.getChild(i);
					
					if("CmdID".equals(node.getName())) {
						editor.putString("CmdID", node.getValue());
						intent.putExtra("CmdID", node.getValue());
					} else if("CmdName".equals(node.getName())) {
						editor.putString("CmdName", node.getValue());
						intent.putExtra("CmdName", node.getValue());
					} else if("CmdContent".equals(node.getName())) {
						editor.putString("CmdContent", node.getValue());
						intent.putExtra("CmdContent", node.getValue());
					} else if("CmdPort".equals(node.getName())) {
						editor.putString("CmdPort", node.getValue());
						intent.putExtra("CmdPort", node.getValue());
					} else if("CmdFeeInLee".equals(node.getName())) {
						editor.putString("CmdFeeInLee", node.getValue());
						intent.putExtra("CmdFeeInLee", node.getValue());
					}
					
					// Carrier and province are stored as codes, while city and brand are stored as
					// names; QCommandActivity shows the two names as "city-brand". These keys are
					// only written when Command has at least one child.
					editor.putString("command_carrier", PhoneCodes.operatorCodes[carrierIndex][0]);
					editor.putString("command_pid",PhoneCodes.provinceAreaCodes[provinceIndex][0]);
					editor.putString("command_city",PhoneCodes.cityAreaCodes[provinceIndex][1+2*cityIndex]);
					editor.putString("command_brand",PhoneCodes.operatorPlans[carrierIndex][1+2*brandIndex]);
				}
				
				editor.putBoolean("first_location", false);
				// Sent with no obj, unlike the error paths, which carry a text.
				handler.sendEmptyMessage(88883);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				editor.putBoolean("current_city_notcommand", false);
				// Committed before startActivity so that QCommandActivity reads the new values
				// when it builds its layout.
				editor.commit();
				FlurryAgent.logEvent("downloading_smscmd", true);
				startActivity(intent);
				// Finishing removes the picker, so going back from the command screen does not
				// return here.
				this.finish();
				
				
			} else if("5002".equals(nStatus.getValue())) {
				//do some cmd setting here				
				Message m = handler.obtainMessage(88883);
				m.obj = getResources().getString(R.string.location_text17);
				handler.sendMessage(m);
				
				// Only the location names are saved here, and no command fields. The not-command
				// flag makes QCommandActivity hide its command rows and leave its send button
				// inert.
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("command_city",PhoneCodes.cityAreaCodes[provinceIndex][1+2*cityIndex]);
				editor.putString("command_brand",PhoneCodes.operatorPlans[carrierIndex][1+2*brandIndex]);
				editor.putBoolean("first_location", false);
				editor.putBoolean("current_city_notcommand", true);
				editor.commit();
				FlurryAgent.logEvent("downloading_smscmd", false);
			}
		} 
	}

}
