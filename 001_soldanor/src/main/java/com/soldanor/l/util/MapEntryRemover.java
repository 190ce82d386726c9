/*
 * Adapts a PropertyMap to EntryRemover by removing the named key from the map's entries and
 * returning what that removal yields.
 */
package com.soldanor.l.util;

import com.soldanor.util.EntryRemover;

class MapEntryRemover implements EntryRemover {

    final PropertyMap map;

    MapEntryRemover(PropertyMap map) {
        this.map = map;
    }

    @Override
    public Object removeEntry(String name) {
        return PropertyMap.getEntries(map).remove(name);
    }

}
