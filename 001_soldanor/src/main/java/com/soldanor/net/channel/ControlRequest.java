package com.soldanor.net.channel;

/** Asks to shut down one direction of a connection. */
public class ControlRequest {

    public final boolean shutdownOutput;

    public ControlRequest(boolean shutdownOutput) {
        this.shutdownOutput = shutdownOutput;
    }
}
