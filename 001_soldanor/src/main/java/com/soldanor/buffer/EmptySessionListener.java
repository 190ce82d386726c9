/*
 * SessionListener whose callbacks all do nothing, including connection changes that carry current
 * and previous Throttle values, so callers can hold a non-null listener that ignores every event.
 */
package com.soldanor.buffer;

import com.soldanor.session.api.ConnectionInfo;
import com.soldanor.session.buffer.SessionListener;

final class EmptySessionListener implements SessionListener {
    EmptySessionListener() {
    }

    @Override
    public void onRequest() {
    }

    @Override
    public void onConnection(ConnectionInfo info, Throttle current, Throttle previous) {
    }

    @Override
    public void onNotification(boolean first, boolean second, boolean third) {
    }

    @Override
    public void onSessionStart() {
    }

    @Override
    public void onSessionEnd(Throttle throttle) {
    }
}
