package com.soldanor.interfaces.data;

/**
 * A data adapter that receives, with each subscription, the handle by which it sends the item's
 * updates (ItemEventListener.smartUpdate and the other smart methods).
 */
public interface SmartDataProvider extends DataProvider {

    void subscribe(String itemName, Object itemHandle, boolean needsIterator) throws SubscriptionException, FailureException;
}
