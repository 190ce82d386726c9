package com.soldanor.interfaces.data;

/** An update whose fields are reached by index, from 0 to getMaximumIndex(). */
public interface IndexedItemEvent {

    int getMaximumIndex();

    String getName(int index);

    Object getValue(int index);
}
