/*
 * Stateless class; ItemComparator's package constructor accepts an instance and does not use it.
 */
package com.soldanor.buffer;

class OrderingBridge {
    OrderingBridge() {
    }
}
