/*
 * Keeps objects in first-in, first-out order in a circular array that doubles when full and never
 * shrinks. head is -1 when the queue is empty and otherwise marks the oldest element. tail is the
 * next free slot, or -1 when every slot is in use.
 */
package com.soldanor.l.util;

public class RingQueue {

    private Object[] table;
    private int head;
    private int tail;

    public RingQueue(int initialCapacity) {
        // A capacity of zero or less falls back to 10.
        this.table = new Object[initialCapacity > 0 ? initialCapacity : 10];
        this.head = -1;
        this.tail = 0;
    }

    public final boolean isEmpty() {
        return this.head == -1;
    }

    public void offer(Object o) {
        // tail == -1 marks a full buffer, which is doubled before inserting
        if (this.tail == -1) {
            Object[] newTable = new Object[this.table.length * 2];
            // Unwraps the ring into the new array, head to the end first and then 0 to head-1. The
            // elements then sit in order from index 0, and the old length becomes the next free
            // slot.
            System.arraycopy(this.table, this.head, newTable, 0, this.table.length - this.head);
            if (this.head > 0) {
                System.arraycopy(this.table, 0, newTable, this.table.length - this.head, head);
            }
            System.arraycopy(newTable, this.table.length, this.table, 0, this.table.length);
            this.head = 0;
            this.tail = this.table.length;
            this.table = newTable;
        }
        this.table[this.tail] = o;
        if (this.head == -1) {
            this.head = this.tail;
        }
        ++this.tail;
        if (this.tail == this.table.length) {
            this.tail = 0;
        }
        if (this.tail == this.head) {
            this.tail = -1;
        }
    }

    public Object poll() {
        if (this.head == -1) {
            return null;
        }
        Object ret = this.table[this.head];
        this.table[this.head] = null;
        // Removing from a full ring frees the head slot, which becomes the new tail.
        if (this.tail == -1) {
            this.tail = this.head;
        }
        ++this.head;
        if (this.head == this.table.length) {
            this.head = 0;
        }
        if (this.head == this.tail) {
            this.head = -1;
            this.tail = 0;
        }
        return ret;
    }

    public final Object peek() {
        if (this.head == -1) {
            return null;
        } else {
            return this.table[this.head];
        }
    }
}
