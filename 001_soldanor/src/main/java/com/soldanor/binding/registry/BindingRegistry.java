package com.soldanor.binding.registry;

import com.soldanor.dispatch.ItemRegistry;
import com.soldanor.dispatch.PrefixedName;

/** Finds a data adapter by the adapter set it belongs to and its name. */
public final class BindingRegistry {
    private static final BindingRegistry instance = new BindingRegistry();

    private BindingRegistry() {
    }

    public static BindingRegistry getInstance() {
        return instance;
    }

    /** The full name of the data adapter, or null when the adapter set has no such data adapter. */
    public PrefixedName find(String adapterSet, String dataAdapter) {
        PrefixedName name = PrefixedName.of(adapterSet, dataAdapter);
        return ItemRegistry.getInstance().isRegistered(name) ? name : null;
    }
}
