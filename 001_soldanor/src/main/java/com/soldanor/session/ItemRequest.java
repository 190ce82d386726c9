package com.soldanor.session;

import com.soldanor.core.ProtocolException;
import com.soldanor.core.RequestException;
import com.soldanor.dispatch.Message;
import com.soldanor.g.cache.ItemGroup;
import com.soldanor.g.cache.Subscription;
import com.soldanor.session2.ConnectionHandle;
import com.soldanor.subscription.ItemFilter;
import com.soldanor.subscription.KeyNotFoundException;
import com.soldanor.subscription.SubscriptionSetup;
import com.soldanor.timer.WorkerGroup;
import com.soldanor.util.SafeString;

import java.util.Iterator;

/**
 * A client's request to a session, as parsed: open the session (with a schema, by number), subscribe item
 * groups or change their limits, end a group's subscription, or send a message; and the session it names.
 */
public class ItemRequest {
    enum Kind {
        OPEN, SUBSCRIBE, UPDATE, CLOSE, MESSAGE
    }

    private final Kind kind;
    private final String name;
    private final SafeString session;
    private final RequestCallback state = new RequestCallback();
    private SubscriptionSetup setup;
    private Integer schemaId;
    private SafeString schema;
    private boolean qualified;
    private ItemGroup target;
    private Message message;

    private ItemRequest(Kind kind, String name, SafeString session) {
        this.kind = kind;
        this.name = name;
        this.session = session;
    }

    /** Opens the session, of the default kind unless a schema is named. */
    public static ItemRequest open(String name, SafeString session, Integer schemaId, SafeString schema, boolean qualified) {
        ItemRequest request = new ItemRequest(Kind.OPEN, name, session);
        request.schemaId = schemaId;
        request.schema = schema;
        request.qualified = qualified;
        return request;
    }

    /** Subscribes the groups of the setup; with update, changes the limits of their running subscriptions. */
    public static ItemRequest subscribe(String name, SafeString session, SubscriptionSetup setup, boolean update) {
        ItemRequest request = new ItemRequest(update ? Kind.UPDATE : Kind.SUBSCRIBE, name, session);
        request.setup = setup;
        return request;
    }

    /** Ends the subscription of the group. */
    public static ItemRequest close(String name, SafeString session, ItemGroup target) {
        ItemRequest request = new ItemRequest(Kind.CLOSE, name, session);
        request.target = target;
        return request;
    }

    public static ItemRequest message(String name, SafeString session, Message message) {
        ItemRequest request = new ItemRequest(Kind.MESSAGE, name, session);
        request.message = message;
        return request;
    }

    /** The session the request names. */
    public SafeString getClientParameter() {
        return session;
    }

    public String getRequestName() {
        return name;
    }

    public boolean isOpen() {
        return kind == Kind.OPEN;
    }

    public boolean isClose() {
        return kind == Kind.CLOSE;
    }

    public boolean isMessage() {
        return kind == Kind.MESSAGE;
    }

    public boolean isSubscription() {
        return kind == Kind.SUBSCRIBE || kind == Kind.UPDATE;
    }

    public boolean isUpdate() {
        return kind == Kind.UPDATE;
    }

    /** Resolves the items and fields of the request's groups for the client, as its metadata adapter allows. */
    public void apply(RequestOrigin origin, ConnectionHandle handle) throws KeyNotFoundException, ProtocolException {
        if (setup == null || !setup.hasItemGroups()) {
            throw new RequestException(name, "No item group");
        }
        for (Iterator groups = setup.groupIterator(); groups.hasNext();) {
            ItemGroup group = (ItemGroup) groups.next();
            try {
                for (Iterator subs = group.subscriptions(); subs.hasNext();) {
                    ((Subscription) subs.next()).activate(origin, SafeString.valueOf(session), ItemFilter.Scope.DEFAULT);
                }
            } catch (KeyNotFoundException e) {
                e.setGroup(group);
                throw e;
            }
        }
    }

    /** Starts the request's groups for the session: they are named after it and run on the worker given. */
    public void activate(RequestOrigin origin, ConnectionHandle handle, String clientName, WorkerGroup worker) {
        for (Iterator groups = setup.groupIterator(); groups.hasNext();) {
            ItemGroup group = (ItemGroup) groups.next();
            group.setLabel(clientName);
            group.setHandler(worker);
        }
    }

    public SubscriptionSetup getSetup() {
        return setup;
    }

    public Integer getSchemaId() {
        return schemaId;
    }

    public SafeString getSchema() {
        return schema;
    }

    /** Whether an open of the same kind may take over the session. */
    public boolean isQualified() {
        return qualified;
    }

    /** Done once answered. */
    public RequestCallback getState() {
        return state;
    }

    public ItemGroup getTarget() {
        return target;
    }

    public Message getMessage() {
        return message;
    }
}
