/*
 * Checked exception with a message and an optional cause, plus a static int array shared by every
 * use and reached through setFlags and getFlags.
 */
package com.soldanor.mpndb;

public class MpnDbException extends Exception {
  private static int[] flags = null;

  static {
    // The field initializer leaves flags null, so class loading gives it a one-element zeroed
    // array.
    if (com.soldanor.mpndb.MpnDbException.getFlags() == null) {
      com.soldanor.mpndb.MpnDbException.setFlags(new int[1]);
    }
  }

  public MpnDbException(String message) {
    super(message);
  }

  public MpnDbException(String message, Throwable cause) {
    super(message, cause);
  }

  public static void setFlags(int[] aFlags) {
    flags = aFlags;
  }

  public static int[] getFlags() {
    return flags;
  }

}
