/*
 * Checks how a subscription activates against a metadata provider that refuses one group, one
 * schema and one mode. Each test builds subscriptions for a data adapter registered under a fresh
 * name, and activates them through a session whose metadata wraps the stub provider and which
 * forbids raw mode. A refusal surfaces as a KeyNotFoundException whose error code tells which
 * check failed.
 */
package com.soldanor.g.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.soldanor.dispatch.ItemRegistry;
import com.soldanor.dispatch.PrefixedName;
import com.soldanor.interfaces.data.DataProvider;
import com.soldanor.interfaces.data.ItemEventListener;
import com.soldanor.interfaces.metadata.ItemsException;
import com.soldanor.interfaces.metadata.MetadataProvider;
import com.soldanor.interfaces.metadata.Mode;
import com.soldanor.interfaces.metadata.SchemaException;
import com.soldanor.subscription.ErrorCode;
import com.soldanor.subscription.ItemFilter;
import com.soldanor.subscription.KeyNotFoundException;
import com.soldanor.subscription.ProtocolException;
import com.soldanor.subscription.SubscriptionRequest;
import com.soldanor.table.internal.Diagnostics;
import com.soldanor.util.SafeString;

import java.io.File;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** A subscription's items, fields and mode are checked with the metadata adapter; refusals keep their code. */
class SubscriptionTest {

    /** Refuses the group "bad", the schema "wrong" and the distinct mode. */
    static class Metadata implements MetadataProvider {
        public void init(Map params, File configDir) {
        }

        /**
         * A group is split on spaces, so "a b" yields two items.
         */
        public String[] getItems(String user, String sessionId, String group, String dataAdapter) throws ItemsException {
            if (group.equals("bad")) {
                throw new ItemsException("no such group");
            }
            return group.split(" ");
        }

        public String[] getSchema(String user, String sessionId, String group, String dataAdapter, String schema)
                throws SchemaException {
            if (schema.equals("wrong")) {
                throw new SchemaException("no such field");
            }
            return schema.split(" ");
        }

        /**
         * Every mode but DISTINCT is allowed.
         */
        public boolean isModeAllowed(String user, String item, String dataAdapter, Mode mode) {
            return mode != Mode.DISTINCT;
        }
    }

    /**
     * The registry is shared, so each test instance registers its adapter under a name made unique
     * by the current nanosecond time.
     */
    private final PrefixedName adapter = PrefixedName.of("TEST", "CHECKED" + System.nanoTime());

    private final SubscriptionRequest session = new SubscriptionRequest() {
        private final Diagnostics metadata = new Diagnostics(new Metadata());

        public SafeString getUser() {
            return SafeString.of("user");
        }

        public String getKey() {
            return "TEST";
        }

        public Diagnostics getMetadata() {
            return metadata;
        }

        // This session refuses raw mode, which the metadata provider never sees.
        public boolean isRawAllowed() {
            return false;
        }

        public String getSessionId() {
            return "S1";
        }
    };

    SubscriptionTest() {
        // Registers an inert data provider under the fresh name, so subscriptions can resolve it.
        ItemRegistry.getInstance().register(adapter, new DataProvider() {
            public void init(Map params, File configDir) {
            }

            public void setListener(ItemEventListener listener) {
            }

            public void subscribe(String itemName, boolean needsIterator) {
            }

            public void unsubscribe(String itemName) {
            }

            public boolean isSnapshotAvailable(String itemName) {
                return false;
            }
        }, 0.0);
    }

    /**
     * Builds a subscription with the given mode, group and schema, expects activation to throw,
     * and returns the code carried by the exception.
     */
    private ErrorCode refusal(String mode, String group, String schema) throws Exception {
        Subscription sub = new Subscription(1, "", SafeString.of(mode), SafeString.of(group), SafeString.of(schema), null, adapter);
        return assertThrows(KeyNotFoundException.class, () -> sub.activate(session, "S1", ItemFilter.Scope.DEFAULT))
                .getErrorCode();
    }

    @Test
    void refusedItemsFieldsAndModesAreAnsweredWithTheirCode() throws Exception {
        Subscription sub = new Subscription(1, "", SafeString.of("MERGE"), SafeString.of("a b"), SafeString.of("x y"), null, adapter);
        // With an allowed mode, group and schema, activation succeeds and the group "a b" gives
        // two items.
        sub.activate(session, "S1", ItemFilter.Scope.DEFAULT);
        assertEquals(2, sub.getItems().length);
        // Each refusal keeps its own code: the group "bad" gives ITEMS_ERROR, the schema "wrong"
        // gives SCHEMA_ERROR, DISTINCT gives MODE_NOT_ALLOWED, and RAW gives RAW_NOT_ALLOWED from
        // the session.
        assertEquals(ErrorCode.ITEMS_ERROR, refusal("MERGE", "bad", "x"));
        assertEquals(ErrorCode.SCHEMA_ERROR, refusal("MERGE", "a", "wrong"));
        assertEquals(ErrorCode.MODE_NOT_ALLOWED, refusal("DISTINCT", "a", "x"));
        assertEquals(ErrorCode.RAW_NOT_ALLOWED, refusal("RAW", "a", "x"));
        // An unknown mode name is refused when the subscription is built, before any metadata
        // check.
        assertThrows(ProtocolException.class,
                () -> new Subscription(1, "", SafeString.of("SOMETIMES"), SafeString.of("a"), SafeString.of("x"), null, adapter));
    }

    @Test
    void aSubscriptionGivenNoFieldNamesHasNoKeyField() throws Exception {
        // A COMMAND subscription given no field names; after allowFields, looking for the key
        // field fails with KEY_FIELD_MISSING.
        Subscription sub = new Subscription(1, "", SafeString.of("COMMAND"), SafeString.of("x"), null, SafeString.of("a"),
            null, null, null, null, adapter);
        sub.allowFields();
        assertEquals(ErrorCode.KEY_FIELD_MISSING, assertThrows(KeyNotFoundException.class, sub::findKeyPosition).getErrorCode());
    }
}
