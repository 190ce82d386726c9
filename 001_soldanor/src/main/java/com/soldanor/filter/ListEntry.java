package com.soldanor.filter;

import com.soldanor.dispatch.ItemUpdate;

import java.util.ArrayDeque;

/** An entry of a non-conflating queue: it keeps all the updates of its key, in order. */
class ListEntry extends ConflationEntry {
    private final ArrayDeque<ItemUpdate> rest = new ArrayDeque<>();

    @Override
    int merge(ItemUpdate u) {
        rest.addLast(u);
        return 0;
    }

    @Override
    void clear() {
        super.clear();
        if (!rest.isEmpty()) {
            super.add(rest.pollFirst());
            requeue();
        }
    }

    int getSize() {
        return isEmpty() ? 0 : 1 + rest.size();
    }

    /** Drops all but the latest update of the key; returns how many were dropped. */
    int getRemovable() {
        int removable = rest.size();
        if (removable > 0) {
            ItemUpdate last = rest.pollLast();
            rest.clear();
            super.clear();
            super.add(last);
            requeue();
        }
        return removable;
    }

    @Override
    boolean canEvict() {
        return rest.isEmpty();
    }
}
