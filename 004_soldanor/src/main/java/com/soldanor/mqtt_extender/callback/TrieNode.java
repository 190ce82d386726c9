/*
 * Stores values in a tree of nodes, one topic level per node. Each child is held in its parent's
 * map under its key and links back through parent. A lookup takes a topic split into levels and
 * collects the nodes where the levels run out. clear empties a node and unlinks it from its parent
 * when it has no children.
 */
package com.soldanor.mqtt_extender.callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * A trie node implementation which holds a value.
 * 
 */
final class TrieNode<T> {
	private final Map<String, TrieNode<T>> children;
	private final String key;
	private T value = null;
	private TrieNode<T> parent;

	private static final String format;

	static {
		// XOR-decodes the obfuscated format string
		char[] chars = "".toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 41;
				break;
			case 1:
				mask = 73;
				break;
			case 2:
				mask = 77;
				break;
			case 3:
				mask = 78;
				break;
			case 4:
				mask = 9;
				break;
			case 5:
				mask = 82;
				break;
			default:
				mask = 1;
				break;
			}
			chars[index] = (char) (chars[index] ^ mask);
		}
		format = new String(chars).intern();
	}

	public TrieNode(String key) {
		this.children = new HashMap<String, TrieNode<T>>();
		this.key = key;
	}

	public TrieNode() {
		this(null);
	}

	/**
	 * If a child with the same key already exists, the existing node is kept and returned and the
	 * argument is discarded, so callers must continue with the returned node. The parent link is
	 * set only on a newly added child.
	 */
	public TrieNode<T> addChild(TrieNode<T> child) {
		TrieNode<T> childNode = children.get(child.getKey());
		if (childNode == null) {
			childNode = child;
			children.put(childNode.getKey(), childNode);
			childNode.parent = this;
		}
		return childNode;
	}

	public String getKey() {
		return key;
	}

	/**
	 * Example: with levels ["a","b"], the node keyed "a" at level 0 matches and moves on to level
	 * 1. Its child "b" then matches, level 2 reaches the array length, and node "b" is returned.
	 */
	public List<TrieNode<T>> findMatches(String[] topicLevels, int currentLevel) {
		List<TrieNode<T>> matchNodes = new ArrayList<TrieNode<T>>();

		// An empty level array gives no matches, whatever the key.
		if (topicLevels.length == 0) {
			return matchNodes;
		} else if (StringUtils.defaultIfEmpty(key, "").equals("")) {
			matchNodes.add(this);
			return matchNodes;
		}

		// a node whose key does not match the current topic level yields no matches
		if (key != null && !topicLevels[currentLevel].equals(key)
				&& !"".equals(key)) {
			return matchNodes;
		}

		if (key != null) {
			currentLevel++;
		}

		// If there are no remaining topic levels, then this node is a match.
		if (currentLevel >= topicLevels.length) {
			matchNodes.add(this);
			return matchNodes;
		} else {

			// the current topic level, which must match this child
			String currentLevelId = topicLevels[currentLevel];

			// The child keyed by the exact level is searched first, then the child under the empty
			// key, and their results are appended in that order.
			TrieNode<T> childNode = children.get(currentLevelId);
			if (childNode != null) {
				matchNodes.addAll(childNode.findMatches(topicLevels,
						currentLevel));
			}

			childNode = children.get("");
			if (childNode != null) {
				matchNodes.addAll(childNode.findMatches(topicLevels,
						currentLevel));
			}

			childNode = children.get("");
			if (childNode != null) {
				matchNodes.addAll(childNode.findMatches(topicLevels,
						currentLevel));
			}

		}

		return matchNodes;
	}

	public T getValue() {
		return value;
	}

	/**
	 * Pruning goes one step only; a parent left without children stays in the tree.
	 */
	public void clear() {
		value = null;
		if (children.isEmpty() && parent != null) {
			parent.children.remove(key);
		}
	}

	/**
	 * Returns null when the value was stored, otherwise the existing value, which is left
	 * unchanged. Passing null leaves the slot empty.
	 */
	public T setValueIfAbsent(T value) {
		if (this.value == null) {
			this.value = value;
			return null;
		} else {
			return this.value;
		}
	}

	public TrieNode<T> getParent() {
		return parent;
	}

	/**
	 * toString for convenience and a recognisable trace output.
	 */
	@Override
	public String toString() {
		return String.format(format, key, value);
	}

}
