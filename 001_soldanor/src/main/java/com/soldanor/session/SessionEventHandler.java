/*
 * Hands a request whose first step left it waiting to a shared pool of session workers. A one-task
 * pipeline dispatches it to handleResponse, and once that reports it done, the client's ready
 * updates are flushed at once. Failures reach the pipeline's error listener and are answered
 * through refuse, which also aborts the request's callback.
 */
package com.soldanor.session;

import com.soldanor.async.PassThroughInvoker;
import com.soldanor.async.Pipeline;
import com.soldanor.async2.DispatchTask2;
import com.soldanor.async2.ProcessorHandle2;
import com.soldanor.core.ProtocolException;
import com.soldanor.subscription.ErrorCode;
import com.soldanor.table.internal.AbstractRequestHandler;
import com.soldanor.timer.BaseContext;
import com.soldanor.timer.WorkerGroup;
import com.soldanor.util.ServiceException;

/**
 * Runs the second step of the requests that wait (a subscription's start or update) on the session workers,
 * then sends at once what the started items have ready. A request that fails there is answered so.
 */
final class SessionEventHandler implements EventHandler {
    private static WorkerGroup workers;

    private final SessionController controller;

    SessionEventHandler(SessionController controller, Object outer) {
        this.controller = controller;
    }

    /**
     * Built lazily on first use and shared by every handler instance; synchronized so that
     * concurrent first calls create only one group, sized from the available processor count.
     */
    private static synchronized WorkerGroup workers() {
        if (workers == null) {
            int threads = Runtime.getRuntime().availableProcessors();
            workers = WorkerGroup.newWorker(new BaseContext("SESSIONS", null, false, null), 1, threads, null,
                    AbstractSessionHandler.logger);
        }
        return workers;
    }

    @Override
    public void onPending(ItemEntry entry) {
        Pipeline pipeline = new Pipeline(null, new PassThroughInvoker());
        pipeline.addErrorListener(failure -> {
            // The error listener may be called with null; only a real failure refuses the request.
            if (failure != null) {
                refuse(entry, failure);
            }
        });
        pipeline.await(new DispatchTask2<ResponseException, ServiceException>(1) {
            public WorkerGroup find(int index) {
                return workers();
            }

            public boolean dispatch(int index, ProcessorHandle2 handle) throws ResponseException, ServiceException {
                try {
                    boolean done = SessionController.handleResponse(controller, entry, handle);
                    // Flushes only after a finished step and only when the entry has a client; a
                    // false return leaves the request waiting.
                    if (done && entry.client != null) {
                        SessionController.getUpdateHandler(controller).flush(entry.client);
                    }
                    return done;
                } catch (AbstractRequestHandler e) {
                    // This exception is rewrapped as a ServiceException carrying only its message,
                    // which goes on to the error listener.
                    throw new ServiceException(e.getMessage());
                }
            }
        });
    }

    /** Answers a request that failed, if it is still to be answered. */
    static void refuse(ItemEntry entry, Throwable failure) {
        AbstractSessionHandler.logger.warn("Request " + entry.request.getRequestName() + " failed: " + failure.getMessage());
        if (entry.reporter != null && entry.reporter.isActive()) {
            // A ProtocolException maps to PROTOCOL_ERROR; anything else, including a
            // ServiceException from dispatch, is reported as UNAVAILABLE.
            ErrorCode code = failure instanceof ProtocolException ? ErrorCode.PROTOCOL_ERROR : ErrorCode.UNAVAILABLE;
            entry.reporter.failed(entry.request.getRequestName(), code, String.valueOf(failure.getMessage()));
        }
        // Runs even when there is no reporter or the answer was already sent, so every refused
        // request's callback ends with false.
        entry.callback.abort();
    }
}
