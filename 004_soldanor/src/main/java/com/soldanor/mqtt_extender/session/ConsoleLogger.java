/*
 * Writes each message to standard output through System.out.format with one fixed, class-wide
 * pattern.
 */
package com.soldanor.mqtt_extender.session;

/**
 *  The console logger.
 *  
 */
final class ConsoleLogger implements Sink<String> {

  @Override
  public void accept(String msg) {
    System.out.format(formatPattern, msg);
  }

  private final static String formatPattern = 

      "".intern();
}
