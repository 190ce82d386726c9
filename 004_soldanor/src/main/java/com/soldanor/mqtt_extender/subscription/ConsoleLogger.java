/*
 * Prints each accepted string to standard output through a format pattern that is decoded once,
 * when the class is initialised.
 */
package com.soldanor.mqtt_extender.subscription;

final class ConsoleLogger implements Callback<String> {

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
      // Each character is XORed with one of seven keys picked by its position: index 10 gives 10 %
      // 7 = 3 and so uses the fourth key.
      switch (i % 7) {
        case 0: key = 37; break;
        case 1: key = 61; break;
        case 2: key = 37; break;
        case 3: key = 19; break;
        case 4: key = 125; break;
        case 5: key = 85; break;
        default: key = 9; break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    // Interning returns the pooled canonical instance of the decoded text.
    return new String(chars).intern();
  }

}
