package com.soldanor.session;

/** The connection a request came on, as the log lines of the request tell it. */
public class RequestSource {
    private final String logTag;

    public RequestSource(String logTag) {
        this.logTag = logTag;
    }

    public String getLogTag() {
        return logTag;
    }
}
