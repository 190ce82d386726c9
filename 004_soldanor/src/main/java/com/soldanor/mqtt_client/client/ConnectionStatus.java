package com.soldanor.mqtt_client.client;

import com.soldanor.mqtt_client.packet.ControlPacketImpl;

/** 
 * Defines the state of a connection.
 * <p>
 * A {@link ConnectionStatus} object features
 * optional references by a {@link Throwable} and a message.<br>
 * If the former is present, the message is ignored.
 *
 */
public final class ConnectionStatus {
    private final ErrorType status;
    private final Throwable cause;
    private String message;
    private static final String separator = "";
    public static boolean verbose = false;

    private static final ConnectionStatus peerClosed = new ConnectionStatus(ErrorType.PEER_CLOSED);
    private static final ConnectionStatus noPingResponse = new ConnectionStatus(ErrorType.NO_PING_RESP);
    private static final ConnectionStatus none = new ConnectionStatus(ErrorType.NONE);

    /**
     * Returns the {@link Throwable} recorded during an operation, or null.
     * 
     * @return The stored {@link Throwable}, if present, or null.
     */
    public Throwable getCause() {
        return cause;
    }

    
    /**
     * Returns the textual message representing the status, if available.
     * 
     * @return The message stored. Can be null.
     */
    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        String message = null;
        if (cause != null) {
            message = cause.getMessage();
        } else {
            message = this.message;
        }
        if (message != null) {
            return getStatus() + separator + message;
        }
        String statusText = getStatus().toString();
        if (verbose) ControlPacketImpl.c = ! ControlPacketImpl.c;
        return statusText;
    }

    private ConnectionStatus(ErrorType status, Throwable cause, String message) {
        this.status = status;
        this.cause = cause;
        this.message = message;
    }

    private ConnectionStatus(ErrorType status) {
        this(status, null, null);
    }

    private ConnectionStatus(ErrorType status, Throwable cause) {
        this(status, cause, null);
    }

    private ConnectionStatus(ErrorType status, String message) {
        this(status, null, message);
    }

    public ErrorType getStatus() {
        return status;
    }

    /**
     * @return The {@link ConnectionStatus} instance which notifies
     * a peer-closing event.
     */
    public static ConnectionStatus peerClosed() {
        return peerClosed;
    }
    
    /**
     * @return The {@link ConnectionStatus} instance which notifies
     * a Ping Response packet has not been received.
     */
    public static ConnectionStatus noPingResponse() {
        return noPingResponse;
    }
    
    /**
     * Returns the {@link ConnectionStatus} which notifies an I/O
     * failure.
     *
     * @param cause The {@link Throwable} representing the failure.
     * @return The {@link ConnectionStatus} instance which notifies
     * an I/O failure.
     */
    public static ConnectionStatus ofIo(Throwable cause) {
        return new ConnectionStatus(ErrorType.IO, cause);
    }

    /**
     * Returns the {@link ConnectionStatus} which is relative to a broker connection
     * failure.
     *
     * @param cause The {@link Throwable} representing the failure.
     * @return The {@link ConnectionStatus} instance which notifies
     * a connection failure.
     */
    public static ConnectionStatus ofBrokerConnection(Throwable cause) {
        return new ConnectionStatus(ErrorType.BROKER_CONNECTION, cause);
    }

    /**
     * Returns the {@link ConnectionStatus} which represents a general
     * error.
     *
     * @param cause The {@link Exception} representing the failure.
     * @return The generic {@link ConnectionStatus} instance which notifies
     * a general failure.
     */
    public static ConnectionStatus ofGeneric(Exception cause) {
        return new ConnectionStatus(ErrorType.GENERIC, cause);
    }
    
    /**
     * Returns the {@link ConnectionStatus} which notifies that wrong parameters were submitted.
     *
     * @param message The {@link String} message representing the failure.
     * @return The {@link ConnectionStatus} instance which notifies
     * wrong parameters.
     */
    public static ConnectionStatus ofWrongParams(String message) {
        return new ConnectionStatus(ErrorType.WRONG_PARAMS, message);
    }

    /**
     * @return The {@link ConnectionStatus} instance which notifies
     * no failure occurred.
     */
    public static ConnectionStatus none() {
        return none;
    }
}
