/*
 * A node of a RingList, with previous, next and owning-list links. Its public getNext and
 * getPrevious return null when the node is detached or the neighbour is the list's sentinel, so
 * callers see only real nodes. The package-level static accessors read and set the raw links for
 * RingList.
 */
package com.soldanor.l.util;

public class RingNode {
    private RingNode previous = null;
    private RingNode next = null;
    private RingList list = null;

    public boolean isDetached() {
        return list == null;
    }

    public RingNode getNext() {
        if (list == null) {
            return null;
        }
        if (next == RingList.getSentinel(list)) {
            return null;
        }
        return next;
    }

    public RingNode getPrevious() {
        if (list == null) {
            return null;
        }
        if (previous == RingList.getSentinel(list)) {
            return null;
        }
        return previous;
    }

    /**
     * Each static setter returns the value it stored.
     */
    static RingList setList(RingNode node, RingList list) {
        node.list = list;
        return list;
    }

    static RingNode setPrevious(RingNode node, RingNode previous) {
        node.previous = previous;
        return previous;
    }

    static RingNode setNext(RingNode node, RingNode next) {
        node.next = next;
        return next;
    }

    static RingList getList(RingNode node) {
        return node.list;
    }

    static RingNode getPrevious(RingNode node) {
        return node.previous;
    }

    static RingNode getNext(RingNode node) {
        return node.next;
    }
}
