package com.soldanor.mpn.registry;

import java.util.LinkedList;
import java.util.List;
import java.util.TimerTask;

import com.soldanor.mpn.platform.PlatformSettings;

/**
 * The module's periodic duty, run on the takeover pool: marks the module alive, takes over the
 * devices of the modules gone silent and those handled by no module, and runs the commands sent
 * to this module. A module the others have given up for dead (its last sign of life older than
 * the module timeout) is replaced by a new registry, with a new module.
 */
class StartupTask extends TimerTask {

    private final MpnRegistry registry;
    private final boolean loaded;
    private final PlatformSettings source;
    private final int batchSizeOverride;
    private boolean started;

    StartupTask(MpnRegistry registry, boolean loaded, PlatformSettings source, int batchSizeOverride) {
        this.registry = registry;
        this.loaded = loaded;
        this.source = source;
        this.batchSizeOverride = batchSizeOverride;
    }

    @Override
    public void run() {
        if (registry.isStopped()) {
            cancel();
            return;
        }
        MpnRegistry.getTakeoverStore(registry).execute(new Runnable() {
            public void run() {
                takeOver();
            }
        });
    }

    private void takeOver() {
        if (!MpnRegistry.getSyncRunning(registry).compareAndSet(false, true)) {
            return;
        }
        try {
            if (!MpnRegistry.config.immediateTakeover && !MpnRegistry.hasActiveRemoteModule(registry)) {
                MpnRegistry.getLog().warn("MPN module " + registry.getModuleId()
                    + " was given up by the other modules: starting a new one");
                cancel();
                registry.stop();
                MpnRegistry replacement = new MpnRegistry(loaded, source, batchSizeOverride, this);
                if (MpnRegistry.currentInstance() == registry) {
                    MpnRegistry.setInstance(replacement);
                }
                return;
            }
            MpnRegistry.registerModule(registry);
            if (!started) {
                MpnRegistry.setAdaptiveCommandBatch(registry, registry.getBatchSize());
                MpnRegistry.setAdaptiveBatchSize(registry, registry.getBatchSize());
                started = true;
            }
            MpnRegistry.processRecentDevices(registry);
            List<String> refused = new LinkedList<String>();
            while (!registry.isStopped() && !MpnRegistry.deliverToDevices(registry, refused)) {
            }
            MpnRegistry.processCommandQueue(registry);
        } catch (Exception e) {
            MpnRegistry.getLog().error("MPN takeover of module " + registry.getModuleId() + " failed: "
                + e.getMessage(), e);
        } finally {
            MpnRegistry.getSyncRunning(registry).set(false);
        }
    }
}
