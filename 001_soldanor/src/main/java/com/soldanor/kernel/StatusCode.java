package com.soldanor.kernel;

/**
 * The status a session fails with, told to its listener together with a message.
 */
public final class StatusCode {
    private final int code;

    public StatusCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return String.valueOf(code);
    }
}
