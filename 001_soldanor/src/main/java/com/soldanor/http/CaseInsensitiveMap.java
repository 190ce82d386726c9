/*
 * Wraps ObjectRegistry with lookups that lower-case the key or the searched value using
 * Locale.ENGLISH before delegating, so only entries stored under lower-case keys can match. Using
 * a fixed locale keeps matching independent of the default locale. findEntry and findPair wrap a
 * hit together with the caller's key as it was spelled. The closed flag and the static configured
 * flag are only stored and reported here.
 */
package com.soldanor.http;

import com.soldanor.buffer2.KeyValue;
import com.soldanor.buffer2.NameValidator;
import com.soldanor.buffer2.NamedEntry;
import com.soldanor.util.SafeString;
import com.soldanor.l.util.ObjectRegistry;

import java.util.Locale;

public class CaseInsensitiveMap extends ObjectRegistry {
    public boolean getClosed() {
        return closed;
    }
    
    public void close() {
        closed = true;
    }

    public boolean hasEntry(String key) {
        return containsKey(key.toLowerCase(Locale.ENGLISH));
    }
    
    public boolean hasValue(SafeString search) {
        return lookup(search.toLowerCase(Locale.ENGLISH)) != null;
    }
    
    public SafeString getEntry(String key) {
        return get(key.toLowerCase(Locale.ENGLISH));
    }
    
    public SafeString findByValue(SafeString search) {
        return lookup(search.toLowerCase(Locale.ENGLISH));
    }
    
    public SafeString getEntryChecked(String key) {
        // The check runs only when assertions are enabled; otherwise an invalid key is still
        // looked up.
        assert NameValidator.isValid(key);
        return getEntry(key);
    }

    public NamedEntry findEntry(String key) {
        SafeString entry = getEntryChecked(key);
        if (entry != null) {
            // The returned entry keeps the key as passed, not in lower case.
            return new NamedEntry(key, entry);
        } else {
            return null;
        }
    }
    
    public KeyValue findPair(String key) {
        assert NameValidator.isValid(key);
        SafeString value = getEntry(key);
        if (value != null) {
            return new KeyValue(key, value);
        } else {
            return null;
        }
    }
    
    private boolean closed = false;
    
    public CaseInsensitiveMap() {
    }

    public static void setConfigured(boolean configured) {
        CaseInsensitiveMap.configured = configured;
    }

    public static boolean getConfigured() {
        return configured;
    }

    /**
     * Static, so one value is shared by every instance, and it starts as false.
     */
    private static boolean configured;

    static
    {
        if (getConfigured()) {
            setConfigured(true);
        }
    }

    public static boolean isUnconfigured() {
        return !getConfigured();
    }
}
