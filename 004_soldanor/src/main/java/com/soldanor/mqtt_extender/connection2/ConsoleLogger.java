/*
 * Prints each accepted string to standard output through a format pattern that is decoded once,
 * when the class is initialised.
 */
package com.soldanor.mqtt_extender.connection2;

final class ConsoleLogger implements ResultCallback<String> {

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
      // The key repeats every seven characters: index 9 gives 9 % 7 = 2 and so uses the third key.
      switch (i % 7) {
        case 0: key = 10; break;
        case 1: key = 47; break;
        case 2: key = 94; break;
        case 3: key = 122; break;
        case 4: key = 84; break;
        case 5: key = 94; break;
        default: key = 15; break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    // Interning returns the pooled canonical instance of the decoded text.
    return new String(chars).intern();
  }

}
