/*
 * An ErrorHandler whose onError ignores every error it receives.
 */
package com.soldanor.mqtt_extender.item;

final class NoOpErrorHandler implements ErrorHandler {

	@Override
	public void onError(Throwable error) {
	}
}
