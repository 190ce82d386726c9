package com.soldanor.n;

/** Takes a listener's bean off management once the listener stops. */
class StatsObserver implements Runnable {

    private final SessionStats bean;

    StatsObserver(SessionStats bean) {
        this.bean = bean;
    }

    @Override
    public void run() {
        LicenseInfo.unwatch(bean);
    }
}
