package com.soldanor.mpn.registry;

import java.util.TimerTask;

/**
 * Deletes, on each run, the devices of this module that stayed inactive longer than the
 * configured device timeout.
 */
class MaintenanceTask extends TimerTask {

    private final MpnRegistry registry;

    MaintenanceTask(MpnRegistry registry) {
        this.registry = registry;
    }

    @Override
    public void run() {
        if (registry.isStopped()) {
            cancel();
            return;
        }
        if (!MpnRegistry.getCleanupRunning(registry).compareAndSet(false, true)) {
            return;
        }
        try {
            MpnRegistry.cleanupStaleRecords(registry);
        } catch (Exception e) {
            MpnRegistry.getLog().error("MPN maintenance of module " + registry.getModuleId() + " failed: "
                + e.getMessage(), e);
        } finally {
            MpnRegistry.getCleanupRunning(registry).set(false);
        }
    }
}
