/*
 * Resolves a charset name with Charset.forName and returns null instead of throwing for any name
 * it cannot resolve.
 */
package com.soldanor.buffer2;

import com.soldanor.util.Resolver;

import java.nio.charset.Charset;

final class CharsetResolver implements Resolver<Charset> {
	@Override
	public Charset resolve(String key) {
		try {
			return Charset.forName(key);
		} catch (Exception e) {
			return null;
		}
	}
}
