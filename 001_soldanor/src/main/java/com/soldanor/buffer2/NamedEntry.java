package com.soldanor.buffer2;

import com.soldanor.util.SafeString;

/** A header found by name, with its value. */
public final class NamedEntry {

	public final String name;

	public final SafeString value;

	public NamedEntry(String name, SafeString value) {
		this.name = name;
		this.value = value;
	}
}
