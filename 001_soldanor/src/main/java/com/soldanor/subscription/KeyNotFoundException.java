package com.soldanor.subscription;

import com.soldanor.g.cache.ItemGroup;

/** A request that names a key, field or request the server does not hold (or holds already). */
public class KeyNotFoundException extends RequestException {
    private ItemGroup group;

    public KeyNotFoundException(String message, ErrorCode errorCode) {
        super(message, errorCode);
    }

    /** The item group of the request the refusal concerns. */
    public void setGroup(ItemGroup group) {
        this.group = group;
    }

    public ItemGroup getItem() {
        return group;
    }
}
