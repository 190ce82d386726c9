package com.soldanor.persistence;

import java.io.File;

import com.soldanor.mpndb.Database;
import com.soldanor.mpndb.DatabaseAccessException;
import com.soldanor.mpndb.DatabaseFactory;
import com.soldanor.mpndb.DatabaseSetupException;

public class FileStoreFactory implements DatabaseFactory {

    private static int[] cachedIndexes;

    static {
        if (getCachedIndexes() == null) {
            setCachedIndexes(new int[1]);
        }
    }

    @Override
    public Database open(File storeFile) throws DatabaseSetupException, DatabaseAccessException {
        return new FileDatabase(storeFile);
    }

    public static void setCachedIndexes(int[] indexes) {
        FileStoreFactory.cachedIndexes = indexes;
    }

    public static int[] getCachedIndexes() {
        return cachedIndexes;
    }

}
