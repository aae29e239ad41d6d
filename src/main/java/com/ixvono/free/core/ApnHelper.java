/*
 * Reads and writes the device APN table through the telephony carriers content provider and its
 * preferred-APN row, and builds ApnConfig templates for several operators' APNs. getCurrentApn
 * chains getPreferredApnId into queryApnById. saveApn first asks queryDefaultApns for a duplicate,
 * and otherwise inserts the row, flags it current and can make it preferred through
 * setPreferredApn. The operator checks compare the network operator code with fixed lists and
 * cache the answer in static fields. System properties are read by reflection through
 * getSystemProperty, which several builders use for the SIM operator code.
 */
package com.ixvono.free.core;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;
import java.util.Vector;

public class ApnHelper {
	
    /**
     * Cached results of the operator checks, where null means not yet computed. Once set they
     * never change for the life of the process, so the operator code seen by the first call
     * decides every later answer.
     */
    private static Boolean isCmcc = null;
    private static Boolean isUnicom = null;
    private static Boolean isTelecom = null;
    
    /**
     * Writes apnId into the preferred-APN row. Returns true only when the provider reports at
     * least one updated row; any exception, such as a refused write, yields false.
     */
    public static boolean setPreferredApn(Context ctx, String apnId) {
		boolean ret = false;
		try {
			Uri uri = Uri.parse("content://telephony/carriers/preferapn");
			ContentResolver cr = ctx.getContentResolver();
			ContentValues values = new ContentValues();
			values.put("apn_id", apnId);
			if (cr.update(uri, values, null, null) > 0) {
				ret = true;
			}
		} catch (Exception e) {
		}
		return ret;
	}
    
    /**
     * Returns the _id of the first row of the preferred-APN query. It returns null when the query
     * has no rows or reading throws, and the literal "unkown" when no cursor comes back;
     * getCurrentApn passes that value on as an id.
     */
    private static String getPreferredApnId(Context ctx) {
		String ret = null;
		
		// Cursor
		Cursor cursor = null;
		// Build the query
		Uri content = Uri.parse("content://telephony/carriers/preferapn");
		String[] projection = { "_id" };
		
		// Get the ContentResolver
		ContentResolver cr = ctx.getContentResolver();
		// Exec the query
		cursor = cr.query(content, projection, null, null, null);
		try {
			if (cursor == null) {
				ret = "unkown";
			} else {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					ret = cursor.getString(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the cursor even when reading the row throws.
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return ret;
	}
    
    /**
     * Matches name and apn exactly, and only rows of type 'default' with current=1. Returns null
     * rather than an empty vector when nothing matches, and when the query yields no cursor.
     */
    public static Vector<ApnConfig> queryDefaultApns(Context ctx, String apnName, String apn) {
		Vector<ApnConfig> vApns = null;
		// Build the query
		Uri uri = Uri.parse("content://telephony/carriers");
		// The column order here fixes the indexes read below: 0 is _id and so on through 7, which
		// is mnc.
		String[] projection = { "_id", "name", "apn", "type", "server", "port", "mcc", "mnc" };
		String selection = "name=? and apn=? and type='default' and current=1";
		// String.valueOf turns a null argument into the text "null", so a null name or apn is
		// matched literally rather than as SQL NULL.
		String[] selectionArgs = { String.valueOf(apnName), String.valueOf(apn) };
		String sortOrder = "name DESC";
		
		Cursor cursor = ctx.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
		if (cursor == null)
			return null;
		
		if (cursor.getCount() > 0) {
			vApns = new Vector<ApnConfig>(10);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String id = cursor.getString(0);
				String name = cursor.getString(1);
				String apnn = cursor.getString(2);
				String type = cursor.getString(3);
				String server = cursor.getString(4);
				String port = cursor.getString(5);
				String mcc = cursor.getString(6);
				String mnc = cursor.getString(7);
				
				ApnConfig apnm = new ApnConfig();
				apnm.setId(id);
				apnm.setName(name);
				apnm.setApn(apnn);
				apnm.setType(type);
				apnm.setServer(server);
				apnm.setPort(port);
				apnm.setMcc(mcc);
				apnm.setMnc(mnc);
				// numeric is rebuilt from mcc and mnc rather than read from the row, e.g. "460"
				// and "01" give "46001".
				apnm.setNumeric(apnm.getMcc() + apnm.getMnc());
				vApns.add(apnm);
				cursor.moveToNext();
			}
			cursor.close();
		} else {
			cursor.close();
		}
		
		return vApns;
	}
    
    /**
     * Looks up a carrier row by _id with all columns and copies selected fields by column name. It
     * returns null when no row matches or when anything in the try throws, including a null
     * cursor. Unlike queryDefaultApns, numeric comes from the row's own column, and type and
     * server are left unset.
     */
    public static ApnConfig queryApnById(Context ctx, String apnConfigId) {
		// 查询数据库
		Uri preferApnUri = Uri.parse("content://telephony/carriers");
		Cursor apnCursor = null;
		try {
			apnCursor = ctx.getContentResolver().query(preferApnUri, null, "_id=?", new String[] { apnConfigId }, "name DESC");
			
			int idIndex = apnCursor.getColumnIndex("_id");
			int nameIndex = apnCursor.getColumnIndex("name");
			int numericIndex = apnCursor.getColumnIndex("numeric");
			int mccIndex = apnCursor.getColumnIndex("mcc");
			int mncIndex = apnCursor.getColumnIndex("mnc");
			int apnIndex = apnCursor.getColumnIndex("apn");
			int proxyIndex = apnCursor.getColumnIndex("proxy");
			int portIndex = apnCursor.getColumnIndex("port");
			int userIndex = apnCursor.getColumnIndex("user");
			
			apnCursor.moveToFirst();
			// 如果存在相应记录
			if (apnCursor.getCount() > 0) {
				// 创建APN对象
				ApnConfig apnm = new ApnConfig();
				apnm.setId(apnCursor.getString(idIndex));
				apnm.setName(apnCursor.getString(nameIndex));
				apnm.setApn(apnCursor.getString(apnIndex));
				apnm.setMcc(apnCursor.getString(mccIndex));
				apnm.setMnc(apnCursor.getString(mncIndex));
				apnm.setProxy(apnCursor.getString(proxyIndex));
				apnm.setPort(apnCursor.getString(portIndex));
				apnm.setNumeric(apnCursor.getString(numericIndex));
				apnm.setUser(apnCursor.getString(userIndex));
				return apnm;
			}
		} catch (Exception e) {
			return null;
		} finally {
			// This close still runs after the return inside the try.
			if (apnCursor != null) {
				apnCursor.close();
			}
		}
		
		return null;
	}
    
    /**
     * Returns null when the preferred row gives no id; otherwise returns whatever queryApnById
     * finds for that id, which may also be null.
     */
    public static ApnConfig getCurrentApn(Context ctx) {
		String preferredApnId = getPreferredApnId(ctx);
		if (preferredApnId == null)
			return null;
		return queryApnById(ctx, preferredApnId);
	}
    
    public static TelephonyManager getTelephonyManager(Context ctx) {
		return (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
	}
    
    /**
     * If a current default APN with the same name and apn exists, nothing is inserted. It becomes
     * preferred only when preferred is true, and -1 is returned otherwise even though it exists, or
     * when the preferred write is refused.
     * Otherwise the row is inserted, marked current=1 and optionally made preferred, and its id is
     * returned; -1 means the insert failed.
     */
    public static int saveApn(Context ctx, ApnConfig apnm, boolean preferred) {
		Vector<ApnConfig> vApns = queryDefaultApns(ctx, apnm.getName(), apnm.getApn());
		int ret = -1;
		if (vApns != null && vApns.size() > 0) {
			if (preferred) {
				// Only the first of possibly several matching rows is made preferred, and its id
				// is parsed to the return value only if that write succeeds.
				String id = vApns.get(0).getId();
				if (ApnHelper.setPreferredApn(ctx, id))
					ret = Integer.parseInt(id);
			}
		} else {
			try {
				ContentValues values = new ContentValues();
				values.put("name", apnm.getName());
				values.put("apn", apnm.getApn());
				values.put("proxy", apnm.getProxy());
				values.put("port", apnm.getPort());
				values.put("mmsproxy", apnm.getMmsProxy()); // 彩信代理
				values.put("mmsport", apnm.getMmsPort()); // 彩信代理端口
				values.put("user", apnm.getUser()); // 用户名
				values.put("server", apnm.getServer());
				values.put("password", apnm.getPassword()); // 密码
				values.put("mmsc", apnm.getMmsc()); // 彩信中心
				values.put("type", apnm.getType());
				values.put("mcc", apnm.getMcc()); // 国家
				values.put("mnc", apnm.getMnc()); // 运营商
				values.put("numeric", apnm.getNumeric()); // 国家+运营商
				
				Uri destUri = ctx.getContentResolver().insert(Uri.parse("content://telephony/carriers"), values);
				if (destUri != null) {
					
					// The new row's id is the text after the last slash of the returned URI, e.g.
					// a URI ending in /57 gives "57" and a return value of 57.
					String sUri = destUri.toString();
					int i = sUri.lastIndexOf('/');
					
					if (i > -1) {
						String id = sUri.substring(i + 1);
						
						values.clear();
						// Flagging the new row current=1 lets later queryDefaultApns calls find
						// it, because they filter on current=1. A second saveApn with the same
						// name and apn then takes the duplicate branch instead of inserting again.
						values.put("current", 1);
						
						int rss = ctx.getContentResolver().update(Uri.parse("content://telephony/carriers"), values, " _id=?", new String[] { id });
						if (rss > 0) {
							// The update count only drives this log line; ret is set below whether
							// or not the flag was written.
							System.out.println("Update Apn current == 1");
						}
						
						if (preferred) {
							// The result of the preferred write is ignored here, so the new id is
							// returned even if that write is refused.
							ApnHelper.setPreferredApn(ctx, id);
						}
						ret = Integer.parseInt(id);
					}
				}
				
			} catch (Exception e) {
				// Any failure in the insert branch leaves ret at -1.
				e.printStackTrace();
			}
		}
		
		return ret;
	}
    
    /**
     * Returns true when the platform-version property contains the marker in any letter case. An
     * empty or absent property gives false.
     */
    public static boolean isOphonePlatform(Context ctx) {
    	boolean isOphone = false;
    	String pv = getSystemProperty("apps.setting.platformversion");
    	if (pv != null) {
    		if (pv.toLowerCase().indexOf("ophone") > -1) isOphone = true;
    	}
    	return isOphone;
    }
    
    /**
     * Joins manufacturer and model with a colon, e.g. two empty properties give just ":".
     */
    public static String getDeviceInfo() {
    	StringBuffer b = new StringBuffer();
    	String manufacturer = getSystemProperty("ro.product.manufacturer");
    	String model = getSystemProperty("ro.product.model");
    	
    	return b.append(manufacturer).append(":").append(model).toString();
    }
    
    public static String getBuildDisplayId() {
    	StringBuffer b = new StringBuffer();
    	String bdid = getSystemProperty("ro.build.display.id");
    	return b.append(bdid).toString();
    }
    
    /**
     * Calls android.os.SystemProperties.get(String) by reflection with a null receiver, since it
     * is a static method. On any reflection failure it prints the stack trace and returns the
     * empty string it started with.
     */
    public static String getSystemProperty(String lable) {
		String ret = "";
		try {
			Class _SystemProperties = Class.forName("android.os.SystemProperties");
			Method method = _SystemProperties.getMethod("get", new Class[] { String.class });
			Object[] params = new Object[] { lable };
			ret = (String) method.invoke(null, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
    
    /**
     * Compares the MCC+MNC string from getNetworkOperator with four fixed codes and caches the
     * answer on the first call.
     */
    public static boolean isCmccOperator(Context ctx) {
    	if (isCmcc == null) {
    		String networkOper = getTelephonyManager(ctx).getNetworkOperator();
    		isCmcc = new Boolean("46000".equals(networkOper)
                	|| "46002".equals(networkOper)
                	|| "45412".equals(networkOper)
                	|| "46007".equals(networkOper));
    	}
        return isCmcc.booleanValue();
    }

    public static boolean isUnicomOperator(Context ctx) {
    	if (isUnicom == null) {
    		String networkOper = getTelephonyManager(ctx).getNetworkOperator();
    		isUnicom = new Boolean("46001".equals(networkOper));
    	}
        return isUnicom.booleanValue();
    }
    
    /**
     * Accepts either a five-character or a six-character code.
     */
    public static boolean isTelecomOperator(Context ctx) {
    	if (isTelecom == null) {
    		String networkOper = getTelephonyManager(ctx).getNetworkOperator();
    		isTelecom = new Boolean("46003".equals(networkOper)
                    || "460003".equals(networkOper));
    	}
        return isTelecom.booleanValue();
    }
    
    /**
     * Returns false when there is no active network or it is Wi-Fi, so the APN table is read only
     * on other connections. Otherwise it returns true only if the current APN's apn exactly equals
     * one of the three names, with case counting.
     */
    public static boolean isUsingWapApn(Context ctx) {
		boolean ret = false;

		String[] wapStr = { "cmwap", "uniwap", "3gwap" };

		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo aNet = cm.getActiveNetworkInfo();
		if (aNet == null || aNet.getType() == ConnectivityManager.TYPE_WIFI) {
			return ret;
		}

		ApnConfig cfg = getCurrentApn(ctx);
		if (cfg == null)
			return ret;

		for (int i = 0; i < wapStr.length; i++) {
			if (wapStr[i].equals(cfg.getApn())) {
				ret = true;
				break;
			}
		}

		return ret;
	}
    
    /**
     * Decides by the current APN's user field, not its apn. Returns true when user contains the
     * marker as a substring; returns false when there is no current APN or when user is null or
     * empty.
     */
    public static boolean isCtwapApn(Context ctx) {
		ApnConfig cfg = getCurrentApn(ctx);
		if (cfg == null)
			return false;
		String user = cfg.getUser();
		if (user == null || "".equals(user))
			return false;
		int index = user.indexOf("ctwap");
		if (index > -1)
			return true;
		return false;
	}
    
    /**
     * Takes mcc and mnc from the SIM operator property: the first three characters become mcc and
     * the rest mnc, so "46002" gives 460 and 02. Values shorter than five characters keep the
     * defaults. Proxy and port are empty strings rather than null.
     */
    public static ApnConfig buildCmnetApn(Context ctx, String name) {
		String opNumeric = getSystemProperty("gsm.sim.operator.numeric");
		String mcc = "460";
		String mnc = "00";
		if (opNumeric.length() >= 5) {
			mcc = opNumeric.substring(0, 3);
			mnc = opNumeric.substring(3);
		}

		ApnConfig apn = new ApnConfig();
		apn.setApn("cmnet");
		apn.setName(name);
		apn.setMcc(mcc);
		apn.setMnc(mnc);
		apn.setNumeric(apn.getMcc() + apn.getMnc());
		apn.setProxy("");
		apn.setPort("");
		apn.setType("default");

		return apn;
	}
    
    /**
     * Uses the same SIM code split as buildCmnetApn, with a proxy on port 80 for a default-type
     * APN.
     */
    public static ApnConfig buildCmwapApn(Context ctx, String name) {
		String opNumeric = getSystemProperty("gsm.sim.operator.numeric");
		String mcc = "460";
		String mnc = "00";
		if (opNumeric.length() >= 5) {
			mcc = opNumeric.substring(0, 3);
			mnc = opNumeric.substring(3);
		}

		ApnConfig apn = new ApnConfig();
		apn.setApn("cmwap");
		apn.setName(name);
		apn.setMcc(mcc);
		apn.setMnc(mnc);
		apn.setNumeric(apn.getMcc() + apn.getMnc());
		apn.setProxy("010.000.000.172");
		apn.setPort("80");
		apn.setType("default");

		return apn;
	}
    
    /**
     * Works like buildCmwapApn but has type mms and fills the MMSC, MMS proxy and MMS port as well
     * as the ordinary proxy.
     */
    public static ApnConfig buildCmwapMmsApn(Context ctx, String name) {
		String opNumeric = getSystemProperty("gsm.sim.operator.numeric");
		String mcc = "460";
		String mnc = "00";
		if (opNumeric.length() >= 5) {
			mcc = opNumeric.substring(0, 3);
			mnc = opNumeric.substring(3);
		}

		ApnConfig apn = new ApnConfig();
		apn.setApn("cmwap");
		apn.setName(name);
		apn.setMcc(mcc);
		apn.setMnc(mnc);
		apn.setMmsc("http://mmsc.monternet.com");
		apn.setNumeric(apn.getMcc() + apn.getMnc());
		apn.setMmsProxy("010.000.000.172");
		apn.setMmsPort("80");
		apn.setProxy("010.000.000.172"); // proxy
		apn.setPort("80"); // proxy port
		apn.setType("mms");

		return apn;
	}
    
    /**
     * Unlike the SIM-based builders above, takes the code from the registered network operator. A
     * six-character code such as "460003" splits into 460 and 003.
     */
    public static ApnConfig buildUniwapApn(Context ctx, String name) {
		String opNumeric = getTelephonyManager(ctx).getNetworkOperator();
		String mcc = "460";
		String mnc = "01";
		if (opNumeric.length() >= 5) {
			mcc = opNumeric.substring(0, 3);
			mnc = opNumeric.substring(3);
		}

		ApnConfig apn = new ApnConfig();
		apn.setApn("uniwap");
		apn.setName(name);
		apn.setMcc(mcc);
		apn.setMnc(mnc);
		apn.setNumeric(apn.getMcc() + apn.getMnc());
		apn.setProxy("010.000.000.172");
		apn.setPort("80");
		apn.setType("default");

		return apn;
	}
    
    /**
     * Uses the same network-operator split as buildUniwapApn, with type mms and MMS fields filled.
     */
    public static ApnConfig buildUniwapMmsApn(Context ctx, String name) {
		String opNumeric = getTelephonyManager(ctx).getNetworkOperator();
		String mcc = "460";
		String mnc = "01";
		if (opNumeric.length() >= 5) {
			mcc = opNumeric.substring(0, 3);
			mnc = opNumeric.substring(3);
		}

		ApnConfig apn = new ApnConfig();
		apn.setApn("uniwap");
		apn.setName(name);
		apn.setMcc(mcc);
		apn.setMnc(mnc);
		apn.setMmsc("http://mmsc.myuni.com.cn");
		apn.setNumeric(apn.getMcc() + apn.getMnc());
		apn.setMmsProxy("010.000.000.172");
		apn.setMmsPort("80");
		apn.setProxy("010.000.000.172"); // proxy
		apn.setPort("80"); // proxy port
		apn.setType("mms");

		return apn;
	}
    
    /**
     * Uses the same network-operator split, with type default and empty proxy and port.
     */
    public static ApnConfig build3gnetApn(Context ctx, String name) {
		String opNumeric = getTelephonyManager(ctx).getNetworkOperator();
		String mcc = "460";
		String mnc = "01";
		if (opNumeric.length() >= 5) {
			mcc = opNumeric.substring(0, 3);
			mnc = opNumeric.substring(3);
		}

		ApnConfig apn = new ApnConfig();
		apn.setApn("3gnet");
		apn.setName(name);
		apn.setMcc(mcc);
		apn.setMnc(mnc);
		apn.setNumeric(apn.getMcc() + apn.getMnc());
		apn.setProxy("");
		apn.setPort("");
		apn.setType("default");

		return apn;
	}
    
    /**
     * Uses the same network-operator split, with type default and a proxy on port 80.
     */
    public static ApnConfig build3gwapApn(Context ctx, String name) {
		String opNumeric = getTelephonyManager(ctx).getNetworkOperator();
		String mcc = "460";
		String mnc = "01";
		if (opNumeric.length() >= 5) {
			mcc = opNumeric.substring(0, 3);
			mnc = opNumeric.substring(3);
		}

		ApnConfig apn = new ApnConfig();
		apn.setApn("3gwap");
		apn.setName(name);
		apn.setMcc(mcc);
		apn.setMnc(mnc);
		apn.setNumeric(apn.getMcc() + apn.getMnc());
		apn.setProxy("010.000.000.172");
		apn.setPort("80");
		apn.setType("default");

		return apn;
	}
    
    /**
     * Uses fixed mcc and mnc with no lookup and sets user and password; isCtwapApn later matches
     * on that user. No proxy is set, unlike buildCtwapProxyApn.
     */
    public static ApnConfig buildCtwapApn(Context ctx, String name) {
		ApnConfig apn = new ApnConfig();
		apn.setApn("#777");
		apn.setName(name);
		apn.setMcc("460");
		apn.setMnc("03");
		apn.setUser("ctwap@mycdma.cn"); // user
		apn.setPassword("vnet.mobi"); // password
		apn.setNumeric(apn.getMcc() + apn.getMnc());
		apn.setType("default");

		return apn;
	}
    
    /**
     * Same as buildCtwapApn, with a proxy on port 80 added.
     */
    public static ApnConfig buildCtwapProxyApn(Context ctx, String name) {
		ApnConfig apn = new ApnConfig();
		apn.setApn("#777");
		apn.setName(name);
		apn.setMcc("460");
		apn.setMnc("03");
		apn.setUser("ctwap@mycdma.cn"); // user
		apn.setPassword("vnet.mobi"); // password
		apn.setNumeric(apn.getMcc() + apn.getMnc());
		apn.setProxy("010.000.000.200");
		apn.setPort("80");
		apn.setType("default");

		return apn;
	}
    
    /**
     * Has type mms and sets a password but no user, so isCtwapApn returns false while this APN is
     * current.
     */
    public static ApnConfig buildCtwapMmsApn(Context ctx, String name) {
		ApnConfig apn = new ApnConfig();
		apn.setApn("#777");
		apn.setName(name);
		apn.setMmsc("http://mmsc.vnet.mobi"); // mmsc
		apn.setPassword("vnet.mobi"); // password
		apn.setMcc("460"); // mcc
		apn.setMnc("03"); // mnc
		apn.setMmsProxy("010.000.000.200"); // mms proxy
		apn.setNumeric(apn.getMcc() + apn.getMnc()); // mcc+mnc
		apn.setMmsPort("80"); // mms port
		apn.setProxy("010.000.000.200"); // proxy
		apn.setPort("80"); // proxy port
		apn.setType("mms");

		return apn;
	}
    
    /**
     * Uses the same network-operator split as buildUniwapApn, with type default and empty proxy
     * and port.
     */
    public static ApnConfig buildUninetApn(Context ctx, String name) {
		String opNumeric = getTelephonyManager(ctx).getNetworkOperator();
		String mcc = "460";
		String mnc = "01";
		if (opNumeric.length() >= 5) {
			mcc = opNumeric.substring(0, 3);
			mnc = opNumeric.substring(3);
		}

		ApnConfig apn = new ApnConfig();
		apn.setApn("uninet");
		apn.setName(name);
		apn.setMcc(mcc);
		apn.setMnc(mnc);
		apn.setNumeric(apn.getMcc() + apn.getMnc());
		apn.setProxy("");
		apn.setPort("");
		apn.setType("default");

		return apn;
	}
}
