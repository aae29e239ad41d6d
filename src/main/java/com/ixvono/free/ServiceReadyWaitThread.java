/*
 * Background wait for NetWorkService to exist with all monitors ready. Afterwards it always posts
 * 90992 and then 90993 to Main's handler, even when the wait ran out.
 */
package com.ixvono.free;

import com.ixvono.free.core.NetWorkService;

class ServiceReadyWaitThread extends Thread {

	final Main mainActivity;

	ServiceReadyWaitThread(Main mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	public void run() {

		NetWorkService service;

		// The counter steps 0, 500, ... 9500, which gives at most 20 checks with a 200 ms sleep
		// after each, so the wait is bounded near 4 seconds.
		for (long i = 0; i < 10000; i += 500) {

			service = NetWorkService.getInstance();

			if (service != null && service.allMonitorsReady()) {
				break;
			}

			// An interrupt is only printed, and the loop keeps going.
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// 将"关闭进度对话框"和"流量刷新"放到线程里，
		// allMonitorsReady()之前会阻塞
		mainActivity.handler.sendEmptyMessage(90992);
		mainActivity.handler.sendEmptyMessage(90993);
	}
}
