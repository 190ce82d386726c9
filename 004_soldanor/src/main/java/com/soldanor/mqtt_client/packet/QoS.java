/*
 * Maps the MQTT QoS levels 0 to 2 to constants, and maps wire values back to them.
 */
package com.soldanor.mqtt_client.packet;

/**
 * The quality of service levels.
 */
public enum QoS {
    AT_MOST_ONCE(0),
    AT_LEAST_ONCE(1),
    EXACTLY_ONCE(2);

    private final int value;

    QoS(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static QoS fromValue(int value) throws ProtocolException {
        if (value < 0 || value > 2) {
            throw ProtocolException.ProtocolExceptionType.INVALID_QOS.newException(new byte[0], value);
        }
        // Indexing values() works because the constants are declared in value order 0, 1, 2.
        return values()[value];
    }
}
