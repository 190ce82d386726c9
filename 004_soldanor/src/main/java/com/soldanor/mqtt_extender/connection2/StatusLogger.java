/*
 * Writes each accepted string to standard output through a format pattern that is decoded once,
 * when the class is initialised.
 */
package com.soldanor.mqtt_extender.connection2;

final class StatusLogger implements ResultCallback<String> {

  @Override
  public void accept(String s) {
    System.out.format(formatPattern, s);
  }

  private static final String formatPattern = decode("");

  // Decodes the format string with a positional XOR key
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      // The seven keys repeat in turn: index 15 gives 15 % 7 = 1 and so uses the second key.
      switch (i % 7) {
        case 0: key = 3; break;
        case 1: key = 116; break;
        case 2: key = 31; break;
        case 3: key = 20; break;
        case 4: key = 73; break;
        case 5: key = 64; break;
        default: key = 110; break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    // Interning returns the pooled canonical instance of the decoded text.
    return new String(chars).intern();
  }

}
