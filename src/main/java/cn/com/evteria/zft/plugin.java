/*
 * Sends an SMS query command to the operator and reads the used data amount out of the reply.
 * beginAsyn_1_1 reads the command and its number from the default preferences, sends it and arms a
 * timeout on the main looper. SentReceiver reports the send's outcome, and Asyn_1_1, fed each
 * incoming message, parses the amount and ends the sync. All three paths share the singleton's
 * syncing flag and timeout handler, so once Sync_End or Sync_Timeout has closed a sync the other
 * is not reported. Init must come before registCallBack, because Init clears the callback.
 */
package cn.com.evteria.zft;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Balance correction by SMS. beginAsyn_1_1 sends the operator's query command, the one
 * QLocationActivity stored as CmdContent and CmdPort in the default preferences, and Asyn_1_1
 * reads the used data amount out of the operator's reply. The sync's course is reported to the
 * registered ZftPluginCallBack.
 */
public final class plugin {

	/**
	 * Built eagerly. Init configures it in place, so every caller of getInstance shares the same
	 * state.
	 */
	private static final plugin instance = new plugin();

	/**
	 * A "used" word, then within the same sentence and with no "remaining" word between, a number
	 * and its unit: "已使用GPRS流量123.45MB", "已用 1,024KB", "You have used 1.2GB". A 2G..5G network
	 * name ("已使用3G流量"), or a run of them ("4G/5G通用流量", "3G、4G流量"), is not taken for an amount.
	 */
	private static final Pattern USED_AMOUNT = Pattern.compile(
			"(?:已使用|已用|使用了|累计使用|共使用|\\bused|\\busage)"
			+ "(?:(?!剩|余|可用|remain|left)[^。；;！!\\n]){0,40}?"
			+ "(?![2-5]G(?:[/、][2-5]G)*(?:通用)?(?:流量|网络|网|套餐|上网|数据|业务))"
			+ "([0-9]+(?:,[0-9]{3})*(?:\\.[0-9]+)?)\\s*"
			+ "(GB|MB|KB|BYTES|兆字节|千字节|字节|兆|G|M|K|B)(?![a-z])",
			Pattern.CASE_INSENSITIVE);

	/**
	 * Set by Init. beginAsyn_1_1 and smsNeedBlock read preferences through it, so Init has to run
	 * before either of them.
	 */
	private Context context;
	/**
	 * Action of the send-result broadcast, built from the package Init gets; for example, pkg
	 * "a.b" gives "a.b.zft.plugin.sms_sent".
	 */
	private String sentAction;
	private final SentReceiver sentReceiver = new SentReceiver();
	/**
	 * The context sentReceiver is registered on. It is compared by identity, so the receiver is
	 * registered once per bound context rather than on every query.
	 */
	private Context receiverContext;
	private ZftPluginCallBack callBack;
	/**
	 * True from the send until the reply is read, the send fails or the timeout fires. endSync
	 * reports only while it is set.
	 */
	private boolean syncing;
	/**
	 * Recreated by each query and nulled by stopTimeout, so stopTimeout does nothing when no
	 * timeout is pending.
	 */
	private Handler timeoutHandler;


	/**
	 * Clears syncing before reporting, so a reply that arrives later is still parsed but gets no
	 * Sync_End.
	 */
	private final Runnable timeout = new Runnable() {
		@Override
		public void run() {
			syncing = false;
			callBack.Sync_Timeout();
		}
	};

	private plugin() {
	}

	public static plugin getInstance() {
		return instance;
	}

	/**
	 * Binds the plugin to the application. A callback registered before is dropped, and a sync in
	 * progress is forgotten.
	 * 
	 * @return 1
	 */
	public static int Init(Context context, String pkg, String key) {
		// Cancels any armed timeout first, so a deadline from the previous binding never fires
		// after rebinding.
		instance.stopTimeout();
		instance.context = context;
		instance.sentAction = pkg + ".zft.plugin.sms_sent";
		instance.callBack = null;
		instance.syncing = false;
		return 1;
	}

	/**
	 * @return 1 when the plugin is initialised and has a callback to report a sync to, else 0
	 */
	public int available() {
		return (context != null && callBack != null) ? 1 : 0;
	}

	public void registCallBack(ZftPluginCallBack callBack) {
		this.callBack = callBack;
	}

	/**
	 * Tells the plugin the location and carrier a command was chosen for. The command itself is
	 * read from the preferences QLocationActivity stores, so nothing more is kept here.
	 */
	public void update(String pid, String city, String carrier, String brand) {
	}

	/**
	 * Sends the query command to its number. The send's result comes as Sync_Status; the sync
	 * ends (Sync_End) when the reply is read or the send failed, and times out (Sync_Timeout)
	 * when no reply came within the given minutes.
	 * 
	 * @param minutes how long to wait for the operator's reply
	 * @return 0 when the query was sent, -1 when no command is stored
	 */
	public int beginAsyn_1_1(int minutes) {
		// CmdContent and CmdPort are read fresh on every call, so a changed command takes effect
		// on the next query; -1 is returned before anything is registered or armed.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String content = prefs.getString("CmdContent", "");
		String port = prefs.getString("CmdPort", "");
		if (content.length() == 0 || port.length() == 0)
			return -1;

		if (receiverContext != context) {
			context.registerReceiver(sentReceiver, new IntentFilter(sentAction));
			receiverContext = context;
		}
		// Uses request code 0 and no flags, so repeated queries get the same PendingIntent for the
		// same action.
		PendingIntent sent = PendingIntent.getBroadcast(context, 0, new Intent(sentAction), 0);

		// The previous query's deadline is removed before syncing is set again, so only the newest
		// query's deadline counts.
		stopTimeout();
		syncing = true;
		timeoutHandler = new Handler(Looper.getMainLooper());
		// For example, 5 minutes gives 5 * 60 * 1000 = 300000 ms.
		timeoutHandler.postDelayed(timeout, minutes * 60 * 1000L);

		// No delivery intent is passed. Only the send result reaches SentReceiver, and the reply
		// itself comes in through Asyn_1_1.
		SmsManager.getDefault().sendTextMessage(port, null, content, sent, null);
		return 0;
	}

	/**
	 * Reads the operator's reply. A message from another number, or one with no used amount,
	 * gives an empty map.
	 * 
	 * @param out receives the text the amount was read from
	 * @return TOTAL_GPRS_USED = the used bytes, when the reply tells them
	 */
	public Map<String, String> Asyn_1_1(String body, String address, StringBuffer out) {
		Map<String, String> result = new HashMap<String, String>();
		// The sender is checked first, so messages from other numbers never reach the pattern.
		if (body == null || smsNeedBlock(address) != 1)
			return result;

		Matcher m = USED_AMOUNT.matcher(body);
		if (m.find()) {
			// Thousands separators are stripped before parsing; for example, "1,024" parses as
			// 1024.
			double amount = Double.parseDouble(m.group(1).replace(",", ""));
			// The unit is upper-cased, so "mb" maps like "MB". For example, 123.45MB gives 123.45
			// * 1048576 = 129446707.2, which rounds to 129446707.
			long bytes = Math.round(amount * unitBytes(m.group(2).toUpperCase()));
			result.put("TOTAL_GPRS_USED", String.valueOf(bytes));
			// Only the first match counts, and out receives the whole matched span, from the used
			// word to the unit.
			out.append(m.group());
			// Reached only when an amount was found, so an unrelated message from the same number
			// leaves the sync waiting.
			endSync();
		}
		return result;
	}

	/**
	 * @return 1 when the message comes from the number the query command is sent to, else 0
	 */
	public int smsNeedBlock(String address) {
		String port = PreferenceManager.getDefaultSharedPreferences(context).getString("CmdPort", "");
		if (address == null || port.length() == 0)
			return 0;
		// Strips a leading +86 so both forms compare alike; for example, port "1234" matches
		// "+8612345" as well as "12345", since this is a prefix test.
		if (address.startsWith("+86"))
			address = address.substring(3);
		return address.startsWith(port) ? 1 : 0;
	}

	/**
	 * Binary multiples: G is 2^30, M is 2^20 and K is 2^10. B, BYTES and 字节 fall through to 1.
	 */
	private static long unitBytes(String unit) {
		if (unit.equals("GB") || unit.equals("G"))
			return 1L << 30;
		if (unit.equals("MB") || unit.equals("M") || unit.equals("兆") || unit.equals("兆字节"))
			return 1L << 20;
		if (unit.equals("KB") || unit.equals("K") || unit.equals("千字节"))
			return 1L << 10;
		return 1L;
	}

	/**
	 * The syncing guard makes Sync_End fire at most once per query, even when several replies
	 * match.
	 */
	private void endSync() {
		if (syncing) {
			syncing = false;
			stopTimeout();
			callBack.Sync_End();
		}
	}

	private void stopTimeout() {
		if (timeoutHandler != null) {
			timeoutHandler.removeCallbacks(timeout);
			timeoutHandler = null;
		}
	}

	/**
	 * Takes the result of a query's send; registered once on the context the plugin is bound to.
	 */
	private final class SentReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			// RESULT_OK only reports status and leaves the sync open for the operator's reply.
			if (getResultCode() == Activity.RESULT_OK) {
				callBack.Sync_Status(ZftPluginCallBack.SmsStatus.sms_success);
			} else {
				callBack.Sync_Status(ZftPluginCallBack.SmsStatus.sms_fail);
				endSync();
			}
		}
	}

}
