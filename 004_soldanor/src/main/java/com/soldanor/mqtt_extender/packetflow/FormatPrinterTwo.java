/*
 * Prints each received string with System.out.format, using the static format field as the
 * pattern.
 */
package com.soldanor.mqtt_extender.packetflow;

final class FormatPrinterTwo implements Listener<String> {
  private static final String format = "";

  @Override
  public void accept(String format) {
    System.out.format(FormatPrinterTwo.format, format);
  }
}
