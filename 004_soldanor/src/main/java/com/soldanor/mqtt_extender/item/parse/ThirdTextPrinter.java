package com.soldanor.mqtt_extender.item.parse;

/** Implementation of {@link ResultConsumer} printing on console */
final class ThirdTextPrinter implements ResultConsumer<String> {
	private static final String format;

	@Override
	public void accept(final String text) {
		System.out.format(format, text);
	}

	static {
		// decodes the format string
		final char[] buffer = "".toCharArray();
		for (int i = 0, is = buffer.length; i < is; i++) {
			buffer[i] = (char) (buffer[i] ^ "$/;\u0010\u0004T\u0012"
					.charAt(i % 7));
		}
		format = new String(buffer).intern();
	}

}
