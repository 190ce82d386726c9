/*
 * Names the two push platforms a device can belong to: Apple or Google.
 */
package com.soldanor.mpndb.enums;

public enum PlatformType {
  Apple, Google
}
