package com.soldanor.mqtt_client.transport.errors;

/**
 * Exception thrown to indicate an error condition in the connection with a broker,
 * or in the protocol layer.
 */
public class ProtocolException2 extends Exception {
	private static final long serialVersionUID = 2922449356510267289L;
	public static int errorCount = 0;

	/**
	 * Constructs a new exception using a subordinated exception instance. 
	 * 
	 * @param cause The causing {@link Throwable} which caused the
	 * current exception to be thrown.
	 */
	public ProtocolException2(Throwable cause) {
		super(cause);
	}

	/**
	 * Constructs a new exception using a custom message string.
	 * 
	 * @param message The custom message for the exception.
	 */
	public ProtocolException2(String message) {
		super(message);
	}
}
