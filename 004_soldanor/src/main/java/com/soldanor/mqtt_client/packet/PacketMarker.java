/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.soldanor.mqtt_client.packet;

class PacketMarker {
}
