/*
 * Entry point that opens an MpnDatabase stored in a given directory.
 */
package com.soldanor.mpndb;

import java.io.File;

public interface MpnDatabaseFactory {
  public MpnDatabase open(File storageDirectory) throws MpnDbException, DatabaseException;
}
