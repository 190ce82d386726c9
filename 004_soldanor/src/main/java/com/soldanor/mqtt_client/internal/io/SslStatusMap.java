/*
 * Holds lookup tables that map SSLEngineResult enum ordinals to fixed small integers, so callers
 * can branch on stable int codes instead of on ordinal values, which depend on the runtime's enum
 * order.
 */
package com.soldanor.mqtt_client.internal.io;

import javax.net.ssl.SSLEngineResult;

class SslStatusMap {

    /**
     * Indexed by HandshakeStatus ordinal; slots never assigned stay 0, e.g. NEED_WRAP reads 2
     * wherever its ordinal falls.
     */
    static final int[] handshakeStatusMap = new int[SSLEngineResult.HandshakeStatus.values().length];

    static {
        // Each assignment has its own try, so a constant absent from the runtime's enum raises
        // NoSuchFieldError that skips only that entry, leaving it 0.
        try {
            handshakeStatusMap[SSLEngineResult.HandshakeStatus.NEED_UNWRAP.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            handshakeStatusMap[SSLEngineResult.HandshakeStatus.NEED_WRAP.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            handshakeStatusMap[SSLEngineResult.HandshakeStatus.NEED_TASK.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            handshakeStatusMap[SSLEngineResult.HandshakeStatus.FINISHED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            handshakeStatusMap[SSLEngineResult.HandshakeStatus.NOT_HANDSHAKING.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
    }

    /**
     * Same scheme for Status: OK is 1 through CLOSED at 4, others 0.
     */
    static final int[] statusMap = new int[SSLEngineResult.Status.values().length];

    static {
        try {
            statusMap[SSLEngineResult.Status.OK.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            statusMap[SSLEngineResult.Status.BUFFER_OVERFLOW.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            statusMap[SSLEngineResult.Status.BUFFER_UNDERFLOW.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            statusMap[SSLEngineResult.Status.CLOSED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
    }

}
