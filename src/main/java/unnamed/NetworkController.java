/*
 * Switches mobile data on or off through hidden platform calls reached by reflection: the
 * ITelephony object taken from TelephonyManager when the controller is built, and
 * ConnectivityManager's setMobileDataEnabled. Each switch method returns true when its reflective
 * call finishes and false on any exception. The boolean that the telephony calls return is only
 * printed, not passed back.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;

public class NetworkController {
	private Context context;
	private WifiManager wifiManager;
	private ITelephony telephony;

	public NetworkController(Context context) {
		this.context = context;
		init();
	}

	private void init() {
		telephony = getTelephony();
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * If getDeclaredMethod fails, getITelephony stays null and the invoke below throws, which the
	 * second catch absorbs; telephony is then null and enableData and disableData return false at
	 * once.
	 */
	private ITelephony getTelephony() {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		Method getITelephony = null;
		try {
			getITelephony = TelephonyManager.class.getDeclaredMethod("getITelephony", (Class[]) null);
			getITelephony.setAccessible(true);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		ITelephony iTele = null;
		try {
			iTele = (ITelephony) getITelephony.invoke(manager, (Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return iTele;
	}

	public boolean disableData() {
		if (telephony == null)
			return false;
		try {
			// getDeclaredMethod looks only at methods declared on the runtime class of the
			// telephony object, not on its supertypes.
			Method m = telephony.getClass().getDeclaredMethod("disableDataConnectivity", new Class[] {});
			m.setAccessible(true);
			boolean result = (Boolean) m.invoke(telephony);
			System.out.println("disableDataConnection=" + result);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("============异常==============>");
			return false;
		}
	}

	/**
	 * Uses the context passed in, not the one held by the controller.
	 */
	public boolean setMobileData(Context context, boolean enabled) {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			Class myclass = connectivityManager.getClass();

			Method m = myclass.getDeclaredMethod("setMobileDataEnabled", new Class[] { boolean.class });

			m.setAccessible(true);
			m.invoke(connectivityManager, enabled);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Does the same as disableData, but through enableDataConnectivity.
	 */
	public boolean enableData() {
		if (telephony == null)
			return false;
		try {
			Method m = telephony.getClass().getDeclaredMethod("enableDataConnectivity", new Class[] {});
			m.setAccessible(true);
			boolean result = (Boolean) m.invoke(telephony);
			System.out.println("enableDataConnection=" + result);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
