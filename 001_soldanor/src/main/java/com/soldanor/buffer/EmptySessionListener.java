package com.soldanor.buffer;

import com.soldanor.session.api.ConnectionInfo;

final class EmptySessionListener implements SessionListener {
    EmptySessionListener() {
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onItemUpdate(ConnectionInfo info, Throttle previous, Throttle current) {
    }

    @Override
    public void onStateChanged(boolean first, boolean second, boolean third) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onUpdate(Throttle throttle) {
    }
}
