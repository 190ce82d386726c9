package com.soldanor.h.d.loader;

import com.soldanor.interfaces.metadata.MetadataProvider;
import java.io.File;
import java.util.concurrent.Callable;

/** The metadata adapter of an adapter set, with the set's name. */
public class MetadataHandle {
    private final String name;
    private final MetadataProvider provider;
    private final boolean internal;

    /**
     * For the server's own adapter sets; the provider is already created (null for the default set).
     * 
     * @param internal whether the set is one of the server's own.
     */
    public MetadataHandle(AdapterSetLoader loader, MetadataProvider provider, String name, boolean internal) {
        this.name = name;
        this.provider = provider;
        this.internal = internal;
    }

    /**
     * Creates the configured adapter through the deployer; its init, with the configured parameters
     * and the set's folder, runs when the context starts.
     */
    public MetadataHandle(AdapterSetLoader loader, AdapterDefinition def, final File dir, AdapterDeployer deployer, LoadContext context)
        throws LoadException {
        this.name = def.name;
        this.internal = false;
        final MetadataProvider mdp = deployer.create(def, MetadataProvider.class);
        this.provider = mdp;
        final AdapterDefinition conf = def;
        context.add("metadata adapter of " + def.name, deployer, new Callable<Object>() {
            public Object call() throws Exception {
                mdp.init(new java.util.HashMap<String, String>(conf.params), dir);
                return null;
            }
        });
    }

    public String getName() {
        return name;
    }

    public MetadataProvider getProvider() {
        return provider;
    }

    public boolean isInternal() {
        return internal;
    }
}
