/*
 * Lets a test feed updates by hand into the server's item flow: the listener passed to setListener
 * is kept in feed, and every other adapter call does nothing.
 */
package com.soldanor.session;

import com.soldanor.dispatch.ItemRegistry;
import com.soldanor.dispatch.PrefixedName;
import com.soldanor.interfaces.data.DataProvider;
import com.soldanor.interfaces.data.ItemEventListener;

import java.io.File;
import java.util.Map;

/** Test data adapter, registered under a name of its own: the test sends its updates through its listener. */
public final class HandedAdapter implements DataProvider {
    /**
     * The nanoTime suffix gives each instance a name apart from earlier ones, as each test builds
     * a new adapter.
     */
    public final PrefixedName name = PrefixedName.of("TEST", "HANDED" + System.nanoTime());

    public volatile ItemEventListener feed;

    public HandedAdapter() {
        ItemRegistry.getInstance().register(name, this, 0.0);
    }

    public void init(Map params, File configDir) {
    }

    public void setListener(ItemEventListener listener) {
        feed = listener;
    }

    public void subscribe(String itemName, boolean needsIterator) {
    }

    public void unsubscribe(String itemName) {
    }

    public boolean isSnapshotAvailable(String itemName) {
        return false;
    }
}
