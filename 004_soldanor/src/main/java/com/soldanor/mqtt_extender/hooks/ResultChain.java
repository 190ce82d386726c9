/*
 * Fluent contract: attach result and error listeners, then call execute.
 */
package com.soldanor.mqtt_extender.hooks;

interface ResultChain<R> {

    ResultChain<R> onResult(ResultListener<R> resultHandler);

    ResultChain<R> onError(ErrorListener errorHandler);

    void execute();
}
