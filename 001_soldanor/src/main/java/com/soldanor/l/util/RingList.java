/*
 * Keeps RingNode objects in a circular doubly linked list around a sentinel node, which belongs to
 * the list and links to itself when the list is empty. add appends before the sentinel, at the
 * tail. remove unlinks a node and fully detaches it so it can join a list again. A size counter is
 * kept alongside.
 */
package com.soldanor.l.util;

public class RingList {
    private final RingNode sentinel;
    private int size = 0;

    public RingList() {
        sentinel = new RingNode();
        RingNode.setList(sentinel, this);
        RingNode.setPrevious(sentinel, sentinel);
        RingNode.setNext(sentinel, sentinel);
    }

    public boolean add(RingNode node) {
        // A node already in any list is refused, so one node is never linked twice.
        if (RingNode.getList(node) != null) {
            return false;
        }
        RingNode.setList(node, this);
        RingNode.setNext(node, sentinel);
        // Reads the old tail before the sentinel's previous link is changed; reversing that order
        // would link the node back to itself.
        RingNode.setPrevious(node, RingNode.getPrevious(sentinel));
        RingNode.setNext(RingNode.getPrevious(sentinel), node);
        RingNode.setPrevious(sentinel, node);
        ++size;
        return true;
    }

    public boolean remove(RingNode node) {
        // Refuses detached nodes and nodes belonging to another list.
        if (RingNode.getList(node) != this) {
            return false;
        }
        RingNode.setNext(RingNode.getPrevious(node), RingNode.getNext(node));
        RingNode.setPrevious(RingNode.getNext(node), RingNode.getPrevious(node));
        // Clearing the links and the list makes isDetached true and lets add accept the node
        // again.
        RingNode.setPrevious(node, null);
        RingNode.setNext(node, (RingNode)null);
        RingNode.setList(node, (RingList)null);
        --size;
        return true;
    }

    public boolean isEmpty() {
        return RingNode.getNext(sentinel) == sentinel;
    }

    public RingNode getFirst() {
        if (RingNode.getNext(sentinel) == sentinel) {
            return null;
        }
        return RingNode.getNext(sentinel);
    }

    public RingNode removeFirst() {
        if (RingNode.getNext(sentinel) == sentinel) {
            return null;
        }
        RingNode first = RingNode.getNext(sentinel);
        this.remove(first);
        return first;
    }

    public int size() {
        return size;
    }

    /**
     * Lets RingNode recognize the sentinel so its public traversal can stop at the ends.
     */
    static RingNode getSentinel(RingList list) {
        return list.sentinel;
    }
}
