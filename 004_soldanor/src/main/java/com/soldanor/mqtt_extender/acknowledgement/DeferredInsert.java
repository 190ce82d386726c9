/*
 * Runnable that, when run, wraps the captured key and value in a NodeEntry for the given TopicNode
 * and adds it there, so the insertion happens only when the task executes.
 */
package com.soldanor.mqtt_extender.acknowledgement;

class DeferredInsert implements Runnable {
    final TopicNode owner;
    final Object key, value;

    DeferredInsert(TopicNode owner, Object key, Object value) {
        this.owner = owner;
        this.key = key;
        this.value = value;
    }

    @Override
    public void run() {
        NodeEntry e = new NodeEntry(this.owner, this.key, this.value);
        TopicNode.addEntry(this.owner, e);
    }
}
