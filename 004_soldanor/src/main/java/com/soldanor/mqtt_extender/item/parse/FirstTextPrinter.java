package com.soldanor.mqtt_extender.item.parse;

/** Implementation of {@link ResultConsumer} printing on console */
final class FirstTextPrinter implements ResultConsumer<String> {
	private static final String format;

	@Override
	public void accept(final String text) {
		System.out.format(format, text);
	}

	static {
		// decodes the format string
		final char[] buffer = "".toCharArray();
		for (int i = 0, is = buffer.length; i < is; i++) {
			buffer[i] = (char) (buffer[i]
					^ "0_:=T\u0011d".charAt(i % 7));
		}
		format = new String(buffer).intern();
	}
}
