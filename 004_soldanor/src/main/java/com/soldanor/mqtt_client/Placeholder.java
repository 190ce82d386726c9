/*
 * Declares an empty public class with no fields or methods.
 */
package com.soldanor.mqtt_client;

public class Placeholder {
}
