/*
 * Background thread that records an app open in a UsageLog. While the log is up to date it only
 * counts the open locally. Otherwise it uploads the serialized log as the OPEN_APP parameter of a
 * type 28 client-info request. A reply whose Return node is "0" clears stale entries and updates
 * the log's date; a missing reply or any other value increments the count instead. Every path ends
 * in save.
 */
package com.ixvono.free;

import unnamed.ClientInfoParams;
import unnamed.NapClient;
import unnamed.UsageLog;
import unnamed.XmlResponseParser;

/*
 * 启动次数上报线程
 */
class AppOpenUploadThread extends Thread {

	final Main mainActivity;

	AppOpenUploadThread(Main mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	public void run() {
		UsageLog usagelog = new UsageLog(mainActivity);

		if (usagelog.isUpToDate()) {
			usagelog.increment();
			usagelog.save();
		} else {
			String usage = usagelog.serialize();
			ClientInfoParams params = new ClientInfoParams(mainActivity);
			params.setMsgType(28);
			params.putParam("OPEN_APP", usage);
			NapClient client = new NapClient(mainActivity, null,
					"http://rpt.provider.example/bizcontrol/ACServlet", params);
			XmlResponseParser root = client.execute();
			if (root == null) {
				usagelog.increment();
				usagelog.save();
				System.out.println("upload fail");
			} else {
				String value = root.findNode(null, "Return").getValue();
				// Only the exact string "0" counts as success; any other value takes the failure
				// branch.
				if ("0".equals(value)) {
					usagelog.removeStale();
					usagelog.updateDate();

					System.out.println("upload success");
				} else {
					System.out.println("upload fail2");
					usagelog.increment();
				}
				usagelog.save();
			}
		}
	}
}
