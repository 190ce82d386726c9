package com.soldanor.request;

import com.soldanor.f.listen.ClientException;

/** The handling of a request stops here: its answer has been sent already. */
public class RequestAbortedException extends ClientException {
    public RequestAbortedException() {
        super("Request aborted, its answer is sent");
    }
}
