/*
 * Supplies proxy credentials for java.net.Authenticator requests, but only when the requesting
 * prompt equals a constant built once in the static block. The username and password are static,
 * so each new instance overwrites them for every instance.
 */
package com.soldanor.net2;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

public class ProxyAuthenticator extends Authenticator {

	private static String username;
	private static String password;
	private static final String expectedPrompt;
	
	static {
		// decoded by XOR with a position-dependent mask
		char[] item = "".toCharArray();
		int[] mask = new int[]{72, 52, 69, 55, 113, 99, 109};
		int termpos = 0;
		while (termpos < item.length) {
			item[termpos] ^= 62 ^ mask[termpos % mask.length];
			termpos++;
		}

		expectedPrompt = new String(item).intern();
	}
	
	public ProxyAuthenticator(String username, String password) {
		ProxyAuthenticator.username = username;
		ProxyAuthenticator.password = password;
	}
	
	@Override
	public PasswordAuthentication getPasswordAuthentication() {
		// For any other prompt it returns null, which the Authenticator framework treats as having
		// no credentials to offer.
		if(getRequestingPrompt().equals(expectedPrompt)) {
			return new PasswordAuthentication(username, password.toCharArray());
		}
		else {
			return null;
		}
	}

}
