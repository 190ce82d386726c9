/*
 * Keeps TimedItem entries ordered by timestamp, holding the earliest in head and the rest in a
 * LinkedList. An empty queue has a null head and an empty list. insertSorted places an item by its
 * timestamp, while offerFirst and offerLast add at an end without sorting and report whether order
 * held. poll returns head and promotes the first list item into its place.
 */
package com.soldanor.l.util;

import com.soldanor.data.TimedItem;

import java.util.LinkedList;
import java.util.ListIterator;

public class SortedQueue {
    private LinkedList rest;
    private TimedItem head = null;

    public SortedQueue(String identifier) {
        this.rest = new LinkedList();
    }

    public boolean isEmpty() {
        return this.head == null;
    }

    public TimedItem peek() {
        if (this.head == null) {
            return null;
        }
        return this.head;
    }

    public TimedItem peekLast() {
        if (this.head == null) {
            return null;
        }
        if (this.rest.isEmpty()) {
            return this.head;
        }
        return (TimedItem)this.rest.getLast();
    }

    public TimedItem poll() {
        int mode = ByteSequence.getMode();
        int f = mode;
        if (this.head == null) {
            return null;
        }
        TimedItem output = this.head;
        // In the default, nonzero mode, when the list is empty the last item is returned and head
        // becomes null.
        if (this.rest.isEmpty()) {
            this.head = null;
            if (f != 0) return output;
        }
        this.head = (TimedItem)this.rest.removeFirst();
        return output;
    }

    public int size() {
        // Counts head plus every list item.
        if (this.head == null) {
            return 0;
        }
        return 1 + this.rest.size();
    }

    /**
     * With getOffset() zero, as in the default mode, each case below returns once it stores the
     * item. The cases are: empty queue, earlier than head (the old head moves to the list's
     * front), empty list, or not earlier than the last item (append).
     */
    public void insertSorted(TimedItem datum) {
        int offset = ByteSequence.getOffset();
        if (this.head == null) {
            this.head = datum;
            if (offset == 0) return;
        }
        long timestamp = datum.getTimestamp();
        if (timestamp < this.head.getTimestamp()) {
            this.rest.addFirst(this.head);
            this.head = datum;
            if (offset == 0) return;
        }
        if (this.rest.isEmpty()) {
            this.rest.add(datum);
            if (offset == 0) return;
        }
        if (((TimedItem)this.rest.getLast()).getTimestamp() <= timestamp) {
            this.rest.addLast(datum);
            if (offset == 0) return;
        }
        // Scans backward from the end for the first item strictly earlier, steps past it and
        // inserts there, so rest [5,7,9] plus 8 gives [5,7,8,9]. An item equal to ones inside the
        // list lands before them, and one earlier than every list item goes to the front.
        ListIterator iterator = this.rest.listIterator(this.rest.size());
        while (iterator.hasPrevious()) {
            if (((TimedItem)iterator.previous()).getTimestamp() < timestamp) {
                iterator.next();
                if (offset == 0) break;
            }
            if (offset != 0) break;
        }
        iterator.add(datum);
    }

    /**
     * Appends without sorting and keeps the item. Returns false when the new timestamp is not
     * strictly later than the previous last.
     */
    public boolean offerLast(TimedItem datum) {
        if (this.head == null) {
            this.head = datum;
            return true;
        }
        if (this.rest.isEmpty()) {
            this.rest.add(datum);
            return datum.getTimestamp() > this.head.getTimestamp();
        }
        TimedItem last = (TimedItem)this.rest.getLast();
        this.rest.addLast(datum);
        return datum.getTimestamp() > last.getTimestamp();
    }

    /**
     * Makes the item the head and pushes the old head onto the list. Returns whether the item is
     * strictly earlier than the old head.
     */
    public boolean offerFirst(TimedItem datum) {
        if (this.head == null) {
            this.head = datum;
            return true;
        }
        long previousTime = this.head.getTimestamp();
        this.rest.addFirst(this.head);
        this.head = datum;
        return datum.getTimestamp() < previousTime;
    }
}
