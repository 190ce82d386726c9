/*
 * Iterates the keys of a PropertyMap's entries, turning each String key into a SafeString through
 * valueOf. The key-set iterator is taken once at construction, and hasNext and remove delegate to
 * it.
 */
package com.soldanor.l.util;

import com.soldanor.util.SafeString;

import java.util.Iterator;

class KeyIterator
implements Iterator<SafeString> {
    private final Iterator<String> keys;
    final PropertyMap map;

    KeyIterator(PropertyMap map) {
        this.map = map;
        this.keys = PropertyMap.getEntries(this.map).keySet().iterator();
    }

    @Override
    public boolean hasNext() {
        return this.keys.hasNext();
    }

    @Override
    public SafeString next() {
        return SafeString.valueOf(this.keys.next());
    }

    @Override
    public void remove() {
        this.keys.remove();
    }
}
