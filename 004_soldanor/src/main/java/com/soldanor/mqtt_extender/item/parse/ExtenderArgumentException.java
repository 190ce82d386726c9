package com.soldanor.mqtt_extender.item.parse;

/**
 * {@link IllegalArgumentException} carrying a message.
 *
 */
public class ExtenderArgumentException extends IllegalArgumentException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param s
	 * expresses the exception message
	 */
	public ExtenderArgumentException(String s) {
		super(s);
	}
}
