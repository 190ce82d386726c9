package com.soldanor.table.internal;

import com.soldanor.interfaces.metadata.CreditsException;
import com.soldanor.interfaces.metadata.ItemsException;
import com.soldanor.interfaces.metadata.MessageCallback;
import com.soldanor.interfaces.metadata.MetadataProvider;
import com.soldanor.interfaces.metadata.Mode;
import com.soldanor.interfaces.metadata.NotificationException;
import com.soldanor.interfaces.metadata.SchemaException;
import com.soldanor.mpn.MpnException;
import com.soldanor.registry.internal.MetadataServiceException;
import com.soldanor.subscription.ErrorCode;
import com.soldanor.util.SafeString;
import java.util.Map;

/**
 * The metadata adapter of a session's adapter set, as the session's subscriptions, messages and
 * notifications ask it. A failure of the adapter itself (an unchecked exception) comes out as the
 * exception the asking side handles: ItemFilter, or for the subscription notifications an adapter
 * error (MpnException) or a MetadataServiceException.
 */
public class Diagnostics {
    private final MetadataProvider provider;

    public Diagnostics(MetadataProvider provider) {
        this.provider = provider;
    }

    /** Whether client messages go to the adapter with a callback (submitAsync). */
    public boolean isAsync() {
        return provider.isAsync();
    }

    /** Whether the adapter is told of the session's subscriptions without the session waiting in line. */
    public boolean isConnected() {
        return provider.isAsync();
    }

    public boolean isEnabledFor(String user) {
        return provider.wantsTablesNotification(user);
    }

    /** A client opens a session: the adapter may refuse the user (CreditsException). */
    public void notifyNewSession(SafeString user, String sessionId, Map clientContext)
        throws CreditsException, NotificationException, ItemFilter {
        try {
            provider.notifyNewSession(SafeString.valueOf(user), sessionId, clientContext);
        } catch (RuntimeException e) {
            throw failure(e);
        }
    }

    /** The session is closed. */
    public void notifySession(String sessionId) throws NotificationException, MetadataServiceException {
        try {
            provider.notifySessionClose(sessionId);
        } catch (RuntimeException e) {
            throw new MetadataServiceException("Metadata adapter failed on close of session " + sessionId, e);
        }
    }

    public void notifyActivation(String user, String sessionId, TableDescriptor[] tables)
        throws CreditsException, NotificationException, MpnException {
        try {
            provider.notifyNewTables(user, sessionId, tables);
        } catch (RuntimeException e) {
            throw new MpnException("Metadata adapter failed: " + e, ErrorCode.ADAPTER_ERROR);
        }
    }

    public void notifyDeactivation(String sessionId, TableDescriptor[] tables)
        throws NotificationException, MetadataServiceException {
        try {
            provider.notifyTablesClose(sessionId, tables);
        } catch (RuntimeException e) {
            throw new MetadataServiceException("Metadata adapter failed on tables of session " + sessionId, e);
        }
    }

    /** A client's message; the adapter may refuse it (CreditsException). */
    public void submit(String user, String sessionId, SafeString message)
        throws CreditsException, NotificationException, ItemFilter {
        try {
            provider.notifyUserMessage(user, sessionId, SafeString.valueOf(message));
        } catch (RuntimeException e) {
            throw failure(e);
        }
    }

    /** A client's message to an asynchronous adapter (isAsync): the outcome goes to the callback. */
    public void submitAsync(String user, String sessionId, SafeString message, MessageCallback callback)
        throws ItemFilter {
        try {
            provider.notifyUserMessage(user, sessionId, SafeString.valueOf(message), callback);
        } catch (RuntimeException e) {
            throw failure(e);
        }
    }

    public String[] getItems(String user, String sessionId, String group, String dataAdapter)
        throws ItemsException, ItemFilter {
        try {
            return provider.getItems(user, sessionId, group, dataAdapter);
        } catch (RuntimeException e) {
            throw failure(e);
        }
    }

    public String[] getSchema(String user, String sessionId, String group, String dataAdapter, String schema)
        throws ItemsException, SchemaException, ItemFilter {
        try {
            return provider.getSchema(user, sessionId, group, dataAdapter, schema);
        } catch (RuntimeException e) {
            throw failure(e);
        }
    }

    /** The fields a name in a notification template stands for, as a schema of the group. */
    public String[] resolve(String user, String sessionId, String group, String dataAdapter, String name)
        throws ItemsException, SchemaException, ItemFilter {
        return getSchema(user, sessionId, group, dataAdapter, name);
    }

    public boolean isModeAllowed(String user, String item, String dataAdapter, Mode mode) throws ItemFilter {
        try {
            return provider.isModeAllowed(user, item, dataAdapter, mode);
        } catch (RuntimeException e) {
            throw failure(e);
        }
    }

    public boolean isFilterAllowed(String user, String item, String dataAdapter, String filter) throws ItemFilter {
        try {
            return provider.isSelectorAllowed(user, item, dataAdapter, filter);
        } catch (RuntimeException e) {
            throw failure(e);
        }
    }

    /** Whether the item's updates go to the adapter to customize. */
    public boolean isItemFlagged(String user, String item, String dataAdapter) throws ItemFilter {
        try {
            return provider.enableUpdateCustomization(user, item, dataAdapter);
        } catch (RuntimeException e) {
            throw failure(e);
        }
    }

    public int getAllowedLimit(String user, String item, String dataAdapter) throws ItemFilter {
        try {
            return provider.getAllowedBufferSize(user, item, dataAdapter);
        } catch (RuntimeException e) {
            throw failure(e);
        }
    }

    public double getAllowedMaxFrequency(String user, String item, String dataAdapter) throws ItemFilter {
        try {
            return provider.getAllowedMaxItemFrequency(user, item, dataAdapter);
        } catch (RuntimeException e) {
            throw failure(e);
        }
    }

    private static ItemFilter failure(RuntimeException e) {
        ItemFilter failure = new ItemFilter("Metadata adapter failed: " + e);
        failure.initCause(e);
        return failure;
    }
}
