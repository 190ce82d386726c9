package com.soldanor.f.listen;

/** Told how the binding of a new session ended: a failure is logged with the client's request options. */
class ErrorListener implements com.soldanor.async.ErrorListener {
    private final ActiveRequestHandler handler;

    private final boolean completeAfterSwitch;

    private final RequestOptions request;

    ErrorListener(ActiveRequestHandler handler, boolean completeAfterSwitch, RequestOptions request) {
        this.handler = handler;
        this.completeAfterSwitch = completeAfterSwitch;
        this.request = request;
    }

    @Override
    public void onError(Throwable error) {
        if (error != null) {
            SessionContext.getLogger().warn("Binding a new session failed (best effort " + request.isBestEffort()
                + ", strict sync " + request.isStrictSync() + ", complete after switch " + completeAfterSwitch + "): " + error);
        }
    }
}
