/*
 * Declares per-index worker lookup and dispatch, plus start and failure, for tasks driven by a
 * BatchExecutor.
 */
package com.soldanor.async2;

import com.soldanor.timer.WorkerGroup;

interface Dispatchable {

    WorkerGroup find(int index);

    boolean dispatch(int index, CompletionCallback state) throws Exception;

    void start();

    void failWithException(Exception error);

    void failWithThrowable(Throwable error);

}
