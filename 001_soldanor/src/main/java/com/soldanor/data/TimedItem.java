package com.soldanor.data;

/** Something that is kept in time order. */
public interface TimedItem {
    long getTimestamp();
}
