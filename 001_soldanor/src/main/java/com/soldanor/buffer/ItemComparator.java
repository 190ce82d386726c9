/*
 * Orders ItemStats by three keys in turn, each ascending: the level of the subscription's
 * listener, then the subscription id, then the item's sequence number. For example, equal levels
 * with ids 4 and 7 give -3, so the first item sorts first.
 */
package com.soldanor.buffer;

import com.soldanor.g.cache.ItemStats;
import com.soldanor.g.cache.Subscription;
import java.io.Serializable;
import java.util.Comparator;

class ItemComparator implements Comparator, Serializable {
    private ItemComparator() {
    }

    @Override
    public int compare(Object left, Object right) {
        ItemStats first = (ItemStats) left;
        ItemStats second = (ItemStats) right;
        Subscription firstSubscription = first.getSubscription();
        Subscription secondSubscription = second.getSubscription();
        int groupOrder = firstSubscription.getListener().getLevel() - secondSubscription.getListener().getLevel();
        if (groupOrder != 0) {
            return groupOrder;
        }
        int priorityOrder = firstSubscription.getSubscriptionId() - secondSubscription.getSubscriptionId();
        if (priorityOrder != 0) {
            return priorityOrder;
        }
        return first.getSequence() - second.getSequence();
    }

    /**
     * The OrderingBridge argument is ignored; this constructor only delegates to the private one.
     */
    ItemComparator(OrderingBridge bridge) {
        this();
    }
}
