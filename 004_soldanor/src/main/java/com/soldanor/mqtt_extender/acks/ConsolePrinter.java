package com.soldanor.mqtt_extender.acks;

/** Implementation of {@link ResultCallback} with output on console */
final class ConsolePrinter implements ResultCallback<String> {
	private static final String format;

	@Override
	public void onResult(final String message) {
		System.out.format(format, message);
	}

	static {
		// decodes the format string
		final char[] buffer = "".toCharArray();
		for (int i = 0, is = buffer.length; i < is; i++) {
			buffer[i] = (char) (buffer[i]
					^ "|\u007f`0Y>0".charAt(i % 7));
		}
		format = new String(buffer).intern();
	}
}
