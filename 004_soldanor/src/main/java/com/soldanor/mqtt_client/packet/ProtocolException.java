package com.soldanor.mqtt_client.packet;

/**
 * Raised when bytes received do not form a valid MQTT 3.1.1 packet.
 */
public class ProtocolException extends Exception {

    private static final long serialVersionUID = 1L;

    public enum ProtocolExceptionType {
        INVALID_PACKET_TYPE,
        INVALID_PACKET_LENGTH,
        INVALID_REMAINING_LENGTH,
        INVALID_RESERVED_FLAGS,
        INVALID_RETURN_CODE,
        INVALID_QOS,
        INVALID_PACKET_ID,
        INVALID_TOPIC;

        /**
         * @param raw   the offending packet bytes
         * @param value the offending value
         */
        public ProtocolException newException(byte[] raw, int value) {
            return new ProtocolException(this, raw, value);
        }
    }

    private final ProtocolExceptionType type;

    private final int value;

    ProtocolException(ProtocolExceptionType type, byte[] raw, int value) {
        super(type + " (" + value + "), packet of " + raw.length + " bytes");
        this.type = type;
        this.value = value;
    }

    public ProtocolExceptionType getExceptionType() {
        return type;
    }

    public int getValue() {
        return value;
    }
}
