package com.soldanor.mqtt_client.packet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A CONNACK Packet is the packet sent by the Server in response to a CONNECT Packet received from a Client.
 */
public final class ConnAck extends ControlPacketImpl {

  /**
   * The Connect return codes of MQTT 3.1.1.
   */
  public enum ReturnCode {
    ACCEPTED(0),
    UNACCEPTABLE_PROTOCOL_VERSION(1),
    IDENTIFIER_REJECTED(2),
    SERVER_UNAVAILABLE(3),
    BAD_USERNAME_OR_PASSWORD(4),
    NOT_AUTHORIZED(5);

    private final int code;

    ReturnCode(int code) {
      this.code = code;
    }

    public int getCode() {
      return code;
    }

    /**
     * @return the return code of the given value, or null if there is none
     */
    public static ReturnCode fromCode(byte code) {
      return code >= 0 && code < values().length ? values()[code] : null;
    }
  }

  /**
   * CONNACK – Acknowledge connection request
   *
   * @param raw the raw packet bytes
   * @return parsed {@link ConnAck}
   * @throws ProtocolException if the packet is malformed
   */
  public static ControlPacketImpl parse(byte[] raw) throws ProtocolException {
    // A CONNACK is always 4 bytes: the fixed header byte, a remaining-length byte of 2, and two
    // variable-header bytes.
    if (raw.length != 4) {
      throw ProtocolException.ProtocolExceptionType.INVALID_PACKET_LENGTH.newException(raw, raw.length);
    }

    checkPacketType(ControlPacketType.CONNACK, raw);

    checkRemainingLength(2, raw);
    // Byte 2 contains the Session Present flag
    boolean sessionPresent = raw[2] == 1;

    // Byte 3 contains the Connect return code
    byte rawReturnCode = raw[3];
    ReturnCode returnCode = ReturnCode.fromCode(rawReturnCode);

    if (returnCode == null) {
      // The byte is sign-extended, so 0x80 is reported as -128.
      throw ProtocolException.ProtocolExceptionType.INVALID_RETURN_CODE.newException(raw, (int) rawReturnCode);
    }

    return new ConnAck(sessionPresent, returnCode);
  }

  /**
   * Session Present flag
   */
  private boolean sessionPresent;

  /**
   * Connect Return code
   */
  private ReturnCode returnCode;

  public ConnAck(boolean sessionPresent, ReturnCode returnCode) {
    super(ControlPacketType.CONNACK);

    this.sessionPresent = sessionPresent;
    this.returnCode = returnCode;

    // The fixed 4-byte layout is set here because the constructor does not compute it from the
    // fields.
    this.packetLength = 4;
    this.payloadLength = 0;
  }

  public ReturnCode getReturnCode() {
    return returnCode;
  }

  public int getReturnCodeValue() {
    // Throws NullPointerException if the instance was built with a null return code.
    return returnCode.getCode();
  }

  public boolean isSessionPresent() {
    return sessionPresent;
  }

  /* ControlPacket methods */
  /**
   * The CONNACK Packet has no payload
   */
  @Override
  protected byte[] encodePayload() throws IOException {
    return new byte[0];
  }

  /**
   * @return sessionPresent | returnCode
   * @see ControlPacketImpl#encodeVariableHeader()
   */
  @Override
  protected byte[] encodeVariableHeader() throws IOException {
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    DataOutputStream dataStream = new DataOutputStream(stream);
    // writeBoolean writes 1 or 0, which matches what parse accepts as the Session Present flag.
    dataStream.writeBoolean(sessionPresent);
    dataStream.writeByte(returnCode.getCode());
    dataStream.close();

    return stream.toByteArray();
  }

  /* hash */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = super.hashCode();
    result = prime * result + ((returnCode == null) ? 0 : returnCode.hashCode());
    // Uses the same 1231 and 1237 constants as Boolean.hashCode.
    result = prime * result + (sessionPresent ? 1231 : 1237);
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (!super.equals(obj))
      return false;
    if (getClass() != obj.getClass())
      return false;
    ConnAck other = (ConnAck) obj;
    // The return codes are compared by reference, not with equals.
    if (returnCode != other.returnCode)
      return false;
    if (sessionPresent != other.sessionPresent)
      return false;

    return true;
  }
}
