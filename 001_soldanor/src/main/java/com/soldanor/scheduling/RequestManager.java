package com.soldanor.scheduling;

import java.util.Timer;
import java.util.concurrent.Executor;

/**
 * Esegue le richieste su un executor, subito o dopo un ritardo: ciascuna è eseguita direttamente se
 * possibile, altrimenti preparata e passata al dispatcher.
 */
public class RequestManager {

    /**
     * Riceve le richieste che non si sono potute eseguire direttamente.
     */
    public interface Dispatcher {
        void dispatch(Request request);
    }

    final Dispatcher dispatcher;

    private final Executor executor;

    private final Timer timer;

    public RequestManager(Dispatcher dispatcher, Executor executor, Timer timer) {
        this.dispatcher = dispatcher;
        this.executor = executor;
        this.timer = timer;
    }

    public void submit(Request request) {
        executor.execute(new DispatchTask(this, request));
    }

    /**
     * Passa la richiesta al dispatcher dopo delayMillis; un errore viene scritto nel log.
     */
    public void schedule(Request request, long delayMillis) {
        timer.schedule(new ScheduledRequestTask(this, request), delayMillis);
    }
}
