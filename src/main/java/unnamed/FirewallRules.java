/*
 * Keeps the per-app block lists and turns them into iptables commands. loadAppItems builds the
 * list from installed apps and the saved uids and keeps it in a static field; callers change the
 * entries' flags, and applyRules saves those flags before applySavedRules rebuilds the chains.
 * Every iptables call goes through runScript, which feeds a script to su and returns its exit
 * code. The enabled flag and the rules actually in force can therefore differ until an apply or
 * clear call succeeds.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.List;

/**
 * Per-app firewall over iptables, run through the root shell (su). Blocked uids are kept in the
 * default SharedPreferences; applied, each becomes a rule
 * "-A droidwall-3g|droidwall-wifi -m owner --uid-owner app_(uid-10000) -j droidwall-reject",
 * the form RuleParser reads back.
 */
public class FirewallRules {

	/**
	 * One row of the firewall list: an app uid with the labels of its packages and where it is
	 * blocked.
	 */
	public static class FirewallRuleEntry {
		public int uid;
		public String[] names;
		public boolean mobileBlocked;
		public boolean wifiBlocked;
	}

	/**
	 * Saved uids are joined by '|' with no leading or trailing bar, for example "10023|10057".
	 */
	private static final String PREF_ENABLED = "firewall_enabled";
	private static final String PREF_UIDS_3G = "firewall_uids_3g";
	private static final String PREF_UIDS_WIFI = "firewall_uids_wifi";

	/**
	 * In iptables, a trailing '+' makes the name a prefix, so rmnet+ matches rmnet0, rmnet1 and so
	 * on.
	 */
	private static final String[] INTERFACES_3G = { "rmnet+", "pdp+", "ppp+" };
	private static final String[] INTERFACES_WIFI = { "wlan+", "tiwlan+", "eth+" };

	/**
	 * The list last loaded by loadAppItems; applyRules saves its choices.
	 */
	private static FirewallRuleEntry[] apps;

	public static boolean isEnabled(Context ctx) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		return prefs.getBoolean(PREF_ENABLED, false);
	}

	public static void setEnabled(Context ctx, boolean enabled) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(ctx).edit();
		editor.putBoolean(PREF_ENABLED, enabled);
		editor.commit();
	}

	/**
	 * Lists installed apps that may use the network (uid from 10000), one entry per uid, blocked
	 * as saved.
	 */
	public static FirewallRuleEntry[] loadAppItems(Context ctx) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		// Wrapping the list in '|' means a search for |uid| matches whole numbers only: in
		// "|10023|10057|", a search for |1002| finds nothing.
		String uids3g = "|" + prefs.getString(PREF_UIDS_3G, "") + "|";
		String uidsWifi = "|" + prefs.getString(PREF_UIDS_WIFI, "") + "|";

		PackageManager pm = ctx.getPackageManager();
		List<ApplicationInfo> installed = pm.getInstalledApplications(0);
		HashMap<Integer, FirewallRuleEntry> map = new HashMap<Integer, FirewallRuleEntry>();
		for (ApplicationInfo info : installed) {
			// Uids below FIRST_APPLICATION_UID belong to the system, and apps without INTERNET
			// cannot use the network, so neither kind is listed.
			if (info.uid < android.os.Process.FIRST_APPLICATION_UID
					|| pm.checkPermission(Manifest.permission.INTERNET, info.packageName) != PackageManager.PERMISSION_GRANTED) {
				continue;
			}
			String name = pm.getApplicationLabel(info).toString();
			// Packages that share a uid share one entry, because the rules match by uid only;
			// their labels collect in names, and the blocked flags depend on the uid alone.
			FirewallRuleEntry entry = map.get(info.uid);
			if (entry == null) {
				entry = new FirewallRuleEntry();
				entry.uid = info.uid;
				entry.names = new String[] { name };
				entry.mobileBlocked = uids3g.indexOf("|" + info.uid + "|") > -1;
				entry.wifiBlocked = uidsWifi.indexOf("|" + info.uid + "|") > -1;
				map.put(info.uid, entry);
			} else {
				String[] names = new String[entry.names.length + 1];
				System.arraycopy(entry.names, 0, names, 0, entry.names.length);
				names[entry.names.length] = name;
				entry.names = names;
			}
		}
		// The values come out in HashMap order, so the list is unsorted and its order may change
		// between loads.
		apps = map.values().toArray(new FirewallRuleEntry[map.size()]);
		return apps;
	}

	/**
	 * @param save first stores the choices of the loaded list as the saved rules
	 */
	public static boolean applyRules(Context ctx, boolean save, boolean showErrors) {
		// Builds the same '|'-joined format that loadAppItems reads; an entry blocked on neither
		// network adds nothing.
		if (save && apps != null) {
			StringBuilder uids3g = new StringBuilder();
			StringBuilder uidsWifi = new StringBuilder();
			for (FirewallRuleEntry entry : apps) {
				if (entry.mobileBlocked) {
					if (uids3g.length() > 0) {
						uids3g.append('|');
					}
					uids3g.append(entry.uid);
				}
				if (entry.wifiBlocked) {
					if (uidsWifi.length() > 0) {
						uidsWifi.append('|');
					}
					uidsWifi.append(entry.uid);
				}
			}
			SharedPreferences.Editor editor = PreferenceManager
					.getDefaultSharedPreferences(ctx).edit();
			editor.putString(PREF_UIDS_3G, uids3g.toString());
			editor.putString(PREF_UIDS_WIFI, uidsWifi.toString());
			editor.commit();
		}
		return applySavedRules(ctx, showErrors);
	}

	/**
	 * Writes the saved rules into the chains, hooked into OUTPUT. Does nothing and returns false
	 * while the firewall is disabled.
	 */
	public static boolean applySavedRules(Context ctx, boolean showErrors) {
		if (!isEnabled(ctx)) {
			return false;
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		StringBuilder script = new StringBuilder();
		// -N creates each chain and hides the error when the chain already exists. The flushes
		// after it must succeed, or '|| exit' ends the script with the failed command's non-zero
		// code, which makes this method return false.
		script.append("iptables -N droidwall 2>/dev/null\n");
		script.append("iptables -N droidwall-3g 2>/dev/null\n");
		script.append("iptables -N droidwall-wifi 2>/dev/null\n");
		script.append("iptables -N droidwall-reject 2>/dev/null\n");
		script.append("iptables -F droidwall || exit\n");
		script.append("iptables -F droidwall-3g || exit\n");
		script.append("iptables -F droidwall-wifi || exit\n");
		script.append("iptables -F droidwall-reject || exit\n");
		// Deleting the OUTPUT jump before inserting it at position 1 keeps exactly one jump,
		// however many times the rules are applied.
		script.append("iptables -D OUTPUT -j droidwall 2>/dev/null\n");
		script.append("iptables -I OUTPUT 1 -j droidwall || exit\n");
		script.append("iptables -A droidwall-reject -j REJECT || exit\n");
		// Outgoing traffic passes through droidwall to the 3g or wifi chain according to its
		// interface; traffic on any other interface is not filtered.
		for (String itf : INTERFACES_3G) {
			script.append("iptables -A droidwall -o " + itf + " -j droidwall-3g || exit\n");
		}
		for (String itf : INTERFACES_WIFI) {
			script.append("iptables -A droidwall -o " + itf + " -j droidwall-wifi || exit\n");
		}
		appendUidRules(script, "droidwall-3g", prefs.getString(PREF_UIDS_3G, ""));
		appendUidRules(script, "droidwall-wifi", prefs.getString(PREF_UIDS_WIFI, ""));
		// The output buffer is thrown away after the call; only the exit code and, with
		// showErrors, the toast use it.
		return runScript(ctx, script.toString(), new StringBuilder(), showErrors) == 0;
	}

	private static void appendUidRules(StringBuilder script, String chain, String uids) {
		for (String uid : uids.split("\\|")) {
			if (uid.length() > 0) {
				// Uid 10057 becomes --uid-owner app_57. An entry that is not a number makes
				// Integer.parseInt throw NumberFormatException out of this method.
				script.append("iptables -A " + chain + " -m owner --uid-owner app_"
						+ (Integer.parseInt(uid) - android.os.Process.FIRST_APPLICATION_UID) + " -j droidwall-reject || exit\n");
			}
		}
	}

	/**
	 * clearRules without showing errors; the saved choices are kept.
	 */
	public static boolean purgeRules(Context ctx) {
		return clearRules(ctx, false);
	}

	/**
	 * Removes the chains and, when that worked, marks the firewall disabled.
	 */
	public static boolean clearRules(Context ctx, boolean showErrors) {
		// Every step hides its errors and the script ends with exit 0, so missing chains do not
		// count as a failure; a non-zero code here comes from su rather than from iptables.
		StringBuilder script = new StringBuilder();
		script.append("iptables -D OUTPUT -j droidwall 2>/dev/null\n");
		script.append("iptables -F droidwall 2>/dev/null\n");
		script.append("iptables -F droidwall-3g 2>/dev/null\n");
		script.append("iptables -F droidwall-wifi 2>/dev/null\n");
		script.append("iptables -F droidwall-reject 2>/dev/null\n");
		// -X removes a chain only when it is empty and nothing refers to it, which is why the jump
		// is deleted and the chains are flushed first.
		script.append("iptables -X droidwall 2>/dev/null\n");
		script.append("iptables -X droidwall-3g 2>/dev/null\n");
		script.append("iptables -X droidwall-wifi 2>/dev/null\n");
		script.append("iptables -X droidwall-reject 2>/dev/null\n");
		script.append("exit 0\n");
		if (runScript(ctx, script.toString(), new StringBuilder(), showErrors) != 0) {
			return false;
		}
		setEnabled(ctx, false);
		return true;
	}

	/**
	 * True when OUTPUT jumps to the firewall chain, i.e. the rules are in force.
	 */
	public static boolean isFirewallOn(Context ctx, boolean showErrors) {
		StringBuilder out = new StringBuilder();
		if (runScript(ctx, "iptables -S OUTPUT\n", out, showErrors) != 0) {
			return false;
		}
		// Looks for the line that iptables -S prints for the jump that applySavedRules inserts.
		return out.indexOf("-A OUTPUT -j droidwall") > -1;
	}

	public static boolean getFirewallStatus(Context ctx) {
		return isFirewallOn(ctx, false);
	}

	/**
	 * All rules as "iptables -S" prints them; empty when they cannot be read.
	 */
	public static String readRules(Context ctx) {
		StringBuilder out = new StringBuilder();
		if (runScript(ctx, "iptables -S\n", out, false) != 0) {
			return "";
		}
		return out.toString();
	}

	/**
	 * Runs the script in a root shell: "su" reads it from its standard input. Returns the shell's
	 * exit code (-1 when su cannot be run), with its output in out. showErrors toasts a failure,
	 * so it is only passed on the UI thread.
	 */
	private static int runScript(Context ctx, String script, StringBuilder out, boolean showErrors) {
		int code = -1;
		try {
			// The whole script is written and the stream closed before any output is read, so su
			// reaches end of input after the final exit.
			Process process = Runtime.getRuntime().exec("su");
			OutputStreamWriter writer = new OutputStreamWriter(process.getOutputStream());
			writer.write(script);
			writer.write("exit\n");
			writer.close();
			readAll(process.getInputStream(), out);
			readAll(process.getErrorStream(), out);
			// code stays -1 when exec or a read throws, and the exception text is appended to out
			// so the toast can show it.
			code = process.waitFor();
		} catch (Exception e) {
			out.append(e.toString());
		}
		if (code != 0 && showErrors) {
			Toast.makeText(ctx, out.toString(), Toast.LENGTH_LONG).show();
		}
		return code;
	}

	private static void readAll(InputStream in, StringBuilder out) throws java.io.IOException {
		byte[] buf = new byte[1024];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.append(new String(buf, 0, n));
		}
		in.close();
	}
}
