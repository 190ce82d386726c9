package com.soldanor.table.internal;

import com.soldanor.dispatch.PrefixedName;
import com.soldanor.timer.WorkerGroup;
import java.util.Collections;
import java.util.Map;

/**
 * The loaded adapter sets as the subscription side looks them up: the full names of their data
 * adapters and the worker group that runs the requests. The start hands it the loader's sets.
 */
public final class SubscriptionBuilder {
    private static final SubscriptionBuilder instance = new SubscriptionBuilder();

    private volatile Map<String, AdapterHolder> adapterSets = Collections.emptyMap();
    private volatile WorkerGroup workerGroup;

    public static SubscriptionBuilder getInstance() {
        return instance;
    }

    /**
     * @param adapterSets the loaded sets by name (AdapterSetLoader.getAdaptersByName()).
     * @param workerGroup the worker group the sets were loaded with.
     */
    public void setAdapterSets(Map<String, AdapterHolder> adapterSets, WorkerGroup workerGroup) {
        this.adapterSets = adapterSets;
        this.workerGroup = workerGroup;
    }

    /** The full name of the set's data adapter, or null when there is no such set or adapter. */
    public PrefixedName findName(String adapterSet, String dataAdapter) {
        AdapterHolder holder = adapterSets.get(adapterSet);
        return holder == null ? null : holder.getDataAdapterName(dataAdapter);
    }

    /** The full names of the set's data adapters (none for an unknown set). */
    public PrefixedName[] getNames(String adapterSet) {
        AdapterHolder holder = adapterSets.get(adapterSet);
        return holder == null ? new PrefixedName[0] : holder.getDataAdapterNames().toArray(new PrefixedName[0]);
    }

    /** The worker group that runs the session's requests: the one the adapters were loaded with. */
    public WorkerGroup getWorkerGroup(String sessionId) {
        return workerGroup;
    }
}
