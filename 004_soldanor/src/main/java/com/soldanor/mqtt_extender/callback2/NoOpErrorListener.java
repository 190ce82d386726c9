package com.soldanor.mqtt_extender.callback2;

/**
 * A {@link ErrorListener} that does not produce any side effects while processing exceptions.
 */
/*package private*/ final class NoOpErrorListener implements ErrorListener {
    @Override public void onError(Throwable e) {}
}
