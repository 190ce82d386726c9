package com.soldanor.subscription;

import com.soldanor.binding.registry.BindingRegistry;
import com.soldanor.dispatch.PrefixedName;

import java.util.function.Function;

/** Resolves a data adapter name given in a request within the adapter set of the session. */
class BindingResolver implements Function<String, PrefixedName> {
    private final String adapterSet;

    BindingResolver(SubscriptionSetup setup, String adapterSet) {
        this.adapterSet = adapterSet;
    }

    @Override
    public PrefixedName apply(String dataAdapter) {
        return BindingRegistry.getInstance().find(adapterSet, dataAdapter);
    }
}
