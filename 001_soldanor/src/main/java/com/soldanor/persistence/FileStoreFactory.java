package com.soldanor.persistence;

import java.io.File;

import com.soldanor.mpndb.MpnDatabase;
import com.soldanor.mpndb.DatabaseException;
import com.soldanor.mpndb.MpnDatabaseFactory;
import com.soldanor.mpndb.MpnDbException;

/**
 * MpnDatabaseFactory that builds a new FileDatabase for each store file passed to open. It also
 * keeps one static int array behind a public getter and setter.
 */
public class FileStoreFactory implements MpnDatabaseFactory {

    private static int[] cachedIndexes;

    static {
        // The field is still null when the class loads, so this installs a one-element array.
        // getCachedIndexes then returns it until setCachedIndexes replaces it.
        if (getCachedIndexes() == null) {
            setCachedIndexes(new int[1]);
        }
    }

    @Override
    public MpnDatabase open(File storeFile) throws MpnDbException, DatabaseException {
        return new FileDatabase(storeFile);
    }

    public static void setCachedIndexes(int[] indexes) {
        FileStoreFactory.cachedIndexes = indexes;
    }

    public static int[] getCachedIndexes() {
        return cachedIndexes;
    }

}
