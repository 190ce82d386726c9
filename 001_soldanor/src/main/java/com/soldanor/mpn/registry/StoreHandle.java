package com.soldanor.mpn.registry;

import java.io.File;

import com.soldanor.mpndb.MpnDatabaseFactory;

/**
 * Where the MPN store lives: the folder of its database and the factory that opens it.
 */
public class StoreHandle {

    public final File dir;

    public final MpnDatabaseFactory factory;

    public StoreHandle(File dir, MpnDatabaseFactory factory) {
        this.dir = dir;
        this.factory = factory;
    }
}
