package com.soldanor.scheduling;

/**
 * Una richiesta in attesa di un permesso di un {@link PermitPool}.
 */
public final class Waiter {

    public final Request request;

    public Waiter(Request request) {
        this.request = request;
    }
}
