package com.soldanor.l.util;

import com.soldanor.util.EntryRemover;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Values kept by their text, one per text: add keeps the first one, lookup gives the one kept for
 * an equal text. The changes by name go through a ValuePutter and a MapEntryRemover.
 */
public class PropertyMap<V> {

    private final HashMap<String, Object> entries = new HashMap<String, Object>();
    private final EntryRemover remover = new MapEntryRemover(this);

    static Map<String, Object> getEntries(PropertyMap map) {
        return map.entries;
    }

    public synchronized boolean add(V value) {
        String name = value.toString();
        if (entries.containsKey(name)) {
            return false;
        }
        new ValuePutter(this, value).apply(name);
        return true;
    }

    public synchronized boolean containsKey(String name) {
        return entries.containsKey(name);
    }

    @SuppressWarnings("unchecked")
    public synchronized V get(String name) {
        return (V) entries.get(name);
    }

    /** The value kept under the key's text. */
    public V find(Object key) {
        return get(key.toString());
    }

    @SuppressWarnings("unchecked")
    public synchronized V remove(V value) {
        return (V) remover.removeEntry(value.toString());
    }

    /** Keeps the value under the key's text, giving back the value kept there before. */
    @SuppressWarnings("unchecked")
    public synchronized V replace(Object key, V value) {
        V old = (V) remover.removeEntry(key.toString());
        new ValuePutter(this, value).apply(key.toString());
        return old;
    }

    /** The value kept for an equal text, or null. */
    public V lookup(V value) {
        return get(value.toString());
    }

    /** The texts of the values kept, as SafeStrings. */
    @SuppressWarnings("unchecked")
    public Iterator<V> iterator() {
        return (Iterator<V>) new KeyIterator(this);
    }

    public synchronized HashMap copyMap() {
        return new HashMap<String, Object>(entries);
    }
}
