package com.soldanor.mqtt_extender.item;

/**
 * The kinds of the extension's items, told apart by the prefix of the item name.
 */
public enum ItemPrefix {

  CONNECTION_ITEM_PREFIX("mqtt_connect"),

  SUBSCRIBE_ITEM_PREFIX("mqtt_subscribe"),

  SERVICE_ITEM_PREFIX("mqtt_service");

  private final String prefix;

  ItemPrefix(String prefix) {
    this.prefix = prefix;
  }

  public String getPrefix() {
    return prefix;
  }

  /**
   * @return the kind with the given prefix, or null if none has it.
   */
  public static ItemPrefix fromPrefix(String prefix) {
    for (ItemPrefix p : values()) {
      if (p.prefix.equals(prefix)) {
        return p;
      }
    }
    return null;
  }
}
