package com.soldanor.mqtt_client.internal;

/**
 * The connection state of a client and the moves allowed from it. Callers synchronize on it.
 */
public final class ClientSettings {

    public static boolean debugEnabled;

    private ConnectionState state = ConnectionState.CLOSED;

    private boolean connectedBefore;

    public ConnectionState getState() {
        return state;
    }

    public void setState(ConnectionState state) {
        this.state = state;
        if (state == ConnectionState.CONNECTED) {
            connectedBefore = true;
        }
    }

    public boolean canConnect() {
        return state == ConnectionState.CLOSED;
    }

    public boolean canCompleteConnection() {
        return state == ConnectionState.CONNECTING;
    }

    public boolean canDisconnect() {
        return state == ConnectionState.CONNECTED;
    }

    public boolean canClose() {
        return state != ConnectionState.CLOSING && state != ConnectionState.CLOSED;
    }

    public boolean isConnected() {
        return state == ConnectionState.CONNECTED;
    }

    public boolean isClosed() {
        return state == ConnectionState.CLOSED;
    }

    /** @return whether a connection that had been established is being opened again */
    public boolean isReconnecting() {
        return state == ConnectionState.CONNECTING && connectedBefore;
    }
}
