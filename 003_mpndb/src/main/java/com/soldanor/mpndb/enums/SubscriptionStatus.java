/*
 * Names the two states a subscription can hold: Active or Triggered.
 */
package com.soldanor.mpndb.enums;

public enum SubscriptionStatus {
  Active, Triggered
}
