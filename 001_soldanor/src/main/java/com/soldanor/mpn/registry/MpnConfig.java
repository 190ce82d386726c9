/*
 * Reads the MPN settings once, as field initializers that run when the singleton is constructed,
 * each from its key under mpn with the default shown beside it.
 */
package com.soldanor.mpn.registry;

import java.io.File;

import com.soldanor.init.ConfigReader;
import com.soldanor.mpndb.MpnDatabaseFactory;
import com.soldanor.persistence.FileStoreFactory;
import com.soldanor.registry.SingletonException;
import com.soldanor.registry.Singleton;

/**
 * The MPN settings of the server configuration, under its mpn element; times are in milliseconds.
 */
public class MpnConfig extends Singleton {

    public final boolean enabled = ConfigReader.getBoolean("mpn/enabled", "", false);

    /** The folder of the store's database file. */
    public final File databaseDir = ConfigReader.getFile("mpn/database_dir", null);

    public final MpnDatabaseFactory databaseFactory = new FileStoreFactory();

    /**
     * Must stay below databaseDir and databaseFactory: fields initialize in declaration order, so
     * above them it would get both as null.
     */
    public final StoreHandle store = new StoreHandle(databaseDir, databaseFactory);

    public final int batchSize = ConfigReader.getInt("mpn/batch_size", 500);

    public final int maxBatchSize = ConfigReader.getInt("mpn/max_batch_size", 0);

    public final boolean dedicatedPool = ConfigReader.getBoolean("mpn/dedicated_pool", "", false);

    public final int poolSize = ConfigReader.getInt("mpn/pool_size", 4);

    public final int poolQueueSize = ConfigReader.getInt("mpn/pool_queue_size", 1000);

    public final long requestTimeout = ConfigReader.getLong("mpn/request_timeout_millis", 10000);

    /**
     * The default, 7 × 24 × 3,600,000, is 604,800,000 ms, or seven days.
     */
    public final long deviceTimeout = ConfigReader.getLong("mpn/device_inactivity_timeout_millis", 7 * 24 * 3600000L);

    public final long moduleTimeout = ConfigReader.getLong("mpn/module_timeout_millis", 90000);

    public final boolean immediateTakeover = ConfigReader.getBoolean("mpn/immediate_takeover", "", false);

    public final long takeoverInterval = ConfigReader.getLong("mpn/takeover_interval_millis", 30000);

    public final long maintenanceInterval = ConfigReader.getLong("mpn/maintenance_interval_millis", 60000);

    /**
     * super() returns before any field initializer above runs, so the configuration is read only
     * after it.
     */
    public MpnConfig() throws SingletonException {
        super();
    }
}
