/*
 * Callback contract for SMS synchronisation: Sync_Status reports a send outcome as a SmsStatus,
 * Sync_End reports the end and Sync_Timeout a timeout; the int constants parallel the enum.
 */
package cn.com.evteria.zft;

public interface ZftPluginCallBack {

	public static enum SmsStatus {
		sms_success, sms_fail
	}

	public static final int SYNC_SMS_SUCCESS = 0;
	public static final int SYNC_SMS_FAIL = 1;

	/**
	 * 开始同步短信发送的状态回调
	 * 
	 * @param status
	 *            ZftPluginCallBack.SmsStatus
	 */
	public void Sync_Status(final SmsStatus status);

	/**
	 * 结束同步短信回调
	 */
	public void Sync_End();

	/**
	 * 同步短信超时的回调
	 */
	public void Sync_Timeout();

}
