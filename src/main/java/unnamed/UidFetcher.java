/*
 * Sends a client-info request with message type 1 on a new thread and stores the value of the
 * reply's UID node in the default shared preferences under "UID".
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 获取后台UID的线程
 */
public class UidFetcher implements Runnable {
	private Context context;

	/**
	 * 启动线程
	 */
	public void start(Context context) {
		this.context = context;
		new Thread(this).start();
	}

	@Override
	public void run() {
		ClientInfoParams params = new ClientInfoParams(context);
		params.setMsgType(1);
		XmlResponseParser parser = new NapClient(context, null, null, params).execute();
		// execute returns null after a network or parse failure; in that case, or when the reply
		// has no UID node, nothing is stored and no retry is made.
		if (parser != null) {
			DataNode uid = parser.findNode(null, "UID");
			if (uid != null) {
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
				editor.putString("UID", uid.getValue());
				editor.commit();
			}
		}
	}

}
