package com.soldanor.table.internal;

import com.soldanor.dispatch.ItemRegistry;
import com.soldanor.dispatch.PrefixedName;
import com.soldanor.h.d.loader.DataProviderHolder;
import com.soldanor.h.d.loader.MetadataHandle;
import com.soldanor.init.Logger;
import java.util.LinkedHashMap;
import java.util.Map;

/** A loaded adapter set: its metadata adapter and its data adapters by name. */
public class AdapterHolder {
    private String name;
    private MetadataHandle metadata;
    private final Map<String, DataProviderHolder> dataAdapters = new LinkedHashMap<String, DataProviderHolder>();
    private final Map<String, PrefixedName> dataAdapterNames = new LinkedHashMap<String, PrefixedName>();
    private boolean enabled = true;
    private volatile boolean started;

    public void setMetadata(String name, MetadataHandle metadata) {
        this.name = name;
        this.metadata = metadata;
    }

    public void addDataAdapter(String name, DataProviderHolder dataAdapter, PrefixedName fullName) {
        dataAdapters.put(name, dataAdapter);
        dataAdapterNames.put(name, fullName);
    }

    public boolean hasAdapter(String name) {
        return dataAdapters.containsKey(name);
    }

    public DataProviderHolder getDataAdapter(String name) {
        return dataAdapters.get(name);
    }

    public PrefixedName getDataAdapterName(String name) {
        return dataAdapterNames.get(name);
    }

    public java.util.Collection<PrefixedName> getDataAdapterNames() {
        return dataAdapterNames.values();
    }

    public MetadataHandle getMetadata() {
        return metadata;
    }

    /** A disabled set is loaded but not started: it serves no request. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isStarted() {
        return started;
    }

    /** Called once the adapters' inits are done: an enabled set starts serving. */
    public void start(Logger logger) {
        if (!enabled) {
            logger.info("Adapter set " + name + " is disabled");
            return;
        }
        // from now on the data adapters take subscriptions (a new start replaces those of the one before)
        for (Map.Entry<String, DataProviderHolder> dataAdapter : dataAdapters.entrySet()) {
            ItemRegistry.getInstance().register(dataAdapterNames.get(dataAdapter.getKey()),
                dataAdapter.getValue().getProvider(), 0.0);
        }
        started = true;
        logger.info("Adapter set " + name + " started, data adapters: " + dataAdapterNames.values());
    }
}
