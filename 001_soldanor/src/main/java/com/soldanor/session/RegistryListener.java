package com.soldanor.session;

import com.soldanor.n.SampleEvent;
import com.soldanor.n.SampleListener;

/** At each sample of the server's statistics, writes to the registry's log how many sessions are open. */
class RegistryListener implements SampleListener {
    private final SubscriptionRegistry registry;

    RegistryListener(SubscriptionRegistry registry) {
        this.registry = registry;
    }

    @Override
    public void onSample(SampleEvent event) {
        SubscriptionRegistry.log(registry.getSubscriptions().size() + " sessions", "open");
    }

    @Override
    public String getLabel() {
        return "sessions";
    }

    @Override
    public boolean isClosed() {
        return false;
    }
}
