package com.soldanor.session;

import com.soldanor.buffer.SlotRegistry;
import com.soldanor.dispatch.Message;
import com.soldanor.engine.SessionStateException;
import com.soldanor.net.channel.Channel;
import com.soldanor.net.channel.ChannelResponse;
import com.soldanor.net.channel.ReferenceList;
import com.soldanor.session.api.ControlSession;
import com.soldanor.session2.ConnectionHandle;
import com.soldanor.session2.SessionException;
import com.soldanor.session2.StreamConnectionHandler;
import com.soldanor.session2.buffer.MessageSender;
import com.soldanor.session2.buffer.Subscription;
import com.soldanor.table.internal.AbstractSubscriptionHandler;
import com.soldanor.util.LogHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * A client session as its requests see it: its id, the session the registry of sessions keeps, the table of
 * its subscriptions, the handle its groups are bound to and, once bound, the stream connection its messages
 * go on (they wait for it until then).
 */
public final class ClientState {
    /** The sessions the requests named, by id. */
    static final Clients clients = new Clients();

    /** The server is stopping: no subscription starts. */
    static volatile boolean closing;

    /** Updates of the running subscriptions are taken. */
    static volatile boolean active;

    /** The sessions named by the requests: each one as the registry of sessions has it. */
    static final class Clients {
        private final ConcurrentHashMap<String, ClientState> states = new ConcurrentHashMap<>();

        /** The session of the id; its state is made on the first request that names it. */
        ClientState open(String name, RequestSource source) throws SessionStateException {
            ClientState state = states.get(name);
            if (state != null) {
                return state;
            }
            Subscription session;
            try {
                session = SubscriptionRegistry.getInstance().peek(name, null);
            } catch (SessionException e) {
                throw new SessionStateException(e.getSlot(), e.getMessage());
            }
            ClientState created = new ClientState(name, session);
            state = states.putIfAbsent(name, created);
            if (state == null) {
                state = created;
                session.onClose(cause -> end(name, cause));
                LogHelper.log(AbstractSessionHandler.logger, "Session " + name + " taken up", source.getLogTag());
            }
            return state;
        }

        /**
         * Opens the session with its kind: an exclusive open is refused while the session is open with another
         * kind, unless qualified for the same kind.
         */
        boolean lock(String name, SlotRegistry kind, boolean exclusive, boolean qualified) {
            ClientState state = states.get(name);
            synchronized (state) {
                if (state.kind == null || !exclusive || qualified && state.kind.request == kind.request) {
                    state.kind = kind;
                    return true;
                }
                return false;
            }
        }

        /** Binds the stream connection of the session (null to unbind it): it holds the session open meanwhile. */
        void bind(String name, Channel channel) {
            ClientState state = states.get(name);
            if (state != null) {
                state.bind(channel);
            }
        }

        void forEach(Consumer<ClientState> action) {
            states.values().forEach(action);
        }

        private void end(String name, SlotRegistry cause) {
            ClientState state = states.remove(name);
            if (state != null) {
                state.end(cause);
            }
        }
    }

    private final String name;
    private final Subscription session;
    private final ClientTable table = new ClientTable(this);
    private final ConnectionHandle handle = new ConnectionHandle(null, true);
    private final List<Message> waiting = new ArrayList<>();
    private SlotRegistry kind;
    private StreamConnectionHandler stream;

    private ClientState(String name, Subscription session) {
        this.name = name;
        this.session = session;
    }

    public String getName() {
        return name;
    }

    /** A request came for the session: it is kept open for its timeout from now. */
    void touch() throws SessionStateException {
        SubscriptionRegistry registry = SubscriptionRegistry.getInstance();
        try {
            registry.acquire(name, new ReferenceList());
        } catch (SessionException e) {
            throw new SessionStateException(e.getSlot(), e.getMessage());
        }
        registry.scheduleUnsubscribe(name, 0);
    }

    ControlSession getControlSession() {
        return session.getControl();
    }

    ClientTable getTable() {
        return table;
    }

    ConnectionHandle getHandle() {
        return handle;
    }

    synchronized boolean isBound() {
        return stream != null;
    }

    /** Sends a message on the stream, or keeps it for the stream to come. */
    synchronized void send(Message message) throws SessionStateException {
        if (session.isClosed()) {
            throw new SessionStateException(session.getSlot(), "Session closed" + session.getDetails());
        }
        if (stream == null) {
            waiting.add(message);
        } else {
            stream.send(message, false);
        }
    }

    /** Sends what the stream has queued; a stream that ended is unbound. */
    void pump() {
        StreamConnectionHandler current;
        synchronized (this) {
            current = stream;
        }
        if (current != null) {
            try {
                current.pump();
            } catch (AbstractSubscriptionHandler e) {
                LogHelper.log(AbstractSessionHandler.logger, "Stream of session " + name + " ended: " + e.getMessage(), name);
                bind(null);
            }
        }
    }

    private void bind(Channel channel) {
        SubscriptionRegistry registry = SubscriptionRegistry.getInstance();
        synchronized (this) {
            if (stream != null) {
                stream.close(false);
                stream = null;
                if (!session.isClosed()) {
                    registry.scheduleUnsubscribe(name, 0);
                }
            }
            if (channel == null) {
                return;
            }
            try {
                registry.acquire(name, new ReferenceList());
            } catch (SessionException e) {
                channel.close();
                return;
            }
            stream = new StreamConnectionHandler(new MessageSender(new ChannelResponse(channel, false)));
            for (Message message : waiting) {
                stream.send(message, false);
            }
            waiting.clear();
        }
    }

    /** The session was closed: its subscriptions end, and its stream is told why. */
    private void end(SlotRegistry cause) {
        table.close();
        StreamConnectionHandler ended;
        synchronized (this) {
            ended = stream;
            stream = null;
        }
        if (ended != null) {
            ended.onUpdate(cause);
            try {
                ended.pump();
            } catch (AbstractSubscriptionHandler e) {
                LogHelper.log(AbstractSessionHandler.logger, "Stream of session " + name + " ended: " + e.getMessage(), name);
            }
            ended.close(false);
        }
    }
}
