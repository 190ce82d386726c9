package com.soldanor.mqtt_extender.acks;

/**
 * Callback for error processing.
 */
public interface ErrorCallback {
	/**
	 * Callback method for error assessment
	 * 
	 * @param e
	 *            Throwable
	 */
	public void onError(Throwable e);
}
