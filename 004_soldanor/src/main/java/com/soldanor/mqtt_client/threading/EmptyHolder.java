/*
 * Public class with no fields, methods or constructors declared.
 */
package com.soldanor.mqtt_client.threading;

public class EmptyHolder {
}
