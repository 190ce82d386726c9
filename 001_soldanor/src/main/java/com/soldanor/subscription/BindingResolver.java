package com.soldanor.subscription;

import com.soldanor.binding.registry.BindingRegistry;
import com.soldanor.dispatch.PrefixedName;

import com.soldanor.util.Resolver;

/** Resolves a data adapter name given in a request within the adapter set of the session. */
class BindingResolver implements Resolver<PrefixedName> {
    private final String adapterSet;

    BindingResolver(SubscriptionSetup setup, String adapterSet) {
        this.adapterSet = adapterSet;
    }

    @Override
    public PrefixedName resolve(String dataAdapter) {
        return BindingRegistry.getInstance().find(adapterSet, dataAdapter);
    }
}
