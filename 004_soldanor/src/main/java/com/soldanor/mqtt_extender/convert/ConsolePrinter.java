/*
 * Prints one message to standard output through System.out.format, with a format string that is
 * built once at class load by the XOR decoder below, which cycles through seven keys.
 */
package com.soldanor.mqtt_extender.convert;

final class ConsolePrinter implements Printer<String> {

	@Override
	public void print(String msg) {
		System.out.format(printFormat, msg);
	}

	private static final String printFormat = decode("");

	// Each char is XOR-ed with a key picked by its position modulo 7
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 7) {
				case 0:
					key = 7;
					break;
				case 1:
					key = 88;
					break;
				case 2:
					key = 114;
					break;
				case 3:
					key = 31;
					break;
				case 4:
					key = 4;
					break;
				case 5:
					key = 8;
					break;
				default:
					key = 90;
					break;
			}
			chars[i] ^= key;
		}
		// Interning returns the canonical shared instance of the decoded text.
		return new String(chars).intern();
	}

}
