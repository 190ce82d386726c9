/*
 * Runs one MQTT client connection through its life, with a lock-guarded connection state deciding
 * whether connect, disconnect, acknowledgement and close may proceed. Each operation moves that
 * state on. Outgoing packets (publish, subscribe, unsubscribe, disconnect, ping) are wrapped in a
 * PingTask and handed to the Connector taken from the execution context. Packets passed to the
 * static sendPacket helper go through a type switch that forwards them to the per-connection
 * PacketHandler, or handles CONNACK and PINGRESP here. handleFrame must run first, because it
 * creates that handler and the network connection, and the keep-alive monitor must be installed
 * through setKeepAliveMonitor before a CONNACK is accepted.
 */
package com.soldanor.mqtt_client;

import com.soldanor.mqtt_client.buffer.BufferChannelProvider;
import com.soldanor.mqtt_client.buffer.PacketScheduler;
import com.soldanor.mqtt_client.client.ConnectionStatus;
import com.soldanor.mqtt_client.client.Connector;
import com.soldanor.mqtt_client.client.IdSupplier;
import com.soldanor.mqtt_client.client.PacketAcknowledger;
import com.soldanor.mqtt_client.client.PacketSender;
import com.soldanor.mqtt_client.client.ClientListener;
import com.soldanor.mqtt_client.client.SslEngineProvider;
import com.soldanor.mqtt_client.client.StatusListener;
import com.soldanor.mqtt_client.dispatch.HandlerProvider;
import com.soldanor.mqtt_client.dispatch.PacketHandler;
import com.soldanor.mqtt_client.internal.ConnectionState;
import com.soldanor.mqtt_client.internal.ListenerMultiplexer;
import com.soldanor.mqtt_client.internal.KeepAliveMonitor;
import com.soldanor.mqtt_client.internal.ClientSettings;
import com.soldanor.mqtt_client.internal.io.Connection;
import com.soldanor.mqtt_client.internal.io.SslConnection;
import com.soldanor.mqtt_client.packet.ConnAck;
import com.soldanor.mqtt_client.packet.Connect;
import com.soldanor.mqtt_client.packet.ControlPacket;
import com.soldanor.mqtt_client.packet.Disconnect;
import com.soldanor.mqtt_client.packet.Message;
import com.soldanor.mqtt_client.packet.PacketWithId;
import com.soldanor.mqtt_client.packet.PingReq;
import com.soldanor.mqtt_client.packet.PubAck;
import com.soldanor.mqtt_client.packet.PubComp;
import com.soldanor.mqtt_client.packet.PubRec;
import com.soldanor.mqtt_client.packet.PubRel;
import com.soldanor.mqtt_client.packet.Publish;
import com.soldanor.mqtt_client.packet.QoS;
import com.soldanor.mqtt_client.packet.SubAck;
import com.soldanor.mqtt_client.packet.Subscribe;
import com.soldanor.mqtt_client.packet.Subscription;
import com.soldanor.mqtt_client.packet.UnsubAck;
import com.soldanor.mqtt_client.packet.Unsubscribe;
import com.soldanor.mqtt_client.persistence.MqttPersistenceException;
import com.soldanor.mqtt_client.persistence.PersistenceSource;
import com.soldanor.mqtt_client.threading.ExecutionContext;
import com.soldanor.mqtt_client.transport.LoggerFactory;
import com.soldanor.mqtt_client.transport.ResponseCallback;

import java.net.URI;
import java.nio.channels.AsynchronousChannelGroup;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang.StringUtils;

public final class MqttClient implements MqttSession {
    /**
     * Copied from the Connect packet in handleFrame and read when the CONNACK is handled, where it
     * chooses between closing the stored session and resending its pending packets.
     */
    private volatile boolean cleanSession;

    /**
     * The sender built around this client in the constructor; it is given to each network
     * connection, to the Connector in send, and to the packet handler for the packet types that
     * may need a reply.
     */
    private StatusListener packetListener;
    /**
     * Replaced on every handleFrame by a fresh handler from executors; it stays null until the
     * first connect attempt, which is why handleClose checks it before resetting.
     */
    private PacketHandler session;
    private final HandlerProvider executors;
    /**
     * Read once from connectionConfig in the constructor; every outgoing PingTask goes through its
     * connect method in send.
     */
    protected Connector sessionHandler;
    private final PersistenceSource persistence;
    private final ExecutionContext connectionConfig;
    private final BrokerAddress serverConfig;

    private final AtomicBoolean closing = new AtomicBoolean(true);

    private static final ResponseCallback log;
    private final ListenerMultiplexer listeners;
    private final BufferChannelProvider dataTypes;
    /**
     * Holds the connection state and also serves as the monitor for every state read and
     * transition here, so a check such as canConnect and the setState that follows it cannot
     * interleave with another thread's transition.
     */
    private final ClientSettings state;
    /**
     * Last options given to handleFrame; reset passes them back in to connect again.
     */
    private volatile ConnectOptions connectionParams;
    private final String clientId;
    /**
     * Default id source for publish, subscribe and unsubscribe when the caller gives no
     * IdSupplier; it sees replayed ids and is resumed on an accepted CONNACK, and it is reset on
     * close.
     */
    private final MessageIdGenerator publishIdProvider;
    /**
     * Set from outside through setKeepAliveMonitor rather than in the constructor; started on an
     * accepted CONNACK, fed on PINGRESP and stopped on close.
     */
    private volatile KeepAliveMonitor keepAlive;
    /**
     * Built anew by each handleFrame as a plain or SSL connection; handleClose cancels it when it
     * exists.
     */
    private volatile PacketScheduler networkConnection;

    /**
     * Packed texts filled in by the static initializer, one per slot; decode reads an entry only
     * the first time its slot is asked for.
     */
    private static final String[] encodedStrings;
    /**
     * Cache of expanded texts indexed by slot; a non-null entry is returned as is by decode.
     */
    private static final String[] decodedStrings;

    /**
     * Shortest form: NoopListener becomes the handler provider, and the three-argument constructor
     * then adds a NoopListener as persistence plus the default execution context and buffer
     * provider.
     */
    public MqttClient(BrokerAddress serverConfig, String clientId) {
        this(serverConfig, clientId, new NoopListener());
    }

    /**
     * Uses a NoopStore as the handler provider and a NoopListener as persistence, with the
     * caller's execution context and buffers.
     */
    public MqttClient(BrokerAddress serverConfig, String clientId, ExecutionContext connectionConfig, BufferChannelProvider dataTypes) {
        this(serverConfig, clientId, new NoopStore(), new NoopListener(), connectionConfig, dataTypes);
    }

    public MqttClient(BrokerAddress serverConfig, String clientId, HandlerProvider executors) {
        this(serverConfig, clientId, executors, new NoopListener(), Registry.defaultExecutionContext(), SharedState.defaultBufferProvider());
    }

    /**
     * Keeps the caller's persistence and uses a NoopStore as the handler provider, with the
     * default execution context and buffer provider.
     */
    public MqttClient(BrokerAddress serverConfig, String clientId, PersistenceSource persistence) {
        this(serverConfig, clientId, new NoopStore(), persistence, Registry.defaultExecutionContext(), SharedState.defaultBufferProvider());
    }

    /**
     * Only stores collaborators and builds the state holder, listener multiplexer and id
     * generator; no connection is opened until handleFrame.
     */
    public MqttClient(BrokerAddress serverConfig, String clientId, HandlerProvider executors, PersistenceSource persistence, ExecutionContext connectionConfig, BufferChannelProvider dataTypes) {
        this.serverConfig = serverConfig;
        // defaultIfEmpty maps both null and "" to the empty string, so clientId is never null.
        this.clientId = StringUtils.defaultIfEmpty(clientId, "");
        this.packetListener = new ControlPacketSender(this);
        this.executors = executors;
        this.persistence = persistence;
        this.state = new ClientSettings();
        this.listeners = new ListenerMultiplexer();
        this.connectionConfig = connectionConfig;
        this.dataTypes = dataTypes;
        this.sessionHandler = connectionConfig.getConfig();
        this.publishIdProvider = new MessageIdGenerator();
    }

    @Override
    public void connect() {
        // Goes through handleClose with an empty status, so it has an effect only when the state
        // allows closing; opening a connection is done by handleFrame.
        log.logDebug(decode(2847, -14346));
        this.handleClose(ConnectionStatus.none());
    }

    @Override
    public void handleFrame(ConnectOptions options) {
        log.logDebug(decode(2820, 2524), options);
        // The options are stored before the state check, so even a refused attempt replaces what
        // reset will reuse.
        connectionParams = options;
        // The canConnect check and the move to CONNECTING share one lock, so two concurrent calls
        // cannot both get past the check.
        synchronized(state) {
            if (state.canConnect()) {
                state.setState(ConnectionState.CONNECTING);
            } else {
                log.logDebug(decode(2841, -25270), state.getState());
                return;
            }
        }
        Connect connect = new Connect(clientId, options.getUsername(), options.getPassword(),
                options.isCleanSession(), options.getKeepAlive(), options.getWillMessage());
        // Remembered for handleConnAck, which reads it only after the broker accepts.
        cleanSession = connect.isCleanSession();
        session = executors.getHandler();
        try {
            // The persisted session for this client and broker URI is opened before any network
            // work. A persistence or runtime failure closes from the CONNECTING state, so
            // listeners get onError rather than onClosed.
            this.session.connect(persistence, clientId, this.serverConfig.getServerUri());
        } catch (MqttPersistenceException | RuntimeException ex) {
            this.handleClose(ConnectionStatus.ofGeneric(ex));
            return;
        }

        listeners.onReady();
        ExecutorService executor = connectionConfig.getExecutor();
        AsynchronousChannelGroup channels = connectionConfig.getChannelGroup();
        URI serverUri = serverConfig.getServerUri();
        // The broker scheme picks the transport: a secure scheme gets an SslConnection, any other
        // gets a plain Connection, and both feed packetListener.
        if (serverConfig.getScheme().isSecure()) {
            SslEngineProvider sslProvider = options.getSecurityContext();
            // When the options carry no security context, a provider is looked up; if that lookup
            // throws, sslProvider stays null and is passed to the SslConnection as null.
            if (sslProvider == null) {
                try {
                    sslProvider = new ServerLookup(decode(2822, -31964)).createProvider();
                } catch (Exception ex) {
                    // leave the provider unset
                }
            }
            this.networkConnection = new SslConnection(serverUri, packetListener, executor, channels, dataTypes, sslProvider);
        } else {
            networkConnection = new Connection(serverUri, packetListener, executor, channels, dataTypes);
        }

        ScheduledExecutorService scheduler = connectionConfig.getScheduler();
        // The Connect packet built above is handed to a ConnectStarter, which the new network
        // connection schedules on the context's scheduler with the option's connection timeout
        // read as seconds.
        networkConnection.schedule(scheduler, options.getConnectionTimeout(), TimeUnit.SECONDS, new ConnectStarter(this, connect, scheduler));
    }

    @Override
    public void disconnect() {
        log.logDebug(decode(2835, -6317));
        synchronized(state) {
            // Only a state that allows disconnecting moves to DISCONNECTING; handleClose later
            // reads that previous state to report the close as a normal one.
            if (state.canDisconnect()) {
                state.setState(ConnectionState.DISCONNECTING);
            } else {
                log.logDebug(decode(2840, 28045), state.getState());
                return;
            }
        }

        // The DISCONNECT packet takes the same PingTask path that sendPacket uses for every other
        // outgoing packet.
        send(new PingTask(this, new Disconnect()));
        log.logDebug(decode(2838, 6883));
    }

    @Override
    public boolean isReconnecting() {
        // Read under the state lock so the answer reflects a finished transition, not one that is
        // half applied.
        synchronized(state) {
            return state.isReconnecting();
        }
    }

    @Override
    public boolean isConnected() {
        synchronized(state) {
            return state.isConnected();
        }
    }

    @Override
    public boolean isClosed() {
        synchronized(state) {
            return state.isClosed();
        }
    }

    @Override
    public void publish(Message object) {
        // Passes the shared generator as the supplier; a QoS 0 message never asks it for an id.
        publishWithListenerAndAck(object, publishIdProvider, (PacketAcknowledger<Publish>) null);
    }

    @Override
    public void publishWithAck(Message object, PacketAcknowledger<Publish> ack) {
        publishWithListenerAndAck(object, publishIdProvider, ack);
    }

    @Override
    public void publishWithListener(Message object, IdSupplier provider) {
        publishWithListenerAndAck(object, provider, (PacketAcknowledger<Publish>) null);
    }

    @Override
    public void publishWithListenerAndAck(Message object, IdSupplier provider, PacketAcknowledger<Publish> ack) {
        log.logDebug(decode(2837, 13788), object);
        Publish publish = null;
        // At-most-once messages need no packet id, so they skip both the supplier and the
        // acknowledger and are sent at once.
        if (QoS.AT_MOST_ONCE.equals(object.getQos())) {
            publish = new Publish(object);
            sendPacket(publish);
        } else {
            int id = provider.getId();
            // An id of -1 means the supplier has none to give; the message is logged and dropped,
            // with nothing sent and the acknowledger not called.
            if (id == -1) {
                log.logDebug(decode(2828, -22861), object);
                return;
            }
            publish = new Publish(id, object);
            // The acknowledger receives the numbered packet before it is handed to sendPacket.
            if (ack != null) {
                ack.acknowledge(publish);
            }
            sendPacket(publish);
        }

        log.logDebug(decode(2843, -10118), object);
    }

    @Override
    public void subscribeWithAck(PacketAcknowledger<Subscribe> ack, Subscription subscription) {
        this.subscribeWithListenerAndAck(this.publishIdProvider, ack, subscription);
    }

    @Override
    public void subscribeWithListener(IdSupplier provider, Subscription subscription) {
        this.subscribeWithListenerAndAck(provider, (PacketAcknowledger<Subscribe>) null, subscription);
    }

    @Override
    public void subscribe(Subscription subscription) {
        this.subscribeWithListener(this.publishIdProvider, subscription);
    }

    @Override
    public void subscribeWithListenerAndAck(IdSupplier provider, PacketAcknowledger<Subscribe> ack, Subscription subscription) {
        log.logDebug(decode(2832, 8173), subscription.getTopicFilter(), subscription.getQos());
        int id = provider.getId();
        // As with publishing, -1 from the supplier drops the subscription without sending or
        // acknowledging.
        if (id == -1) {
            log.logDebug(decode(2834, -26208), subscription);
            return;
        }
        Subscribe subscribe = new Subscribe(id, subscription);
        if (ack != null) {
            ack.acknowledge(subscribe);
        }
        sendPacket(subscribe);
        log.logDebug(decode(2824, 18296), subscription.getTopicFilter(), subscription.getQos());
    }

    @Override
    public void unsubscribeWithAck(PacketAcknowledger<Unsubscribe> ack, String... topics) {
        unsubscribeWithListenerAndAck(publishIdProvider, ack, topics);
    }

    @Override
    public void unsubscribeWithListener(IdSupplier provider, String... topics) {
        unsubscribeWithListenerAndAck(provider, (PacketAcknowledger<Unsubscribe>) null, topics);
    }

    @Override
    public void unsubscribe(String... topics) {
        this.unsubscribeWithListener(this.publishIdProvider, topics);
    }

    @Override
    public void unsubscribeWithListenerAndAck(IdSupplier provider, PacketAcknowledger<Unsubscribe> ack, String... topics) {
        // Logging reads topics[0], so an empty topic list throws ArrayIndexOutOfBoundsException
        // before any id is taken.
        log.logDebug(decode(2836, 4565), topics[0]);
        int id = provider.getId();
        if (id == -1) {
            log.logDebug(decode(2844, 27620), (Object[])topics);
            return;
        }
        Unsubscribe unsubscribe = new Unsubscribe(id, topics);
        if (ack != null) {
            ack.acknowledge(unsubscribe);
        }
        sendPacket(unsubscribe);
        log.logDebug(decode(2833, -7307), topics[0]);
    }


    @Override
    public void handleConnectAck(ClientListener listener) {
        // Stores the given listener as the multiplexer's primary listener, which getListener
        // returns.
        listeners.setPrimary(listener);
    }

    public ClientListener getListener() {
        return listeners.getPrimary();
    }

    @Override
    public void handleDisconnect(PacketSender sender) {
        // Stores the sender as the multiplexer's secondary listener.
        listeners.setSecondary(sender);
    }

    private void handleConnAck(ConnAck ack) {
        log.logDebug(decode(2830, 23376));
        // Only an ACCEPTED return code changes state; any other code skips straight to notifying
        // listeners, with the state left as it was.
        if (ConnAck.ReturnCode.ACCEPTED.equals(ack.getReturnCode())) {
            synchronized(state) {
                // When the state cannot complete the connection, the ack is logged and dropped,
                // and listeners are not told of it.
                if (state.canCompleteConnection()) {
                    state.setState(ConnectionState.CONNECTED);
                } else {
                    log.logDebug(decode(2827, 4978), state.getState());
                    return;
                }
            }

            try {
                // A clean session closes the stored session state; otherwise each pending packet
                // from the handler is resent before new traffic starts.
                if (cleanSession) {
                    log.logDebug(decode(2839, -11596));
                    this.session.close();
                } else {
                    log.logDebug(decode(2831, -12149));
                    // resend the packets still awaiting completion from the stored session
                    for (PacketWithId pending : this.session.getPendingPackets(packetListener)) {
                        // The generator is told each replayed id before that packet is sent, so it
                        // has seen all of them by the time resume runs below.
                        publishIdProvider.advanceTo(pending.getPacketId());
                        sendPacket(pending);
                    }
                    log.logDebug(decode(2846, -19683));
                }

                // Resume and keep-alive start come after the replay; keepAlive must already be
                // set, or a NullPointerException escapes here, since the catch below takes only
                // persistence errors.
                publishIdProvider.resume();
                keepAlive.start();
            } catch (MqttPersistenceException ex) {
                // A persistence failure during close or replay shuts the connection from
                // CONNECTED, so listeners get onClosed with that status and onConnAck is not
                // called.
                handleClose(ConnectionStatus.ofGeneric(ex));
                return;
            }
        }
        log.logDebug(decode(2829, 12722));
        // Reached for accepted acks that completed the connection and for refused ones alike.
        listeners.onConnAck(ack);
        log.logDebug(decode(2823, 17678), clientId);
    }

    private void checkKeepAlive() {
        // A PINGRESP only marks activity on the keep-alive monitor; nothing else is done with it.
        keepAlive.markActivity();
    }

    private void notifyPacketSent(ControlPacket request) {
        listeners.onPacketSent(request);
    }

    private void handlePacket(ControlPacket packet)
            throws MqttPersistenceException {
        // Persistence errors from the packet handler propagate to the caller. Types that may need
        // an answer (PUBLISH, PUBREC, PUBREL) also get packetListener, the others only the
        // listeners, and any type not listed falls to default and is ignored.
        switch (packet.getType()) {
            case PUBACK: {
                session.handlePubAck((PubAck) packet, listeners);
                break;
            }

            case PUBLISH: {
                session.handlePublish((Publish) packet, packetListener, listeners);
                break;
            }

            case PUBREC: {
                session.handlePubRec((PubRec) packet, packetListener);
                break;
            }

            case PUBREL: {
                session.handlePubRel((PubRel) packet, packetListener, listeners);
                break;
            }

            case PUBCOMP: {
                session.handlePubComp((PubComp) packet, listeners);
                break;
            }

            case SUBACK: {
                session.handleSubAck((SubAck) packet, listeners);
                break;
            }

            case UNSUBACK: {
                session.handleUnsubAck((UnsubAck) packet, listeners);
                break;
            }

            case CONNACK: {
                handleConnAck((ConnAck) packet);
                break;
            }

            case PINGRESP: {
                checkKeepAlive();
                break;
            }

            default:
                break;
        }
    }

    private void send(PingTask request) {
        // Single funnel for outgoing work: every PingTask, whatever packet it wraps, reaches the
        // Connector here together with packetListener.
        sessionHandler.connect(packetListener, request);
    }

    private void handleClose(ConnectionStatus reason) {
        log.logDebug(decode(2845, -13049));
        ConnectionState previous;
        synchronized(state) {
            // If the state does not allow closing, the call logs the state and returns, with no
            // teardown and no listener call. Otherwise the previous state is kept for choosing the
            // notification below.
            if (state.canClose()) {
                previous = state.getState();
                state.setState(ConnectionState.CLOSING);
                if (reason.getCause() != null) {
                    log.logDebug("", reason.getCause());
                }

                if (reason.getMessage() != null) {
                    log.logDebug(reason.getMessage());
                }
            } else {
                log.logDebug(decode(2842, -21803), state);
                return;
            }
        }

        // Teardown runs outside the lock: session handler reset, id generator reset, keep-alive
        // stop and network cancel, with null checks covering a close that comes before handleFrame
        // created these.
        closing.set(true);
        if (session != null) {
            session.reset();
        }

        publishIdProvider.reset();
        if (keepAlive != null) {
            keepAlive.stop();
        }

        if (networkConnection != null) {
            networkConnection.cancel();
        }

        synchronized(state) {
            // CLOSED is set only after the teardown, so isClosed does not report true while the
            // connection is still being cancelled.
            state.setState(ConnectionState.CLOSED);
        }
        // Example: a failed session open in handleFrame leaves previous as CONNECTING, giving
        // onError(reason); a close after disconnect gives onClosed with an empty status; a close
        // while CONNECTED gives onClosed(reason).
        if (ConnectionState.CONNECTING.equals(previous)) {
            listeners.onError(reason);
        } else {
            // the close after an asked DISCONNECT is a normal one
            listeners.onClosed(ConnectionState.DISCONNECTING.equals(previous) ? ConnectionStatus.none() : reason);
        }

        log.logDebug(decode(2825, -30418), clientId);
    }

    @Override
    public void reset() {
        log.logDebug(decode(2821, -7249));
        // Reconnects with the options from the last handleFrame; before any such call they are
        // null, and if the state allows connecting, building the Connect packet throws
        // NullPointerException.
        this.handleFrame(connectionParams);
    }

    @Override
    public final void sendPacket(ControlPacket request) {
        // Every outgoing packet is wrapped in a PingTask bound to this client, including packets
        // that are not pings.
        send(new PingTask(this, request));
    }

    void receivePacket(ControlPacket request) {
        // Forwards to sendPacket, so the packet is sent, not dispatched.
        sendPacket(request);
    }

    static void sendPacket(MqttClient client, ControlPacket packet) throws MqttPersistenceException {
        // Goes by the code, not the name: the packet is dispatched through handlePacket, and
        // persistence errors from the handler reach the caller.
        client.handlePacket(packet);
    }

    /** Sends a PINGREQ. */
    public static void tick(MqttClient client) {
        // Uses the ordinary sendPacket path, so the ping is wrapped in a PingTask and given to the
        // Connector like any other packet.
        client.sendPacket(new PingReq());
    }

    static void notifyStatus(MqttClient client, ConnectionStatus status) {
        // Runs the full close sequence with the given status, including the state check that may
        // turn it into a no-op.
        client.handleClose(status);
    }

    static void notifyPacketSent(MqttClient client, ControlPacket packet) {
        client.notifyPacketSent(packet);
    }

    /**
     * Package-level accessors such as this one expose private state and operations of a client to
     * other classes in this package.
     */
    static ResponseCallback getLogger() {
        return log;
    }

    static String getClientId(MqttClient client) {
        return client.clientId;
    }

    static KeepAliveMonitor getKeepAliveMonitor(MqttClient client) {
        return client.keepAlive;
    }

    static void setKeepAliveMonitor(MqttClient client, KeepAliveMonitor monitor) {
        client.keepAlive = monitor;
    }

    static StatusListener getListenerRegistry(MqttClient client) {
        return client.packetListener;
    }

    static void setPingTask(MqttClient client, PingTask task) {
        // The task is sent straight away through the Connector rather than stored on the client.
        client.send(task);
    }

    static PacketScheduler getNetworkConnection(MqttClient client) {
        return client.networkConnection;
    }

    static PacketHandler getSession(MqttClient client) {
        return client.session;
    }

    // Fills the encoded string table and creates the logger.
    static {
        // Two packed segments are walked chunk by chunk. Each chunk after the first in a segment
        // is preceded by one character that gives its length. Every character is XORed with a key
        // chosen by its position modulo seven, and the result is interned into decoded in order.
        String[] decoded = new String[28];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\n';
        int offset = -1;
        // The table came empty: its entries are empty texts.
        if (dataLength == 0) {
            encodedStrings = decoded;
            decodedStrings = new String[28];
            java.util.Arrays.fill(decodedStrings, "");
            // The logger is created only after both tables are assigned, because decode reads them
            // to build the argument passed to getLogger.
            log = LoggerFactory.getLogger(decode(2826, 14037));
        } else
        outer: while (true) {
            // The first chunk of a segment has a fixed length and no length character. For
            // example, with length 10 it covers characters 0 to 9, character 10 gives the next
            // length n, and the next chunk covers 11 to 10+n.
            offset++;
            String chunk = data.substring(offset, offset + chunkLength);
            int nextMode = -1;
            while (true) {
                // mode -1 walks the first segment and 0 the second; when the second segment runs
                // out, the tables are published and the outer loop ends.
                int mode = nextMode;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                int limit = charCount;
                char[] buffer = chars;
                int pending;
                // pending chooses between testing whether the chunk is finished and XORing the
                // next character; a chunk of one character starts by XORing it at once.
                if (charCount <= 1) {
                    pending = 0;
                } else {
                    pending = 1;
                }
                while (true) {
                    if (pending != 0) {
                        // When index reaches limit, every character of the chunk has been XORed,
                        // so the chunk is turned into a string and stored.
                        if ((limit = limit) <= index) {
                            String value = new String(buffer).intern();
                            int lastLimit = limit;
                            switch (mode) {
                                case 0:
                                    decoded[count++] = value;
                                    if ((offset += chunkLength) < dataLength) {
                                        chunkLength = data.charAt(offset);
                                        break;
                                    }
                                    encodedStrings = decoded;
                                    decodedStrings = new String[28];
                                    log = LoggerFactory.getLogger(decode(2826, 14037));
                                    break outer;
                                default:
                                    decoded[count++] = value;
                                    if ((offset += chunkLength) < dataLength) {
                                        chunkLength = data.charAt(offset);
                                        continue outer;
                                    }
                                    // End of the first segment: the walk switches to the second
                                    // segment, whose first chunk has the fixed length '\f' (12),
                                    // and nextMode 0 makes the next pass use mode 0.
                                    data = "";
                                    dataLength = ""
                                            .length();
                                    chunkLength = '\f';
                                    offset = -1;
                                    break;
                            }
                            offset++;
                            chunk = data.substring(offset, offset + chunkLength);
                            nextMode = 0;
                            break;
                        }
                        pending = 0;
                        continue;
                    }
                    char[] target = buffer;
                    int targetIndex = index;
                    while (true) {
                        char ch = target[targetIndex];
                        int mask;
                        // Keys repeat every seven characters by index: for example, a 10-character
                        // chunk uses the keys for remainders 0 to 6 and then 0 to 2, and index 8
                        // takes the remainder-1 key, 21.
                        switch (index % 7) {
                            case 0: mask = 70; break;
                            case 1: mask = 21; break;
                            case 2: mask = 88; break;
                            case 3: mask = 112; break;
                            case 4: mask = 31; break;
                            case 5: mask = 104; break;
                            default: mask = 76; break;
                        }
                        target[targetIndex] = (char) (ch ^ mask);
                        index++;
                        if ((limit = limit) != 0) {
                            pending = 1;
                            break;
                        }
                        target = buffer;
                        targetIndex = limit;
                    }
                }
            }
        }
    }

    // Decodes the string constant stored for the given id, caching the result.
    private static String decode(int id, int seed) {
        // The id is mapped to a slot by XOR with 0xb1f: 2847 (0xb1f) gives slot 0 and 2820 (0xb04)
        // gives 27, so the ids used here, 2820 to 2847, fill the 28 slots.
        int slot = (id ^ 0xb1f) & 0xffff;
        // Each slot is expanded at most once per missing entry; later calls return the cached
        // string without touching encodedStrings.
        if (decodedStrings[slot] == null) {
            char[] chars = encodedStrings[slot].toCharArray();
            int base;
            // The low byte of the first stored character picks base from a 256-way table, so an
            // entry must have at least one character; chars[0] is read before the loop changes it.
            switch (chars[0] & 0xff) {
                case 0: base = 21; break;
                case 1: base = 62; break;
                case 2: base = 95; break;
                case 3: base = 233; break;
                case 4: base = 160; break;
                case 5: base = 169; break;
                case 6: base = 236; break;
                case 7: base = 208; break;
                case 8: base = 227; break;
                case 9: base = 230; break;
                case 10: base = 94; break;
                case 11: base = 249; break;
                case 12: base = 124; break;
                case 13: base = 139; break;
                case 14: base = 137; break;
                case 15: base = 149; break;
                case 16: base = 20; break;
                case 17: base = 67; break;
                case 18: base = 199; break;
                case 19: base = 133; break;
                case 20: base = 43; break;
                case 21: base = 15; break;
                case 22: base = 251; break;
                case 23: base = 234; break;
                case 24: base = 203; break;
                case 25: base = 153; break;
                case 26: base = 66; break;
                case 27: base = 56; break;
                case 28: base = 225; break;
                case 29: base = 52; break;
                case 30: base = 120; break;
                case 31: base = 224; break;
                case 32: base = 176; break;
                case 33: base = 175; break;
                case 34: base = 99; break;
                case 35: base = 110; break;
                case 36: base = 192; break;
                case 37: base = 117; break;
                case 38: base = 157; break;
                case 39: base = 146; break;
                case 40: base = 88; break;
                case 41: base = 36; break;
                case 42: base = 27; break;
                case 43: base = 254; break;
                case 44: base = 170; break;
                case 45: base = 41; break;
                case 46: base = 188; break;
                case 47: base = 118; break;
                case 48: base = 40; break;
                case 49: base = 98; break;
                case 50: base = 28; break;
                case 51: base = 216; break;
                case 52: base = 255; break;
                case 53: base = 163; break;
                case 54: base = 161; break;
                case 55: base = 69; break;
                case 56: base = 14; break;
                case 57: base = 86; break;
                case 58: base = 197; break;
                case 59: base = 18; break;
                case 60: base = 25; break;
                case 61: base = 72; break;
                case 62: base = 32; break;
                case 63: base = 29; break;
                case 64: base = 171; break;
                case 65: base = 89; break;
                case 66: base = 244; break;
                case 67: base = 196; break;
                case 68: base = 10; break;
                case 69: base = 162; break;
                case 70: base = 9; break;
                case 71: base = 38; break;
                case 72: base = 193; break;
                case 73: base = 151; break;
                case 74: base = 253; break;
                case 75: base = 31; break;
                case 76: base = 97; break;
                case 77: base = 2; break;
                case 78: base = 147; break;
                case 79: base = 172; break;
                case 80: base = 136; break;
                case 81: base = 214; break;
                case 82: base = 215; break;
                case 83: base = 207; break;
                case 84: base = 96; break;
                case 85: base = 111; break;
                case 86: base = 191; break;
                case 87: base = 87; break;
                case 88: base = 53; break;
                case 89: base = 178; break;
                case 90: base = 179; break;
                case 91: base = 159; break;
                case 92: base = 155; break;
                case 93: base = 12; break;
                case 94: base = 47; break;
                case 95: base = 122; break;
                case 96: base = 44; break;
                case 97: base = 222; break;
                case 98: base = 13; break;
                case 99: base = 79; break;
                case 100: base = 80; break;
                case 101: base = 0; break;
                case 102: base = 64; break;
                case 103: base = 243; break;
                case 104: base = 164; break;
                case 105: base = 206; break;
                case 106: base = 109; break;
                case 107: base = 19; break;
                case 108: base = 241; break;
                case 109: base = 143; break;
                case 110: base = 198; break;
                case 111: base = 60; break;
                case 112: base = 119; break;
                case 113: base = 121; break;
                case 114: base = 144; break;
                case 115: base = 189; break;
                case 116: base = 57; break;
                case 117: base = 135; break;
                case 118: base = 115; break;
                case 119: base = 229; break;
                case 120: base = 130; break;
                case 121: base = 185; break;
                case 122: base = 156; break;
                case 123: base = 232; break;
                case 124: base = 152; break;
                case 125: base = 183; break;
                case 126: base = 186; break;
                case 127: base = 1; break;
                case 128: base = 108; break;
                case 129: base = 59; break;
                case 130: base = 150; break;
                case 131: base = 61; break;
                case 132: base = 201; break;
                case 133: base = 39; break;
                case 134: base = 142; break;
                case 135: base = 114; break;
                case 136: base = 138; break;
                case 137: base = 158; break;
                case 138: base = 219; break;
                case 139: base = 85; break;
                case 140: base = 83; break;
                case 141: base = 246; break;
                case 142: base = 3; break;
                case 143: base = 217; break;
                case 144: base = 140; break;
                case 145: base = 126; break;
                case 146: base = 125; break;
                case 147: base = 100; break;
                case 148: base = 245; break;
                case 149: base = 7; break;
                case 150: base = 70; break;
                case 151: base = 74; break;
                case 152: base = 184; break;
                case 153: base = 45; break;
                case 154: base = 235; break;
                case 155: base = 194; break;
                case 156: base = 131; break;
                case 157: base = 148; break;
                case 158: base = 247; break;
                case 159: base = 46; break;
                case 160: base = 106; break;
                case 161: base = 116; break;
                case 162: base = 55; break;
                case 163: base = 6; break;
                case 164: base = 210; break;
                case 165: base = 132; break;
                case 166: base = 134; break;
                case 167: base = 165; break;
                case 168: base = 11; break;
                case 169: base = 226; break;
                case 170: base = 37; break;
                case 171: base = 123; break;
                case 172: base = 17; break;
                case 173: base = 34; break;
                case 174: base = 65; break;
                case 175: base = 200; break;
                case 176: base = 228; break;
                case 177: base = 167; break;
                case 178: base = 22; break;
                case 179: base = 4; break;
                case 180: base = 93; break;
                case 181: base = 104; break;
                case 182: base = 33; break;
                case 183: base = 154; break;
                case 184: base = 76; break;
                case 185: base = 128; break;
                case 186: base = 81; break;
                case 187: base = 82; break;
                case 188: base = 195; break;
                case 189: base = 42; break;
                case 190: base = 90; break;
                case 191: base = 202; break;
                case 192: base = 92; break;
                case 193: base = 220; break;
                case 194: base = 50; break;
                case 195: base = 84; break;
                case 196: base = 101; break;
                case 197: base = 141; break;
                case 198: base = 205; break;
                case 199: base = 221; break;
                case 200: base = 24; break;
                case 201: base = 75; break;
                case 202: base = 112; break;
                case 203: base = 168; break;
                case 204: base = 35; break;
                case 205: base = 204; break;
                case 206: base = 68; break;
                case 207: base = 26; break;
                case 208: base = 239; break;
                case 209: base = 107; break;
                case 210: base = 190; break;
                case 211: base = 71; break;
                case 212: base = 77; break;
                case 213: base = 48; break;
                case 214: base = 237; break;
                case 215: base = 166; break;
                case 216: base = 8; break;
                case 217: base = 113; break;
                case 218: base = 182; break;
                case 219: base = 174; break;
                case 220: base = 91; break;
                case 221: base = 102; break;
                case 222: base = 242; break;
                case 223: base = 5; break;
                case 224: base = 54; break;
                case 225: base = 211; break;
                case 226: base = 212; break;
                case 227: base = 218; break;
                case 228: base = 250; break;
                case 229: base = 23; break;
                case 230: base = 105; break;
                case 231: base = 209; break;
                case 232: base = 78; break;
                case 233: base = 252; break;
                case 234: base = 231; break;
                case 235: base = 181; break;
                case 236: base = 248; break;
                case 237: base = 63; break;
                case 238: base = 223; break;
                case 239: base = 51; break;
                case 240: base = 213; break;
                case 241: base = 49; break;
                case 242: base = 127; break;
                case 243: base = 103; break;
                case 244: base = 145; break;
                case 245: base = 187; break;
                case 246: base = 173; break;
                case 247: base = 240; break;
                case 248: base = 177; break;
                case 249: base = 73; break;
                case 250: base = 30; break;
                case 251: base = 16; break;
                case 252: base = 238; break;
                case 253: base = 129; break;
                case 254: base = 180; break;
                default: base = 58; break;
            }
            int offset = base;
            // Two running keys come from the seed: the low byte minus base for even positions and
            // the second byte minus base for odd ones, wrapped into 0 to 255. For example, seed
            // 2524 (0x09DC) with a base of 21 gives 220−21=199 and 9−21+256=244. A negative seed
            // such as −14346 is masked to 0xC7F6 first, giving bytes 246 and 199.
            int evenKey = (seed & 0xff) - offset;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((seed & 0xffff) >>> 8) - offset;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int i = 0; i < chars.length; i++) {
                int parity = i % 2;
                int position = i;
                char ch = chars[position];
                if (parity == 0) {
                    chars[position] = (char) (ch ^ evenKey);
                    // After each character, its key is rotated right by three bits within a byte
                    // and XORed with the character just produced, so each output depends on all
                    // earlier ones of the same parity. For example, 199 rotates to 24|224=248
                    // before that XOR.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[position] = (char) (ch ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            // Interned so that equal texts share one instance, as the static initializer does for
            // its entries.
            decodedStrings[slot] = new String(chars).intern();
        }
        return decodedStrings[slot];
    }
}
