package com.soldanor.mpndb;

import com.soldanor.init.g;

/**
 * Checked exception that every database operation declares beside MpnDbException.
 */
public class DatabaseException extends g {
  public DatabaseException() {
    super();
  }
}
