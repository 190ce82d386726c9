/*
 * Package-private class with no fields, methods or constructors declared.
 */
package com.soldanor.mqtt_client.dispatch;

class Placeholder {
}
