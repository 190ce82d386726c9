package com.soldanor.buffer2;

import com.soldanor.util.SafeString;

/** A header value with the name it was asked by. */
public final class KeyValue {

	public final String key;

	public final SafeString value;

	public KeyValue(String key, SafeString value) {
		this.key = key;
		this.value = value;
	}
}
