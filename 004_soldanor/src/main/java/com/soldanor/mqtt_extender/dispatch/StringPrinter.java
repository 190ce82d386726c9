/*
 * Formats each event string onto standard output using a format string decoded once by XOR when
 * the class initialises; onEvent supplies the message as the only argument.
 */
package com.soldanor.mqtt_extender.dispatch;

final class StringPrinter implements Listener<String> {

  @Override
  public void onEvent(String aMessage) {
    System.out.format(format,aMessage);
  }
  
  private static final String format;

  // decodes the format string with a repeating 7-value XOR key
  static {
    char[] chars = "".toCharArray();
    int length = chars.length;
    int pos = 0;
    int limit = length;
    char[] buffer = chars;
    int state;
    if (length <= 1) {
      state = 0;
    } else {
      state = 1;
    }
    // Alternates between state 0, which XORs the char at pos and advances pos, and state 1, which
    // exits once pos reaches limit.
    while (true) {
      if (state == 0) {
        char[] target = buffer;
        int slot = pos;
        while (true) {
          char ch = target[slot];
          int key;
          switch (pos % 7) {
            case 0:
              key = 63;
              break;
            case 1:
              key = 57;
              break;
            case 2:
              key = 27;
              break;
            case 3:
              key = 92;
              break;
            case 4:
              key = 85;
              break;
            case 5:
              key = 63;
              break;
            default:
              key = 93;
              break;
          }
          // Key selection uses pos % 7, so positions 1 and 8 share a key.
          target[slot] = (char) (ch ^ key);
          pos++;
          if ((limit = limit) != 0) {
            break;
          }
          target = buffer;
          slot = limit;
        }
        state = 1;
        continue;
      }
      if ((limit = limit) <= pos) {
        // intern returns the pooled instance for this text.
        String decoded = new String(buffer).intern();
        int slot = limit;
        format = decoded;
        break;
      }
      state = 0;
    }
  }
}
