/*
 * Prints each accepted string through System.out.format, using a format string that is built once
 * when the class loads.
 */
package com.soldanor.mqtt_extender.handlers;

final class FormatPrinter implements ResultHandler<String> {

	private static final String FORMAT;

	// the format string is stored XOR-encoded
	static {
		char[] chars = "".toCharArray();
		int i = 0;
		while (i < chars.length) {
			int key;
			// The key is chosen by position modulo 7, so the key sequence repeats every seven
			// characters; remainders 5 and 6 both use 44.
			switch (i % 7) {
				case 0:
					key = 14;
					break;
				case 1:
					key = 75;
					break;
				case 2:
					key = 125;
					break;
				case 3:
					key = 99;
					break;
				case 4:
					key = 30;
					break;
				case 5:
					key = 44;
					break;
				default:
					key = 44;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		}
		FORMAT = new String(chars).intern();
	}
	
	@Override
	public void accept(String t) {
		// The accepted string is passed as the only format argument.
		System.out.format(FORMAT, t);
		
	}
}
