package com.soldanor.mqtt_extender.subscription;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

final class SubscriptionTree
{
  private static String[] split(String topic) {
    return topic.split("/", -1);
  }

  private final Config owner;
  private final TrieNode<Subscription> root = new TrieNode<>();
  private final ConcurrentHashMap<String,TrieNode<Subscription>> nodesByPath = new ConcurrentHashMap<>();
  private final ReadWriteLock lock = new ReentrantReadWriteLock(true);
  private final Lock readLock = lock.readLock();
  private final Lock writeLock = lock.writeLock();

  public SubscriptionTree(Config mqtt) {
    this.owner = mqtt;
  }

  /**
   * Removes a topic from the tree and marks its subscription, if any, as removed.
   *
   * @param topic - the topic name
   * @return true if the topic was removed, false if it was not present
   */
  boolean remove(String topic) {
    writeLock.lock();
    try {
      var node = nodesByPath.remove(topic);
      if (node == null) return false;

      var subscription = node.getValue();
      if (subscription != null) subscription.markRemoved();
      node.clear();

      return true;

    } finally {
      writeLock.unlock();
    }
  }

  Subscription find(String topic) {
    readLock.lock();
    try {
      var node = nodesByPath.get(topic);
      return node == null ? null : node.getValue();

    } finally {
      readLock.unlock();
    }
  }

  /**
   * Returns the subscription object for the given topic, or a newly created subscription
   * if none is currently registered for that topic.
   *
   * @param topic - the topic name
   * @param context - the context object used in the constructor when a new instance is created
   * @return either an already existing <code>Subscription</code> instance or a newly created one
   */
  Subscription getOrCreate(String topic, Object context) {
    var subscription = find(topic);
    if (subscription != null) return subscription;

    // Create levels of nodes if necessary
    var levels = split(topic);
    writeLock.lock();
    try {
      var node = root;
      for (int i = 0; i < levels.length; i++) {
        node = node.addChild(new TrieNode<>(levels[i]));
      }

      var newSubscription = new Subscription(topic, owner, context);
      // A value already held by the node is returned as is; only a new one is registered
      subscription = node.setValueIfAbsent(newSubscription);
      if (subscription == null) {
        subscription = newSubscription;
        var previous = nodesByPath.put(topic, node);
        assert previous == null;
      }
      return subscription;

    } finally {
      writeLock.unlock();
    }
  }

  List<Subscription> findMatches(String topic) {
    readLock.lock();
    try {
      var levels = split(topic);
      var matches = root.match(levels, 0);
      var list = new ArrayList<Subscription>();
      for (var node : matches) {
        Object value = node.getValue();
        if (value != null) list.add((Subscription) value);
      }
      return list;

    } finally {
      readLock.unlock();
    }
  }

}
