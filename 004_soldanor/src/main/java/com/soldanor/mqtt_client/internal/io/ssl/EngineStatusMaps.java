/*
 * Builds two static lookup tables that turn SSLEngineResult Status ordinals into 1 to 4 and
 * HandshakeStatus ordinals into 1 to 5. Both tables are filled once, when the class is
 * initialized. Any slot that is not assigned stays 0, so a caller can switch on the stored number.
 */
package com.soldanor.mqtt_client.internal.io.ssl;

import javax.net.ssl.SSLEngineResult;

/**
 * Ordinal lookup tables for the {@link SSLEngineResult} status values.
 */
class EngineStatusMaps {

  /**
   * Sized from values().length, so every ordinal is a valid index.
   */
  static final int[] statusMap = new int[SSLEngineResult.Status.values().length];
  /**
   * Unlike EngineOrdinalMaps, this table also maps NOT_HANDSHAKING, to 5.
   */
  static final int[] handshakeMap = new int[SSLEngineResult.HandshakeStatus.values().length];

  static {
    // Catching NoSuchFieldError lets class initialization finish even if a constant is absent at
    // runtime, leaving that slot at 0.
    try {
      statusMap[SSLEngineResult.Status.OK.ordinal()] = 1;
    } catch (NoSuchFieldError ignored) {
    }
    try {
      statusMap[SSLEngineResult.Status.BUFFER_OVERFLOW.ordinal()] = 2;
    } catch (NoSuchFieldError ignored) {
    }
    try {
      statusMap[SSLEngineResult.Status.BUFFER_UNDERFLOW.ordinal()] = 3;
    } catch (NoSuchFieldError ignored) {
    }
    try {
      statusMap[SSLEngineResult.Status.CLOSED.ordinal()] = 4;
    } catch (NoSuchFieldError ignored) {
    }
    try {
      handshakeMap[SSLEngineResult.HandshakeStatus.NEED_UNWRAP.ordinal()] = 1;
    } catch (NoSuchFieldError ignored) {
    }
    try {
      handshakeMap[SSLEngineResult.HandshakeStatus.NEED_WRAP.ordinal()] = 2;
    } catch (NoSuchFieldError ignored) {
    }
    try {
      handshakeMap[SSLEngineResult.HandshakeStatus.NEED_TASK.ordinal()] = 3;
    } catch (NoSuchFieldError ignored) {
    }
    try {
      handshakeMap[SSLEngineResult.HandshakeStatus.FINISHED.ordinal()] = 4;
    } catch (NoSuchFieldError ignored) {
    }
    try {
      handshakeMap[SSLEngineResult.HandshakeStatus.NOT_HANDSHAKING.ordinal()] = 5;
    } catch (NoSuchFieldError ignored) {
    }
  }
}
