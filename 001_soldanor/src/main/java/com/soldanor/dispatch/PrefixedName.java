/*
 * Key for a data adapter id with an optional prefix. Two names are equal when their ids match and
 * their prefixes match, where a null prefix equals only another null prefix.
 */
package com.soldanor.dispatch;

/**
 * Name of a data adapter, qualified by the adapter set it belongs to.
 */
public final class PrefixedName {
    public final String prefix;
    public final String id;

    private PrefixedName(String prefix, String id) {
        this.prefix = prefix;
        this.id = id;
    }

    public static PrefixedName of(String prefix, String id) {
        return new PrefixedName(prefix, id);
    }

    /**
     * Gives a null prefix, so this name equals only other unprefixed names with the same id.
     */
    public static PrefixedName ofName(String id) {
        return new PrefixedName(null, id);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PrefixedName)) {
            return false;
        }
        PrefixedName other = (PrefixedName) obj;
        // The id is read without a null check, so equals and hashCode need a non-null id.
        return id.equals(other.id) && (prefix == null ? other.prefix == null : prefix.equals(other.prefix));
    }

    @Override
    public int hashCode() {
        // Hashes the id alone. This stays consistent with equals because equal names share an id,
        // but names that differ only by prefix share a bucket.
        return id.hashCode();
    }

    @Override
    public String toString() {
        // Prefix "sets" with id "quotes" prints as "sets.quotes", and an unprefixed name prints as
        // its bare id.
        return prefix == null ? id : prefix + "." + id;
    }
}
