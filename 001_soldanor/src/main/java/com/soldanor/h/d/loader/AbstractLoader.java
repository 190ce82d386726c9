package com.soldanor.h.d.loader;

import com.soldanor.classloading.ClassLoaders;
import com.soldanor.init.Logger;
import com.soldanor.registry.Context;
import com.soldanor.timer.WorkerGroup;

/**
 * Base of the adapter set loader: the names of the built-in cache adapters, the worker group the
 * data adapters are handed and the loader of the classes the adapter sets share.
 */
public abstract class AbstractLoader {
    /** The adapter set of the server's built-in cache adapters. */
    protected final String internalAdapterName = "CACHE";
    /** The name the cache data adapter takes inside every adapter set. */
    protected final String systemAdapterName = "CACHE";

    protected final WorkerGroup workerGroup;
    /** The loader of classes shared by the adapter sets; the load summary lists it once used. */
    protected final AdapterDeployer sharedDeployer;

    protected AbstractLoader(Context context, WorkerGroup workerGroup, Logger logger) {
        this.workerGroup = workerGroup;
        this.sharedDeployer = new AdapterDeployer("shared", ClassLoaders.getMetadataLoader());
    }
}
