package cool.mqtt.hooks;

/**
 * The quality of service levels of MQTT.
 */
public enum QoS {

  AT_MOST_ONCE(0),

  AT_LEAST_ONCE(1),

  EXACTLY_ONCE(2);

  private final int value;

  QoS(int value) {
    this.value = value;
  }

  /**
   * @return the level as sent on the wire: 0, 1 or 2.
   */
  public int getValue() {
    return value;
  }
}
