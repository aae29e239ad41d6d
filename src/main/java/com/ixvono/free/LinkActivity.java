/*
 * Shows a LinkView with two toggles, mobile data and Wi-Fi, and keeps their displayed state in
 * step with the device. refreshStatus sets both toggles from the current settings when the layout
 * is built. Taps arrive in onItemClick, which calls NetworkController or WifiManager and updates
 * the view. A PhoneStateListener, registered in setupLayout and removed in clearLayouts, updates
 * the mobile-data state as the data connection changes. The destroyed flag is false after
 * setupLayout and true from onDestroy on, and it stops the listener from showing toasts once the
 * activity is gone.
 */
package com.ixvono.free;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixvono.free.views.BaseTitleView;
import com.ixvono.free.views.ItemClickListener;
import com.ixvono.free.views.LinkView;
import com.flurry.android.FlurryAgent;

import unnamed.DataUsageUtils;
import unnamed.NetworkController;

public class LinkActivity extends NetBaseActivity implements ItemClickListener
{
    /**
     * Set in setupLayout and set to null in clearLayouts; the listener checks it for null before
     * every update.
     */
    LinkView linkView;
    /**
     * Created with the activity instance itself, before setupLayout runs.
     */
    Handler handler = new LinkStatusHandler(this);
    private DataConnectionListener signalListener;
    private TelephonyManager telephonyManager;
    private boolean destroyed;
    private void refreshStatus()
    {
        // Both toggles are set from the device's current settings, not from any remembered value.
        if (DataUsageUtils.isMobileDataEnabled(this))
        {
            linkView.setThreeGState(2);
        }
        else
        {
            linkView.setThreeGState(0);
        }
        if (isWifiEnabled())
        {
            linkView.setWifiState(2);
        }
        else
        {
            linkView.setWifiState(0);
        }
    }

    /**
     * Only requests the change; the view is updated later by DataConnectionListener as the data
     * connection state changes.
     */
    private void toggleMobileData(boolean enabled)
    {
        NetworkController nc = new NetworkController(this);
        // Below API level GINGERBREAD_MR1 the enableData and disableData calls are used; from that
        // level on, setMobileData takes the requested value directly.
        if(DataUsageUtils.getSdkVersion() < Build.VERSION_CODES.GINGERBREAD_MR1)
        {
            if(enabled)
            	nc.enableData();
            else
            	nc.disableData();
        }
        else
        {
            if(enabled)
            	nc.setMobileData(this, enabled);
            else
            	nc.setMobileData(this, enabled);
        }
    }

    private void toggleWifi(boolean enabled)
    {
        WifiManager wfm = (WifiManager) (this.getSystemService(Context.WIFI_SERVICE));
        // A true result means the request was accepted, so the view shows the requested state. A
        // false result sets the view to the opposite state; for example, a refused request to turn
        // Wi-Fi off leaves the toggle at 2.
        if (wfm.setWifiEnabled(enabled))
        {
            if(enabled)
            {
            	linkView.setWifiState(2);
            }
            else
            {
            	linkView.setWifiState(0);
            }
        }
        else
        {
        	if(enabled)
        		linkView.setWifiState(0);
        	else
        		linkView.setWifiState(2);
        }
    }

    final boolean isWifiEnabled()
    {
        WifiManager wfm = (WifiManager) (this.getSystemService(Context.WIFI_SERVICE));
        // Only WIFI_STATE_ENABLED counts, so the enabling and disabling states both return false.
        int state = wfm.getWifiState();
        if (state == WifiManager.WIFI_STATE_ENABLED)
        {
            return true;
        }
        return false;
    }

    // tag 0 toggles mobile data, tag 1 toggles Wi-Fi; states are 0 off, 1 pending, 2 on
    @Override
    public void onItemClick(View view, int tag)
    {
        if (tag == 0)
        {
            // The displayed state, not the device setting, decides whether this tap turns mobile
            // data on or off.
            if (linkView.getThreeGState() == 2)
            {
                // With Wi-Fi on, the mobile-data toggle is cleared at once, because the disconnect
                // callback keeps it at 2 when both toggles show on.
                if(linkView.getWifiState() == 2)
                {
                	linkView.setThreeGState(0);
                }
                FlurryAgent.logEvent("turn_off_3g");
                toggleMobileData(false);
            }
            else
            {
                FlurryAgent.logEvent("turn_oN_3g");
                toggleMobileData(true);
            }
        }
        else if (tag == 1)
        {
            if (linkView.getWifiState() == 2)
            {
                FlurryAgent.logEvent("turn_off_wifi");
                toggleWifi(false);
                // Message 0 is posted to LinkStatusHandler after the request to turn Wi-Fi off.
                handler.sendEmptyMessage(0);
            }
            else
            {
                toggleWifi(true);
                FlurryAgent.logEvent("turn_on_wifi");
                // This replaces whatever state toggleWifi just set and marks Wi-Fi as pending
                // while the WifiStateWaitThread started below runs.
                linkView.setWifiState(1);
                Toast.makeText(this, getResources().getString(R.string.set_wifi_connecting), Toast.LENGTH_LONG).show();
                new WifiStateWaitThread(this).start();
            }
        }
    }


    @Override
    protected void setupLayout(boolean useScroll)
    {
        // The useScroll argument is ignored; the base layout is always built with false.
        super.setupLayout(false);
        BaseTitleView title = new BaseTitleView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleLayout.addView(title, params);
        title.getTitleText().setText(R.string.more);
        linkView = new LinkView(this);
        linkView.setListener(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // These margins are raw pixels, not converted with dpToPx.
        lp.setMargins(10,10,10,10);
        contentLayout.addView(linkView, lp);
        refreshStatus();
        // The listener and the manager are created only once and reused if setupLayout runs again;
        // listen registers only for data connection state changes.
        if(signalListener == null)
        {
            signalListener = new DataConnectionListener();
        }
        if(telephonyManager == null)
        {
            telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        }
        telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
        destroyed = false;
    }

    class DataConnectionListener extends PhoneStateListener
    {
        @Override
        public void onDataConnectionStateChanged(int state)
        {
        	switch(state)
            {
                case TelephonyManager.DATA_CONNECTED:
                {
                	if(linkView != null)
                    {
                		linkView.setThreeGState(2);
                    }
                    break;
                }
                // Connecting and suspended both mark the toggle as pending and show
                // set_threeg_connecting, unless onDestroy has already run.
                case TelephonyManager.DATA_CONNECTING:
                case TelephonyManager.DATA_SUSPENDED:
                {
                	if(!destroyed)
                    {
                		Toast.makeText(LinkActivity.this,
                				getResources().getString(R.string.set_threeg_connecting), Toast.LENGTH_LONG).show();
                    }
                	if(linkView != null)
                    {
                		linkView.setThreeGState(1);
                    }
                	break;
                }
                case TelephonyManager.DATA_DISCONNECTED:
				{
					if(linkView != null)
					{
						// A disconnect while both toggles show on leaves mobile data at 2, so a
						// handover of data to Wi-Fi does not clear it; onItemClick clears it
						// itself when data is turned off with Wi-Fi on.
						if(linkView.getWifiState() == 2 && linkView.getThreeGState() == 2)
							linkView.setThreeGState(2);
						else
							linkView.setThreeGState(0);
					}
					break;
				}
                // Any other state value marks the toggle as pending.
                default:
				{
					if(linkView != null)
					{
						linkView.setThreeGState(1);
					}
				}
            }
        }
    }

    @Override
    protected void clearLayouts()
    {
        // The listener is unregistered before it is dropped, so it no longer holds the activity.
        telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_NONE);
        linkView = null;
        signalListener = null;
        telephonyManager = null;
        super.clearLayouts();
        System.gc();
    }
    
    @Override
    protected void onDestroy()
    {
    	// The flag is set before the base call, so a callback arriving during or after destruction
    	// sees it and skips its toast.
    	destroyed = true;
    	super.onDestroy();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // The session opened here is ended in onStop, and the page_edit event is logged on every
        // start.
        FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
        FlurryAgent.logEvent("page_edit");
       
    }

    @Override
    public void onStop()
    {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }


}
