package com.soldanor.mpn.registry;

/**
 * Stops its registry when the server stops (registered with the server's Lifecycle) and forgets it.
 */
class RegistryListener implements Runnable {

    private final MpnRegistry registry;

    RegistryListener(MpnRegistry registry) {
        this.registry = registry;
    }

    @Override
    public void run() {
        if (!registry.isStopped()) {
            registry.stop();
        }
        // the next start of the server (in this process) creates a new registry
        if (MpnRegistry.currentInstance() == registry) {
            MpnRegistry.setInstance(null);
        }
    }
}
