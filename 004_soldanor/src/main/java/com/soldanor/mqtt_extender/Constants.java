/*
 * Decodes a packed text once, at class load, into two interned strings. The text is split into
 * chunks, each character of a chunk is XORed with a mask that repeats every seven positions, and
 * the results fill firstString and then secondString.
 */
package com.soldanor.mqtt_extender;

public class Constants
{
  public static final String firstString;
  public static final String secondString;
  public static int count;

  static {
    String[] decoded = new String[2];
    // Gives each slot a non-null default, so a field stays non-null when fewer chunks than slots
    // are decoded.
    java.util.Arrays.fill(decoded, "");
    int index = 0;
    // Each chunk after the first one is preceded by a char holding its length.
    String packed = "";
    int packedLength = packed.length();
    int chunkLength = '\u001f';
    // Starts one before the first chunk because the loop increments before reading. Later
    // increments step past each length character.
    int offset = -1;
    while (packedLength > 0) {
      offset++;
      char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
      int i = 0;
      do {
        int mask;
        switch (i % 7) {
          case 0:
            mask = 105;
            break;
          case 1:
            mask = 114;
            break;
          case 2:
            mask = 113;
            break;
          case 3:
            mask = 107;
            break;
          case 4:
            mask = 36;
            break;
          case 5:
            mask = 19;
            break;
          default:
            mask = 127;
            break;
        }
        chars[i] = (char) (chars[i] ^ mask);
        i++;
      } while (i < chars.length);
      decoded[index++] = new String(chars).intern();
      offset += chunkLength;
      if (offset >= packedLength) {
        break;
      }
      chunkLength = packed.charAt(offset);
    }
    firstString = decoded[0];
    secondString = decoded[1];
  }
}
