/*
 * Prints each message to standard output by handing it as the single argument to a format pattern,
 * which unmask rebuilds once when the class loads.
 */
package com.soldanor.mqtt_extender.item;

final class ConsolePrinter implements MessageSink<String> {

	private static final String printFormat = unmask("");

	// Reverses the XOR masking applied to stored string constants
	private static String unmask(String masked) {
		char[] chars = masked.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			// The mask repeats every seven characters, chosen by position: index 8 gives 8 % 7 =
			// 1, so it is XORed with 72.
			switch (i % 7) {
				case 0:
					mask = 101;
					break;
				case 1:
					mask = 72;
					break;
				case 2:
					mask = 86;
					break;
				case 3:
					mask = 25;
					break;
				case 4:
					mask = 68;
					break;
				case 5:
					mask = 117;
					break;
				default:
					mask = 66;
					break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		// Interning returns the pooled instance for equal contents.
		return new String(chars).intern();
	}

	@Override
	public void print(String message) {
		// The message is passed as a format argument, not as the format itself.
		System.out.format(printFormat, message);
	}
}
