/*
 * Keeps one MessageListener per subscription topic filter in a tree with one level per
 * '/'-separated segment, plus a flat map from each full filter string to its node. find reads only
 * the map under the read lock, while getOrCreate extends the tree and registers the node in the
 * map under the write lock. match walks the tree for a concrete topic and collects the listeners
 * on the nodes it yields. remove drops the map entry, closes the listener and detaches the node.
 */
package com.soldanor.mqtt_extender.acknowledgement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * A specialized tree to store and query {@link MessageListener}s associated to their MQTT
 * Subscription topics.
 */
final class TopicTree {
    /**
     * The -1 limit keeps trailing empty strings, so a leading or trailing slash yields an empty
     * segment that becomes its own tree level.
     */
    private static String[] splitPath(String s) {
        // "a/b/c" -> {"a", "b", "c"}
        // "a/b/c/" -> {"a", "b", "c", ""}
        // "/a/b/c" -> {"", "a", "b", "c"}
        // "" -> {""}
        return s.split("/", -1);
    }

    private final TopicNode<MessageListener> root = new TopicNode<MessageListener>();
    private final ConcurrentHashMap<String, TopicNode<MessageListener>> nodesByPath = new ConcurrentHashMap<String, TopicNode<MessageListener>>();
    /**
     * Fair mode grants the lock roughly in arrival order, so a steady stream of readers cannot
     * starve getOrCreate or remove.
     */
    private final ReadWriteLock rwLock = new ReentrantReadWriteLock(true);
    private final Lock readLock = this.rwLock.readLock();
    private final Lock writeLock = this.rwLock.writeLock();
    private final BrokerConnection owner;

    public TopicTree(BrokerConnection owner) {
        super();
        this.owner = owner;
    }

    boolean remove(String path) {
        this.writeLock.lock();
        try {
            // The map, not the tree, decides whether the path exists; a path never created returns
            // false without touching the tree.
            TopicNode<MessageListener> n = this.nodesByPath.remove(path);
            if (n == null)
                return false;

            MessageListener l = n.getValue();
            // The listener is closed and its node detached while the write lock is still held, so
            // no find can return that listener in between.
            if (l != null) 
                l.close();
            
            n.remove();

            return true;
        } finally {
            this.writeLock.unlock();
        }
    }

    MessageListener find(String path) {
        this.readLock.lock();
        try {
            TopicNode<MessageListener> node = this.nodesByPath.get(path);
            if (node == null)
                return null;
            MessageListener l = node.getValue();
            return l;
        } finally {
            this.readLock.unlock();
        }
    }

    MessageListener getOrCreate(String path, Object orig) {
        // Fast path under the read lock only. Another thread may create the same path between this
        // check and taking the write lock, and putValueIfAbsent below handles that case.
        MessageListener l = find(path);
        if (l != null)
            return l;

        String[] str = splitPath(path);
        this.writeLock.lock();
        try {
            TopicNode<MessageListener> n = this.root;
            for (String s : str) {
                // A fresh node is built for each segment and offered to getOrAddChild, and n moves
                // to the node it returns, so n ends at the last segment's node; for example, a/b
                // goes from root to a to b.
                TopicNode<MessageListener> k = new TopicNode<MessageListener>(s);
                n = n.getOrAddChild(k);
            }

            MessageListener l1 = new MessageListener(path, this.owner, orig);
            // If the node already holds a listener, that listener is returned and l1 is discarded;
            // the path is added to nodesByPath only when l1 itself was stored.
            l = n.putValueIfAbsent(l1);
            if (l == null) {
                l = l1;
                TopicNode<MessageListener> n2 = this.nodesByPath.put(path, n);
                // When assertions are enabled, checks that no node was registered for this path
                // yet.
                assert n2 == null;
            }

            return l;
        } finally {
            this.writeLock.unlock();
        }
    }

    List<MessageListener> match(String path) {
        this.readLock.lock();
        try {
            String[] str = splitPath(path);
            List<MessageListener> l = new ArrayList<MessageListener>();
            // Matching starts from the root at segment index 0; nodes without a listener, such as
            // intermediate levels, are skipped below.
            Iterable<TopicNode<MessageListener>> nn = this.root.match(str, 0);
            for (TopicNode<MessageListener> n : nn) {
                MessageListener v = n.getValue();
                if (v != null)
                    l.add(v);
            }
            return l;
        } finally {
            this.readLock.unlock();
        }
    }
}
