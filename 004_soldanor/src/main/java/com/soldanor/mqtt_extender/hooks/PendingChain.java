/*
 * Gathers result and error listeners into one PendingRequest created with the given ID and no
 * initial listener. On execute, it hands that request to RequestDispatcher.submit together with
 * the owner. Both setters return this so calls can be chained before execute.
 */
package com.soldanor.mqtt_extender.hooks;

class PendingChain<R> implements ResultChain<R> {

    private final PendingRequest<R> pending;

    final RequestDispatcher owner;

    public PendingChain(final RequestDispatcher owner, final Object id) {
      this.owner = owner;
      this.pending = new PendingRequest<R>(id, null);
    }

    @Override
    public PendingChain<R> onResult(final ResultListener<R> callback) {
        pending.setResultListener(callback);
        return this;
    }

    @Override
    public PendingChain<R> onError(final ErrorListener erroCallback) {
        pending.setErrorListener(erroCallback);
        return this;
    }

    @Override
    public void execute() {
      RequestDispatcher.submit(owner, pending);
    }
}
