/*
 * Runnable that sends one Request to its manager's dispatcher, unless the request's own tryExecute
 * reports that it was already handled.
 */
package com.soldanor.scheduling;

/**
 * Semplice task direttamente associato ad una {@link Request}.
 */
class DispatchTask implements Runnable {

    final Request request;

    final RequestManager manager;



    DispatchTask(RequestManager m, Request request) {
        this.manager = m;
        this.request = request;
    }


    @Override
    public void run() {

        // A true result ends the task at once, so neither prepare nor dispatch runs for that
        // request.
        if (request.tryExecute(null, false, null)) {
            return;
        }

        request.prepare();

        this.manager.dispatcher.dispatch(request);
    }

}
