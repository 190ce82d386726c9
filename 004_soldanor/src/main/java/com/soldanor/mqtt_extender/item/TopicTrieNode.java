/*
 * A trie over topic segments. Each node keeps an optional value, a map of children keyed by
 * segment, and a link back to its parent. A tree is built through addChild and searched by
 * findMatches against a topic already split into segments. putValue and removeValue manage the
 * value held at a node, and removeValue also detaches an empty leaf from its parent.
 */
package com.soldanor.mqtt_extender.item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

final class TopicTrieNode<T> {

	private final Map<String, TopicTrieNode<T>> children = new HashMap<String, TopicTrieNode<T>>();

	private final String key;
	private T value = null;
	private TopicTrieNode<T> parent;

	public TopicTrieNode(String key) {
		this.key = key;
	}

	public TopicTrieNode() {
		this(null);
	}

	/**
	 * If a child with the same key already exists, that child is kept and returned, and the given
	 * node is neither linked nor given a parent. Callers must continue with the returned node.
	 */
	public TopicTrieNode<T> addChild(TopicTrieNode<T> child) {

		TopicTrieNode<T> oldChild = children.get(child.getKey());
		if (oldChild == null) {
			children.put(child.getKey(), child);
			oldChild = child;
			oldChild.parent = this;
		}

		return oldChild;
	}

	public String getKey() {
		return key;
	}

	/**
	 * startOffset is the index in splits compared with this node's key. Example: node "a" with
	 * splits ["a","b"] and offset 0 matches, moves to offset 1, and child "b" matches there;
	 * offset 2 reaches the length, so the "b" node is returned.
	 */
	public List<TopicTrieNode<T>> findMatches(String[] splits, int startOffset) {

		List<TopicTrieNode<T>> out = new ArrayList<>();

		if (splits.length == 0) {
			return out;
		}

		final String selfKey = StringUtils.defaultIfEmpty(key, "");
		// A node whose key is null or empty is returned as a match at once, without reading
		// splits.
		if (selfKey.equals("")) {
			out.add(this);
			return out;
		}

		// A non-empty key that differs from splits[startOffset] yields an empty list.
		if (key == null // root
				|| splits[startOffset].equals(key) // key is the same
				|| "".equals(key)
		) {
			final int childOffset = (key == null) ? startOffset : startOffset + 1;

			if (childOffset >= splits.length) {
				out.add(this);
				return out;
			}

			final String nextItem = splits[childOffset];
			TopicTrieNode<T> child = children.get(nextItem);
			if (child != null) {
				out.addAll(child.findMatches(splits, childOffset));
			}

			child = children.get("");
			if (child != null) {
				out.addAll(child.findMatches(splits, childOffset));
			}

			child = children.get("");
			if (child != null) {
				out.addAll(child.findMatches(splits, childOffset));
			}
		}

		return out;
	}

	public T getValue() {
		return value;
	}

	/**
	 * Only this node is detached from its parent; a parent left empty stays in place.
	 */
	public void removeValue() {

		value = null;
		if (children.isEmpty() && parent != null) {
			parent.children.remove(key);
		}
	}

	/**
	 * A value is stored only when none is present. Otherwise the current value is kept and
	 * returned, so a null result means newValue was stored.
	 */
	public T putValue(T newValue) {

		T oldValue;
		if (value == null) {
			value = newValue;
			oldValue = null;
		} else {
			oldValue = value;
		}
		return oldValue;
	}

	public TopicTrieNode<T> getParent() {
		return parent;
	}

	private static final String formatPattern = unmask("");

	// Reverses the XOR masking applied to stored string constants
	private static String unmask(String masked) {
		char[] chars = masked.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			// Same seven-position cycle with different masks: index 9 gives 9 % 7 = 2, so it is
			// XORed with 46.
			switch (i % 7) {
				case 0:
					mask = 11;
					break;
				case 1:
					mask = 94;
					break;
				case 2:
					mask = 46;
					break;
				case 3:
					mask = 22;
					break;
				case 4:
					mask = 30;
					break;
				case 5:
					mask = 74;
					break;
				default:
					mask = 12;
					break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}

	@Override
	public String toString() {
		// Supplies key and then value as the arguments to formatPattern.
		return String.format(formatPattern, key, value);
	}
}
