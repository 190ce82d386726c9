package com.soldanor.net.channel.output;

import com.soldanor.net.channel.ErrorInfo;

/** An operation on a connection that was cut short, and why. */
public class SendResult {

    public final String operation;

    public final ErrorInfo error;

    public SendResult(String operation, ErrorInfo error) {
        this.operation = operation;
        this.error = error;
    }

    @Override
    public String toString() {
        return operation + (error != null ? " (" + error + ")" : "");
    }
}
