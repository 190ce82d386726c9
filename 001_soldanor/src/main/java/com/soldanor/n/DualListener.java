/*
 * Lifecycle that forwards start and stop to two wrapped lifecycles, always primary first and then
 * secondary.
 */
package com.soldanor.n;

import com.soldanor.dispatch.Lifecycle;

final class DualListener implements Lifecycle {

    final Lifecycle primary;

    final Lifecycle secondary;

    DualListener(Lifecycle primary, Lifecycle secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    @Override
    public void start() {
        // If primary.start throws, secondary is never started.
        this.primary.start();
        this.secondary.start();
    }

    @Override
    public void stop() {
        this.primary.stop();
        this.secondary.stop();
    }

}
