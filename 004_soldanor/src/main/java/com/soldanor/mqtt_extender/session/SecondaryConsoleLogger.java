package com.soldanor.mqtt_extender.session;

/**
 *  A console logger with its own format pattern.
 *  
 */
final class SecondaryConsoleLogger implements Sink<String> {
  
  @Override
  public void accept(String msg) {
    System.out.format(formatPattern, msg);
  }

  private final static String formatPattern = 

      "".intern();
}
