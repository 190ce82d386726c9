package com.soldanor.interfaces.metadata;

import com.soldanor.table.internal.TableDescriptor;
import java.io.File;
import java.util.Map;

/**
 * A metadata adapter: the server creates it for an adapter set and calls init with the parameters
 * of its configuration before the set's data adapters start. The server then asks it about the
 * set's sessions: each method has a default that puts no limit of its own, takes an item group
 * and a field schema as names separated by spaces, and accepts every notification.
 */
public interface MetadataProvider {

    /**
     * @param params the adapter's parameters, by name.
     * @param configDir the folder of the adapter set's configuration file.
     */
    void init(Map params, File configDir) throws MetadataProviderException;

    /**
     * A client opens a session for the user; refusing it (CreditsException) refuses the session.
     *
     * @param clientContext what the server knows of the client's request, by name.
     */
    default void notifyNewSession(String user, String sessionId, Map clientContext)
        throws CreditsException, NotificationException {
    }

    default void notifySessionClose(String sessionId) throws NotificationException {
    }

    /** The items an item group stands for, in order. */
    default String[] getItems(String user, String sessionId, String group, String dataAdapter) throws ItemsException {
        return split(group);
    }

    /** The fields a field schema stands for, in order, for the items of the group. */
    default String[] getSchema(String user, String sessionId, String group, String dataAdapter, String schema)
        throws ItemsException, SchemaException {
        return split(schema);
    }

    default boolean isModeAllowed(String user, String item, String dataAdapter, Mode mode) {
        return true;
    }

    default boolean isSelectorAllowed(String user, String item, String dataAdapter, String selector) {
        return true;
    }

    /** Whether the item's updates are handed to the adapter to customize before they are sent. */
    default boolean enableUpdateCustomization(String user, String item, String dataAdapter) {
        return false;
    }

    /** The most updates kept for the item per subscription; 0 for no limit. */
    default int getAllowedBufferSize(String user, String item, String dataAdapter) {
        return 0;
    }

    /** The most updates a second sent for the item; 0 for no limit. */
    default double getAllowedMaxItemFrequency(String user, String item, String dataAdapter) {
        return 0.0;
    }

    /** Whether the user's sessions tell the adapter of the subscriptions they activate and close. */
    default boolean wantsTablesNotification(String user) {
        return false;
    }

    /** Refusing the tables (CreditsException) refuses the subscription. */
    default void notifyNewTables(String user, String sessionId, TableDescriptor[] tables)
        throws CreditsException, NotificationException {
    }

    default void notifyTablesClose(String sessionId, TableDescriptor[] tables) throws NotificationException {
    }

    /**
     * Whether the adapter works in its own time: it answers client messages through a callback
     * and is told of a session's subscriptions without the session waiting in line for it.
     */
    default boolean isAsync() {
        return false;
    }

    /** A message a client sends; refusing it (CreditsException) sends the error to the client. */
    default void notifyUserMessage(String user, String sessionId, String message)
        throws CreditsException, NotificationException {
    }

    /** The message as an asynchronous adapter takes it (see isAsync); the default answers at once. */
    default void notifyUserMessage(String user, String sessionId, String message, MessageCallback callback) {
        try {
            notifyUserMessage(user, sessionId, message);
        } catch (CreditsException | NotificationException e) {
            callback.onFailure(e);
            return;
        }
        callback.onDone();
    }

    private static String[] split(String names) {
        String trimmed = names == null ? "" : names.trim();
        return trimmed.isEmpty() ? new String[0] : trimmed.split("\\s+");
    }
}
