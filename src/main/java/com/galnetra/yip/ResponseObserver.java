/*
 * Callback pair that reports whether an operation succeeded or failed, with no payload.
 */
package com.galnetra.yip;

public interface ResponseObserver {

	public void onSuccess();
	public void onFailure();
}
