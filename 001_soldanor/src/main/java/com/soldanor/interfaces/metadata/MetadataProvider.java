package com.soldanor.interfaces.metadata;

import java.io.File;
import java.util.Map;

/**
 * A metadata adapter: the server creates it for an adapter set and calls init with the parameters
 * of its configuration before the set's data adapters start.
 */
public interface MetadataProvider {

    /**
     * @param params the adapter's parameters, by name.
     * @param configDir the folder of the adapter set's configuration file.
     */
    void init(Map params, File configDir) throws MetadataProviderException;
}
