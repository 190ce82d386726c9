package com.soldanor.mpndb.transport;

/**
 * The request parameters whose length the store limits (see MpnDatabase.getMaxLength).
 */
public enum ParameterType {
  DEVICE_ID, DEVICE_TOKEN, APPLICATION_ID, SUBSCRIPTION_ID, GROUP_ID, SCHEMA_NAME, FIELD, NOTIFICATION_FORMAT,
  TRIGGER_EXP, ITEM_NAME;

  /**
   * The name an error message shows for the parameter.
   */
  public String getName() {
    return name().toLowerCase().replace('_', ' ');
  }
}
