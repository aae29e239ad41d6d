/*
 * Callback for an SMS send outcome, given as a byte: 1 on success and 2 on failure.
 */
package com.ixvono.free.Sms;

public interface SendResultListener {
	public void onSendResult(byte resultCode);
}
