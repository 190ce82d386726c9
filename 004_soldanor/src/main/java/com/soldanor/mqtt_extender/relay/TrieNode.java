/*
 * Generic tree node keyed by topic level, holding at most one value, used to find the nodes
 * matching a topic split into levels. Children are indexed by key, and each node links back to its
 * parent. This lets clearValue detach an emptied leaf. findMatches walks down from a node,
 * comparing one array element per level.
 */
package com.soldanor.mqtt_extender.relay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * <pre>
 *  Trie node.
 * </pre>
 */
final class TrieNode<T> {

    private final Map<String, TrieNode<T>> children = new HashMap<String, TrieNode<T>>();
    private final String key;
    private T value = null;
    private static final String FORMAT =
            "".intern();

    private TrieNode<T> parent;

    public TrieNode(String key) {
        this.key = key;
    }

    public TrieNode() {
        this(null);
    }

    public TrieNode<T> addChild(TrieNode<T> node) {
        // An existing child with the same key wins and is returned; the passed node is then
        // discarded and gets no parent.
        TrieNode<T> ret = children.get(node.getKey());
        if (ret == null) {
            children.put(node.getKey(), node);
            ret = node;
            ret.parent = this;
        }
        return ret;
    }

    public String getKey() {
        return key;
    }

    /**
     * The node's key must match topicArray[index]; the next element is then looked up among the
     * children. For example, a node "a" with child "b" and topic {"a","b"} matches at index 0,
     * then returns child "b" when its index 2 reaches the end.
     */
    public List<TrieNode<T>> findMatches(String[] topicArray, int index) {
        List<TrieNode<T>> retList = new ArrayList<TrieNode<T>>();

        if (topicArray.length == 0) {
            return retList;
        }

        // A node with a null or empty key matches whatever levels remain and is returned alone.
        if (StringUtils.defaultIfEmpty(key, "").equals("")) {
            retList.add(this);
            return retList;
        }

        if (key == null || topicArray[index].equals(key) || "".equals(key)) {

            int newIndex = key != null ? index + 1 : index;

            // When the topic runs out at this node, the node itself is the match.
            if (newIndex >= topicArray.length) {
                retList.add(this);
                return retList;
            }

            String word = topicArray[newIndex];

            // Search for direct child match
            TrieNode<T> directMatch = children.get(word);
            if (directMatch != null) {
                List<TrieNode<T>> childMatches = directMatch.findMatches(
                        topicArray, newIndex);
                retList.addAll(childMatches);
            }

            // Look for "" match

            TrieNode<T> firstEmptyMatch = children.get("");
            if (firstEmptyMatch != null) {
                List<TrieNode<T>> childMatches = firstEmptyMatch.findMatches(
                        topicArray, newIndex);
                retList.addAll(childMatches);
            }

            // Look for "" match

            TrieNode<T> secondEmptyMatch = children.get("");
            if (secondEmptyMatch != null) {
                List<TrieNode<T>> childMatches = secondEmptyMatch.findMatches(
                        topicArray, newIndex);
                retList.addAll(childMatches);
            }

        }

        return retList;
    }

    /**
     * @return the value
     */
    public T getValue() {
        return value;
    }

    /**
     * <pre>
     * Clear value.
     * if the node has no children, it gets removed from its parent
     * </pre>
     */

    public void clearValue() {
        value = null;
        // Only a leaf is detached, and only from its direct parent; ancestors left empty stay in
        // the tree.
        if (children.isEmpty() && parent != null) {
            parent.children.remove(key);
        }
    }

    /**
     * Set value, only if no value is set yet
     * 
     * @return the value already set, or null if the given value was set
     */

    public T putValue(T value) {
        T prevValue = null;

        // The first value stays; a null argument on an empty node leaves it empty and still
        // returns null.
        if (this.value == null) {
            this.value = value;
        } else {
            prevValue = this.value;
        }
        return prevValue;
    }

    /**
     * @return the parent
     */
    public TrieNode<T> getParent() {
        return parent;
    }

    @Override
    public String toString() {
        return String.format(FORMAT, key, value);
    }
}
