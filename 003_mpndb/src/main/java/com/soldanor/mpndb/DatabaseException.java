/*
 * Storage failure with no message or cause, declared throughout MpnDatabase.
 */
package com.soldanor.mpndb;

import com.soldanor.init.StorageException;

public class DatabaseException extends StorageException {
  public DatabaseException() {
    super();
  }
}
