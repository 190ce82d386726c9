package com.soldanor.h.d.loader;

import com.soldanor.dispatch.PrefixedName;
import com.soldanor.interfaces.data.DataProvider;
import com.soldanor.timer.WorkerGroup;
import java.io.File;
import java.util.concurrent.Callable;

/** A data adapter with its full name (adapter set and data adapter) and its worker group. */
public class DataProviderHolder {
    private final String name;
    private final DataProvider provider;
    private final WorkerGroup workerGroup;

    /** For the server's own data adapters, already created. */
    public DataProviderHolder(AdapterSetLoader loader, DataProvider provider, String name, WorkerGroup workerGroup) {
        this.name = name;
        this.provider = provider;
        this.workerGroup = workerGroup;
    }

    /**
     * Creates the configured adapter through the deployer; its init, with the configured parameters
     * and the set's folder, runs when the context starts.
     */
    public DataProviderHolder(AdapterSetLoader loader, final AdapterDefinition def, PrefixedName name, final File dir,
                              AdapterDeployer deployer, LoadContext context) throws LoadException {
        this.name = name.toString();
        this.workerGroup = loader.workerGroup;
        final DataProvider dp = deployer.create(def, DataProvider.class);
        this.provider = dp;
        context.add("data adapter " + this.name, deployer, new Callable<Object>() {
            public Object call() throws Exception {
                dp.init(new java.util.HashMap<String, String>(def.params), dir);
                return null;
            }
        });
    }

    public String getName() {
        return name;
    }

    public DataProvider getProvider() {
        return provider;
    }

    public WorkerGroup getWorkerGroup() {
        return workerGroup;
    }
}
