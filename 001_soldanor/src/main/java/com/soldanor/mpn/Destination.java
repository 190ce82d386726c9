package com.soldanor.mpn;

/**
 * Where the updates of an item group are delivered; the dispatcher holds and releases them.
 */
public interface Destination {
}
