package com.soldanor.buffer;

import com.soldanor.g.cache.ItemStats;

import java.io.Serializable;
import java.util.Comparator;

/** Orders the items of a request queue by due time, then in the order they were scheduled. */
final class ScheduleComparator implements Comparator<ItemStats>, Serializable {
    @Override
    public int compare(ItemStats left, ItemStats right) {
        int byTime = Long.compare(left.getDueTime(), right.getDueTime());
        return byTime != 0 ? byTime : Integer.compare(left.getSequence(), right.getSequence());
    }
}
