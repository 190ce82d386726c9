/*
 * Wraps a PropertyMap of SafeString values and passes each lookup and update straight through to
 * it; only snapshot does extra work.
 */
package com.soldanor.l.util;

import com.soldanor.util.SafeString;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ObjectRegistry {

    private final PropertyMap<SafeString> store = new PropertyMap<>();

    public boolean add(SafeString name) {
        return store.add(name);
    }

    public boolean containsKey(String name) {
        return store.containsKey(name);
    }

    public SafeString remove(SafeString value) {
        return store.remove(value);
    }
    
    public SafeString get(String name) {
        return store.get(name);
    }

    public SafeString replace(SafeString oldValue, SafeString newValue) {
        return store.replace(oldValue, newValue);
    }

    public SafeString lookup(SafeString newValue) {
        return store.lookup(newValue);
    }

    public Iterator<SafeString> iterator() {
        return store.iterator();
    }

    /**
     * Starts from store.copyMap and swaps each visited value for SafeString.copyOf of it. It does
     * this through Map.Entry.setValue, which writes straight into the returned HashMap, so no
     * second map is built.
     */
    public HashMap snapshot() {
        HashMap map = store.copyMap();
        int offset = ByteSequence.getOffset();
        for (Map.Entry<Object, Object> entry : (Set<Map.Entry<Object, Object>>) map.entrySet()) {
            entry.setValue(SafeString.copyOf((SafeString) entry.getValue()));
            if (offset != 0) {
                break;
            }
        }
        return map;
    }

}
