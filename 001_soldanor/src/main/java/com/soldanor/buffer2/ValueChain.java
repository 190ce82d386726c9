/*
 * Queries a list of SafeString values, matching its single or last element against a string. The
 * list is stored by reference, not copied. dropLastIf and keepLastIf build fresh lists and return
 * null when the list is empty or its last value does not match.
 */
package com.soldanor.buffer2;

import com.soldanor.util.SafeString;

import java.util.ArrayList;

public class ValueChain {

	private final ArrayList<SafeString> values;

	public ValueChain(ArrayList<SafeString> chain) {
		this.values = chain;
	}

	public boolean isEmpty() {
		return values.isEmpty();
	}

	public boolean matchesOnly(String value) {
		if (values.size() != 1) {
			return false;
		}
		return values.get(0).matches(value);
	}

	/**
	 *
	 * @return The only value, or <code>null</code> if there is not exactly one.
	 */
	public SafeString singleValue() {
		if (values.size() != 1) {
			return null;
		}
		return values.get(0);
	}

	public boolean lastMatches(String value) {
		if (values.size() < 1) {
			return false;
		}
		if (values.get(values.size() - 1).matches(value)) {
			return true;
		}
		return false;
	}

	public ValueChain dropLastIf(String value) {
		if (values.size() < 1) {
			return null;
		}
		if (values.get(values.size() - 1).matches(value)) {
			final ArrayList<SafeString> list = new ArrayList<SafeString>();
			list.addAll(this.values);
			// remove(int) removes by index, so the last element goes: for [a, b] with "b"
			// matching, the result is [a] while this chain still holds [a, b].
			list.remove(values.size() - 1);
			return new ValueChain(list);
		}
		return null;
	}

	public ValueChain keepLastIf(String value) {
		if (values.size() < 1) {
			return null;
		}
		final SafeString last = values.get(values.size() - 1);
		if (last.matches(value)) {
			// For [a, b] with "b" matching, the result is a new chain holding only b.
			final ArrayList<SafeString> list = new ArrayList<SafeString>();
			list.add(last);
			return new ValueChain(list);
		}
		return null;
	}

}
