/*
 * Single-method sink that receives one result value per accept call.
 */
package com.soldanor.mqtt_extender.handlers;

public interface ResultHandler<T> {
	void accept(T value);
}
