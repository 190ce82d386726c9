package com.soldanor.h.d.loader;

import java.io.File;

/**
 * The metadata adapter of an adapter set loaded while MPN is enabled (SecurityChecker): the set
 * also holds the cache data adapter.
 */
public class SubscriptionHandle extends MetadataHandle {

    public SubscriptionHandle(AdapterSetLoader loader, AdapterDefinition def, File dir, AdapterDeployer deployer, LoadContext context)
        throws LoadException {
        super(loader, def, dir, deployer, context);
    }
}
