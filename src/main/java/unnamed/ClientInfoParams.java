/*
 * Builds the key-value fields of client messages that identify this device and app to a server.
 * The constructor collects a device property, telephony identifiers and two MAC addresses once.
 * fillRequest then writes a field set into a DataNode through addParam, choosing it by the type
 * stored with setMsgType. Per-message values such as UID, feedback text or CITYID come from
 * getParam, where entries added with putParam take precedence over the default shared preferences
 * of the context.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.ixvono.free.core.ApnHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

public class ClientInfoParams extends BaseRequest {
	/**
	 * Default shared preferences of the context; getParam falls back to them for keys not set
	 * through putParam.
	 */
	private SharedPreferences prefs;
	private Hashtable<String, String> params;
	private boolean initialized;
	private String userAgent;
	/**
	 * Written as the Sender field in every message type.
	 */
	private String senderId;
	private String imei;
	private String imsi;
	/**
	 * Uppercase hex digits without colons, or empty when Wi-Fi is enabled or loadCarrierMac finds
	 * no address.
	 */
	private String mac3g;
	private String wifiMac;

	public ClientInfoParams(Context ctx) {
		this.initialized = false;
		this.params = new Hashtable<String, String>();
		// Both MAC fields start empty, so a failed or skipped load still sends an empty value
		// rather than null.
		this.mac3g = "";
		this.wifiMac = "";

		this.prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		// Device name read from a system property; sent as UA in message types 1, 29 and 30.
		this.userAgent = ApnHelper.getSystemProperty("ro.product.device");

		if (ApnHelper.isUnicomOperator(ctx)) {
			this.senderId = "207";
		} else {
			this.senderId = "207";
		}
		TelephonyManager manager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		this.imei = manager.getDeviceId();
		this.imsi = manager.getSubscriberId();
		loadCarrierMac(ctx);
		loadWifiMac(ctx);
	}

	/**
	 * Fields shared by types 1, 7 and 28; types 29 and 30 write their own subset without IMEI,
	 * IMSI and the MAC addresses.
	 */
	private void addCommonParams(DataNode node) {
		addParam(node, "Sender", this.senderId);
		addParam(node, "Version", "1.0.0.0");
		// An absent or empty UID is sent as "0".
		addParam(node, "UID", getParam("UID").length() > 0 ? getParam("UID") : "0");
		addParam(node, "BID", "211");
		addParam(node, "CID", "2047000");
		addParam(node, "IMEI", this.imei);
		addParam(node, "IMSI", this.imsi);
		addParam(node, "WifiMac", this.wifiMac);
		addParam(node, "Mac3G", this.mac3g);
	}

	/**
	 * Removes colons and uppercases, so "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF"; null gives "".
	 */
	private String formatMac(String mac) {
		if (mac == null)
			return "";
		return mac.replace(":", "").toUpperCase();
	}

	/**
	 * Looks in the entries from putParam first and only then in shared preferences, returning ""
	 * when neither has the key.
	 */
	public String getParam(String key) {
		if (this.params.containsKey(key)) {
			return this.params.get(key);
		}
		return this.prefs.getString(key, "");
	}

	@Override
	protected void fillRequest(DataNode request) {
		// Type 1 registers, 7 sends feedback, 28 reports activity, 29 asks about client version
		// updates and 30 queries command info; any other type leaves the request without fields.
		if (this.type == 1) {
			addParam(request, "MsgType", "register");
			addCommonParams(request);
			addParam(request, "UA", this.userAgent);
			addParam(request, "ClientVersion", "ANDROIDNET_2.1.0");
		} else if (this.type == 7) {
			addParam(request, "MsgType", "feedBack");
			addCommonParams(request);

			// Holds Base64 of the UTF-8 text once setFeedBack has run; otherwise it is whatever
			// getParam finds.
			addParam(request, "FeedBackContent", getParam("FeedBackContent"));
			addParam(request, "MSISDN", getParam("MSISDN"));
			addParam(request, "FBType", "0");
			addParam(request, "ClientVersion", "ANDROIDNET_2.1.0");
		} else if (this.type == 28) {
			addParam(request, "MsgType", "userActivity");
			addCommonParams(request);

			addParam(request, "OPEN_APP", getParam("OPEN_APP"));
			addParam(request, "ClientVersion", "ANDROIDNET_2.1.0");
			// Local time as 14 digits, from year down to seconds, on a 24-hour clock.
			addParam(request, "REQ_TIME", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		} else if (this.type == 29) {
			addParam(request, "MsgType", "WlClientVersionUpdateService");
			addParam(request, "Sender", this.senderId);
			addParam(request, "Version", "1.0.0.0");
			addParam(request, "UID", getParam("UID").length() > 0 ? getParam("UID") : "0");
			addParam(request, "BID", "211");
			addParam(request, "CID", "2047000");
			addParam(request, "ClientVersion", "ANDROIDNET_2.1.0");
			addParam(request, "UA", this.userAgent);
			addParam(request, "lang", DataUsageUtils.getLanguage());
		} else if (this.type == 30) {
			addParam(request, "MsgType", "queryCmdInfo");
			addParam(request, "Sender", this.senderId);
			addParam(request, "Version", "1.0.0.0");
			addParam(request, "UID", getParam("UID").length() > 0 ? getParam("UID") : "0");
			addParam(request, "CID", "2047000");
			addParam(request, "BID", "211");

			addParam(request, "UA", this.userAgent);
			addParam(request, "ClientVersion", "ANDROIDNET_2.1.0");
			// Each of these five fields is taken from getParam, so putParam or the preferences
			// must supply them.
			addParam(request, "PID", getParam("PID") != null ? getParam("PID") : "0");
			addParam(request, "CITYID", getParam("CITYID") != null ? getParam("CITYID") : "0");
			addParam(request, "DID", getParam("DID") != null ? getParam("DID") : "0");
			addParam(request, "Carrier", getParam("Carrier") != null ? getParam("Carrier") : "0");
			addParam(request, "Brand", getParam("Brand") != null ? getParam("Brand") : "0");
		}
	}

	/**
	 * Reads the hardware address of a network interface from sysfs as the mobile MAC, but only
	 * while Wi-Fi is off or no WifiManager exists. An exception that reaches the outer catch
	 * leaves mac3g at its previous value.
	 */
	public void loadCarrierMac(Context context) {
		FileInputStream in = null;
		String macValue = null;
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager == null || !wifiManager.isWifiEnabled()) {
			try {
				// listFiles returns null when the directory cannot be listed; the loop then throws
				// and the outer catch leaves mac3g unchanged.
				File[] interfaces = new File("/sys/class/net/").listFiles();

				int i;
				// the first interface other than loopback is used, whether or not its carrier could be read
				for (i = 0; i < interfaces.length; i++) {
					if (interfaces[i].isDirectory() && !interfaces[i].getName().equalsIgnoreCase("lo")) {
						try {
							in = new FileInputStream(interfaces[i].getPath() + "/carrier");
							in.read();
						} catch (Exception e) {
							if (in != null)
								try {
									in.close();
								} catch (IOException e1) {
									e1.printStackTrace();
								}
						} finally {
							if (in != null)
								try {
									in.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
						}
						break;
					}
				}

				// An index below the length means the loop stopped on an interface; otherwise
				// macValue stays null and mac3g becomes "".
				if (i < interfaces.length) {
					try {
						String line = null;
						in = new FileInputStream("/sys/class/net/" + interfaces[i].getName() + "/address");
						// The buffer is sized by available(), so an empty file leaves macValue
						// null.
						byte[] buffer = new byte[in.available()];

						if (buffer.length > 0) {
							in.read(buffer);
							line = new String(buffer);
							try {
								// Keeps the text up to the first newline, so "aa:bb:cc:dd:ee:ff\n"
								// gives "aa:bb:cc:dd:ee:ff"; text that starts with a newline
								// leaves macValue null.
								int index = line.indexOf("\n");
								if (index == -1)
									macValue = line;
								else {
									line = line.substring(0, index);
									if (line.length() != 0)
										macValue = line;
								}
							} catch (Exception e) {
								macValue = line;
							}
						}
					} catch (Exception e) {
						if (in != null)
							try {
								in.close();
							} catch (IOException e1) {
								e1.printStackTrace();
							}
					} finally {
						if (in != null)
							try {
								in.close();
							} catch (IOException e) {
								e.printStackTrace();
							}

					}
				}
				this.mac3g = formatMac(macValue);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Takes the MAC from the current Wi-Fi connection info; wifiMac keeps its old value when the
	 * manager, the info or the address is null.
	 */
	public void loadWifiMac(Context context) {
		WifiManager wManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wManager != null) {
			WifiInfo wifiInfo = wManager.getConnectionInfo();
			if (wifiInfo != null) {
				String value = wifiInfo.getMacAddress();
				if (value != null)
					this.wifiMac = formatMac(value);
			}
		}
	}

	/**
	 * A value set here overrides the preference with the same key in getParam; Hashtable throws
	 * NullPointerException on a null key or value.
	 */
	public void putParam(String key, String value) {
		this.params.put(key, value);
	}

	/**
	 * Stores the text as Base64 of its UTF-8 bytes, later sent as FeedBackContent in type 7
	 * messages. Every Java platform supports UTF-8, so the catch is not reached.
	 */
	public void setFeedBack(String content) {
		byte[] buff = null;
		try {
			buff = content.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		putParam("FeedBackContent", Base64Util.encode(buff));
	}

	/**
	 * Selects which branch fillRequest takes, so it must be called before the request is filled.
	 */
	public void setMsgType(int type) {
		this.type = type;
	}

}
