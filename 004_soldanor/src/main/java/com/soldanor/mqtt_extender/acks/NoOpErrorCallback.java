package com.soldanor.mqtt_extender.acks;

/**
 *
 * No operations instance of {@link ErrorCallback}
 */
final class NoOpErrorCallback implements ErrorCallback {
    /** {@inheritDoc} */
    @Override
    public void onError(final Throwable e) {

    }
}
