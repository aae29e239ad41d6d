/*
 * Sends a balance request on a background thread: startRequest stores the context, number and
 * message in fields and then starts a thread whose run builds message-type 7 client parameters and
 * executes a NapClient call.
 */
package unnamed;

import android.content.Context;

public class BalanceRequestThread implements Runnable {
	private Context context;
	private String msisdn;
	private String message;

	public void startRequest(Context context, String msisdn, String message) {
		this.context = context;
		this.msisdn = msisdn;
		this.message = message;
		new Thread(this).start();
	}

	@Override
	public void run() {
		ClientInfoParams clientInfo = new ClientInfoParams(this.context);
		clientInfo.setMsgType(7);
		clientInfo.setFeedBack(message);
		clientInfo.putParam("MSISDN", msisdn);

		XmlResponseParser response = new NapClient(this.context, null, null,
				clientInfo).execute();

		if (response != null) {
			if (response.findNode(null, "Return") != null) {
			}
		}
	}

}
