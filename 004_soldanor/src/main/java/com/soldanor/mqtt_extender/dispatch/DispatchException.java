/*
 * Unchecked IllegalArgumentException subtype carrying only a message, so handlers for
 * IllegalArgumentException also catch it.
 */
package com.soldanor.mqtt_extender.dispatch;

public class DispatchException extends IllegalArgumentException {

  private static final long serialVersionUID = 1L;

  public DispatchException(String s) {
    super(s);
  }

}
