/*
 * Reports the milliseconds elapsed since a System.nanoTime start, which timeTask adds as the step
 * after its fixture.
 */
package com.soldanor.mqtt_client.internal.async;

import java.util.concurrent.TimeUnit;

final class ElapsedTimeSupplier implements AsyncTask<Long> {
    final long startNanos;

    ElapsedTimeSupplier(long startNanos) {
        this.startNanos = startNanos;
    }

    @Override
    public void execute(AsyncCallback<Long> callback) throws Throwable {
        long delta = System.nanoTime() - this.startNanos;
        // Conversion truncates, so 2,999,999 ns gives 2 ms.
        callback.accept(TimeUnit.NANOSECONDS.toMillis(delta));
    }
}
