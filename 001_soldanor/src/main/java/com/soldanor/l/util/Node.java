/*
 * Holds a value with next and previous links, all set by the constructor.
 */
package com.soldanor.l.util;

class Node {
    Object value;
    Node next;
    Node prev;

    Node(Object value, Node next, Node prev) {
        this.value = value;
        this.next = next;
        this.prev = prev;
    }
}
