package com.soldanor.session;

import java.util.concurrent.CompletableFuture;

/** The end of a request: completed once it was carried out (true) or aborted (false). */
public class RequestCallback extends CompletableFuture<Boolean> {

    public void complete() {
        complete(Boolean.TRUE);
    }

    public void abort() {
        complete(Boolean.FALSE);
    }
}
