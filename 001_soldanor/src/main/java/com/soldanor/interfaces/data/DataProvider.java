package com.soldanor.interfaces.data;

import java.io.File;
import java.util.Map;

/**
 * A data adapter: feeds the server with the updates of the items that clients subscribe to.
 * The server creates it, calls init with the parameters of its configuration, hands it a listener
 * and then subscribes and unsubscribes items.
 */
public interface DataProvider {

    /**
     * @param params the adapter's parameters, by name.
     * @param configDir the folder of the adapter's configuration file.
     */
    void init(Map params, File configDir) throws DataProviderException;

    void setListener(ItemEventListener listener);

    void subscribe(String itemName, boolean needsIterator) throws SubscriptionException, FailureException;

    void unsubscribe(String itemName) throws SubscriptionException, FailureException;

    /** Whether the item has a snapshot the server should wait for. */
    boolean isSnapshotAvailable(String itemName) throws SubscriptionException;
}
