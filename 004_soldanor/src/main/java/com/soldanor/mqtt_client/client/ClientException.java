/*
 * Wraps a connection failure as a checked exception carrying a ConnectionStatus. It is built only
 * through its two factories, so every instance has a status.
 */
package com.soldanor.mqtt_client.client;

/**
 * A failure of the connection, carrying the {@link ConnectionStatus} it stands for.
 */
public final class ClientException extends Exception {

    private static final long serialVersionUID = 1L;

    private final ConnectionStatus status;

    private ClientException(ConnectionStatus status, Throwable cause) {
        super(cause);
        this.status = status;
    }

    /**
     * No cause is attached here; the status alone says the peer closed the connection.
     */
    public static ClientException peerClosed() {
        return new ClientException(ConnectionStatus.peerClosed(), null);
    }

    public static ClientException wrap(Throwable cause) {
        return new ClientException(ConnectionStatus.ofIo(cause), cause);
    }

    public ConnectionStatus getStatus() {
        return status;
    }
}
