/*
 * Keeps the push-notification state of one server module. The constructor opens the database
 * through an Invoker proxy, writes a module row, creates the Apple and Google platform handlers
 * and schedules a startup task and a maintenance task on a daemon Timer. Subscription requests
 * arrive through handleRequest and become RequestTask objects for the RequestProcessor. Queued
 * database commands, devices from findOrphanedDevices and devices taken over from other modules
 * become calls on in-memory DeviceHandler objects in devicesById, which is guarded by this
 * object's monitor. Listener collections use their own monitors, and the package-level static
 * methods at the end let same-package tasks run the private queue, takeover, cleanup and
 * registration steps.
 */
package com.soldanor.mpn.registry;

import com.soldanor.dispatch.PrefixedName;
import com.soldanor.init.DebugSwitch;
import com.soldanor.init.Logger;
import com.soldanor.mpn.MpnException;
import com.soldanor.mpn.MpnInitException;
import com.soldanor.mpn.MpnRequest;
import com.soldanor.mpn.MpnRequestHandler;
import com.soldanor.mpn.MpnServiceException;
import com.soldanor.mpn.device.DeviceFailedException;
import com.soldanor.mpn.device.DeviceHandler;
import com.soldanor.operations.FeatureException;
import com.soldanor.mpn.device.SubscriptionFailedException;
import com.soldanor.mpn.platform.ApplePlatformHandler;
import com.soldanor.mpn.platform.GooglePlatformHandler;
import com.soldanor.mpn.platform.PlatformHandler;
import com.soldanor.mpn.platform.PlatformSettings;
import com.soldanor.mpn.request.RequestProcessor;
import com.soldanor.mpn.request.RequestTask;
import com.soldanor.mpndb.DatabaseException;
import com.soldanor.mpndb.MpnDbException;
import com.soldanor.mpndb.Connection;
import com.soldanor.mpndb.Transaction;
import com.soldanor.mpndb.MpnDatabase;
import com.soldanor.mpndb.enums.PlatformType;
import com.soldanor.mpndb.transport.AbstractCommand;
import com.soldanor.mpndb.transport.AbstractDevice;
import com.soldanor.mpndb.transport.AbstractModule;
import com.soldanor.mpndb.transport.AbstractSubscription;
import com.soldanor.subscription.ErrorCode;
import com.soldanor.protocol.RequestDetails;
import com.soldanor.subscription.SubscriptionRequest;
import com.soldanor.runtime.Lifecycle;
import com.soldanor.registry.Singleton;
import com.soldanor.server.settings.ServerSettings;
import com.soldanor.server.threads.ThreadPools;
import com.soldanor.session.RequestSession;
import com.soldanor.util.Invoker;
import com.soldanor.util.pool.PoolDescriptor;
import com.soldanor.util.pool.PoolType;
import com.soldanor.util.pool.ThreadPool;

import java.io.File;
import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Only init() stores an instance in the static field. The deprecated create methods return further
 * instances that getInstance never sees, so a caller of create must keep and stop its own object.
 */
public class MpnRegistry implements MpnRequestHandler {

    /**
     * Created in the static initializer from a name held in the string table, so it exists before
     * any constructor runs.
     */
    private static final Logger log;

    /**
     * Separate logger used here only for the message that reports the module id created in the
     * constructor.
     */
    private static final Logger moduleLog;

    private static final int BATCH_SIZE = 500;

    private static final double BATCH_SIZE_RATIO = 500.0;

    private static final int BATCH_LIMIT = 500;

    /**
     * Target used by deliverToDevices when it resizes adaptiveBatchSize; the new size works out to
     * about RATE_TARGET times devices found, divided by the milliseconds the lookup took.
     */
    private static final double RATE_TARGET = 500.0;

    /**
     * Upper bound on rows asked for in one findInactiveDevices or findStaleDevices call.
     * cleanupStaleRecords therefore deletes at most 500 of each kind per run and leaves the rest
     * for later runs.
     */
    private static final int PAGE_SIZE = 500;

    /** The unique internal MPN Registry instance. */
    private static volatile MpnRegistry instance;

    /** The counter of Registry instances. */
    private static volatile int instanceCount;

    /**
     * Proxy built from the factory's database, not the factory's object itself. Null when
     * config.enabled is false.
     */
    private final MpnDatabase database;

    /**
     * Id of the module row this instance creates at construction; a device whose module id differs
     * is treated as owned by another module and left alone.
     */
    private final String moduleId;

    /**
     * Taken from instanceCount under the class lock, so enabled instances get 1, 2, 3 and so on; a
     * disabled instance keeps 0. It is part of the pool and timer names.
     */
    private final int instanceId;

    private final EventHub eventHub;

    /** The table of devices, indexed by ID. */
    private final Map<String, DeviceHandler> devicesById;

    /**
     * Filled in the constructor with exactly two entries, Apple and Google; lookups for other
     * platform types return null.
     */
    private final Map<PlatformType, PlatformHandler> platformHandlers;

    /**
     * Receives every RequestTask submitted by handleRequest and is shut down first in stop.
     */
    private final RequestProcessor subscriptionManager;

    /** Used as the batch size in place of the computed one when greater than zero. */
    private final int batchSizeOverride;

    /**
     * Last value given to updateBatchSize, before clamping; read by same-package code through
     * getRequestedBatchSize.
     */
    private volatile int requestedBatchSize;

    /**
     * Clamped batch size from updateBatchSize; getBatchSize returns it unless batchSizeOverride is
     * positive.
     */
    private volatile int currentBatchSize;
    /**
     * Either a dedicated ThreadPool or just the pool descriptor, depending on
     * config.dedicatedPool; resolveStore and stop check isShared on it.
     */
    private final PoolDescriptor primaryStore;
    /**
     * Runs the startup and maintenance tasks; its thread is a daemon and it is cancelled in stop.
     */
    private final Timer timer;
    /**
     * Single-thread pool created in the constructor and exposed to same-package code through
     * getTakeoverStore.
     */
    private final ThreadPool takeoverStore;
    /**
     * Flag object handed out by getCleanupRunning; nothing in this class reads or sets it.
     */
    private final AtomicBoolean cleanupRunning;

    /**
     * Row limit passed to findOrphanedDevices and resized after every deliverToDevices call that
     * found devices. Starts at 0 until setAdaptiveBatchSize gives it a value.
     */
    private volatile int adaptiveBatchSize;
    /**
     * Flag object handed out by getSyncRunning; nothing in this class reads or sets it.
     */
    private final AtomicBoolean syncRunning;
    /**
     * Limit used by processRecentDevices both per takeOverDevices call and for stopping the
     * collection loop. While it is 0, its default, that loop does not run.
     */
    private volatile int adaptiveCommandBatch;
    /**
     * Listeners for APPLICATION events, kept in insertion order without duplicates; guarded by
     * synchronizing on the list itself.
     */
    private final List<MpnListener> listeners;
    /**
     * Per-device listener lists. The map is guarded by its own monitor and each list by its own;
     * empty lists are removed by removeDeviceListener.
     */
    private final Map<String, List<MpnListener>> listenersByDevice;
    /**
     * Per-subscription listener lists, with the same two-level locking and empty-list removal as
     * the device map.
     */
    private final Map<String, List<MpnListener>> listenersBySubscription;
    /**
     * Set by stop before anything is shut down, so handleRequest starts rejecting requests at
     * once.
     */
    private volatile boolean stopped;
    private final ExpressionCompiler expressionCompiler = new ExpressionCompiler();

    /**
     * One shared configuration object obtained from Singleton in the static initializer; every
     * instance reads its limits, intervals and flags from it.
     */
    public static final MpnConfig config;

    /**
     * Packed strings unpacked by the static initializer; decodeString reads them.
     */
    private static final String[] encodedStrings;
    /**
     * Cache of decoded strings, same size and indexing as encodedStrings; an entry stays null
     * until decodeString first fills it.
     */
    private static final String[] decodedStrings;

    static {
        // Unpacks the two blocks of the string table.
        String[] table = new String[81];
        // Next free slot in table; each unpacked chunk fills one slot in order.
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '.';
        int offset = -1;
        int mask = 21;
        boolean secondBlock = false;
        // The packed text is a run of chunks, each preceded by one char that gives its length. The
        // offset++ at the top of the loop steps past that length char.
        while (packedLength > 0) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int p = 0;
            do {
                int key;
                switch (p % 7) {
                    case 0  : key = 96; break;
                    case 1  : key = 46; break;
                    case 2  : key = 76; break;
                    case 3  : key = 27; break;
                    case 4  : key = 3; break;
                    case 5  : key = 99; break;
                    default : key = 34; break;
                }
                // Each char is XORed with the block's mask combined with one of seven keys chosen
                // by the char's position modulo 7.
                chars[p] = (char) (chars[p] ^ (mask ^ key));
                p++;
            } while (p < chars.length);
            table[count++] = new String(chars).intern();
            // After a chunk, the next char, if any, is the length of the following chunk; when the
            // block is exhausted the loop either ends or switches to the second block with its own
            // text, first length and mask.
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            if (secondBlock) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '%';
            offset = -1;
            mask = 114;
            secondBlock = true;
        }
        // The tables must be assigned before the loggers are created, because the logger names
        // come from decodeString.
        encodedStrings = table;
        decodedStrings = new String[81];
        log = Logger.getLogger(decodeString(-16919, -24479));
        moduleLog = Logger.getLogger(decodeString(-16912, -26282));
        // Read after the loggers exist, since Singleton.get takes the logger as an argument.
        config = Singleton.get(MpnConfig.class, log);
    }

    /** Controls the actual batch size to use. */
    public void updateBatchSize(int size) {
        // Example: with config.maxBatchSize 100, asking for 250 gives 100 and asking for 40 gives
        // 40. With maxBatchSize 0, asking for 250 gives max(0, 250) = 250. Asking for 0 with
        // maxBatchSize 100 gives 100.
        requestedBatchSize = size;
        DebugSwitch[] switches = MpnEvent.getSwitches();
        // The smaller value is used only when both limits are positive; in the other cases the
        // larger value is kept, so a zero limit never becomes the batch size while the other value
        // is positive.
        if (config.maxBatchSize > 0 && requestedBatchSize > 0) {
            currentBatchSize = Math.min(config.maxBatchSize, requestedBatchSize);
            if (switches == null) {
                return;
            }
        }
        currentBatchSize = Math.max(config.maxBatchSize, requestedBatchSize);
    }

    /**
     * Returns the shared config's enabled flag, which is the same flag the constructor and
     * handleRequest check.
     */
    public static boolean isBatchOverridden() {
        return config.enabled;
    }

    /** The instance factory method for the internal MPN handler. */
    public static void init()
    throws MpnInitException
    , MpnDbException {
        // Double-checked locking on the volatile field: the first test avoids the lock once an
        // instance exists, and the second keeps two racing callers from building two instances.
        // Later calls do nothing.
        if (instance == null) {
            synchronized (MpnRegistry.class) {
                if (instance == null) try {
                    // Built without platform settings and without a batch size override, so
                    // getBatchSize follows the clamped config value.
                    instance = new MpnRegistry(false, null, 0);
                } catch (DatabaseException ex1) {
                    // Database failures at startup are reported as initialisation failures;
                    // MpnInitException and MpnDbException from the constructor pass through
                    // unchanged.
                    throw new MpnInitException(ex1);
                }
            }
        }
    }

    /** The instance factory method for a Handler-based Feature. */
    @Deprecated
    public static MpnRegistry create(PlatformSettings pp)
    throws MpnInitException
    , DatabaseException, MpnDbException {
        // Each call builds a new, separate instance with loaded true, so the platform handlers are
        // given the supplied settings; the result is not stored in the static field.
        return new MpnRegistry(true, pp, 0);
    }

    /** The instance factory method for a Handler-based Feature. */
    @Deprecated
    public static MpnRegistry create(PlatformSettings pp, int batchSize)
    throws MpnInitException
    , DatabaseException, MpnDbException {
        // A positive batchSize becomes batchSizeOverride, so getBatchSize returns it regardless of
        // config. Example: create(pp, 200) makes getBatchSize return 200. A value of 0 or less
        // keeps the clamped config value.
        return new MpnRegistry(true, pp, batchSize);
    }

    /**
     * Returns null until init has completed successfully, or whatever setInstance last stored.
     */
    public static MpnRegistry getInstance() {
        return instance;
    }

    /**
     * With config.enabled false, this returns an inert object: no id is taken from instanceCount,
     * no database is opened and no timer or pool is started. The other paths open the database,
     * create the module row and schedule the timer tasks in that order.
     */
    private MpnRegistry(boolean loaded, PlatformSettings source, int bsOverride)
    throws MpnInitException
    , DatabaseException, MpnDbException {
        DebugSwitch[] switches = MpnEvent.getSwitches();
        this.batchSizeOverride = bsOverride;
        if (!config.enabled) {
            this.database = null;
            this.moduleId = null;
            this.instanceId = 0;
            this.listeners = null;
            this.listenersByDevice = null;
            this.listenersBySubscription = null;
            this.eventHub = null;
            this.devicesById = null;
            this.platformHandlers = null;
            this.subscriptionManager = null;
            this.primaryStore = null;
            this.timer = null;
            this.takeoverStore = null;
            this.cleanupRunning = null;
            this.syncRunning = null;
            return;
        }
        // instanceCount is volatile, but ++ on it is not atomic, so the increment is done under
        // the class lock to give distinct ids to instances built at the same time.
        synchronized (MpnRegistry.class) {
            this.instanceId = ++instanceCount;
        }
        // Set batch size internal parameters.
        updateBatchSize(config.batchSize);

        // Set up the thread pool.
        final String spn = decodeString(-16922, 8431) + this.instanceId +
            decodeString(-16905, 24576);
        final PoolDescriptor lcc = PoolDescriptor.define(spn,
            PoolType.MPN_DEVICE_HANDLER, ServerSettings.current.poolSettings);
        // With a dedicated pool, a ThreadPool of config.poolSize threads and config.poolQueueSize
        // queue slots is created now. Otherwise only the descriptor is kept, and resolveStore
        // looks pools up by name in ThreadPools.
        if (config.dedicatedPool) {
            this.primaryStore = ThreadPool.create(lcc,
                config.poolSize, config.poolQueueSize, Long.valueOf(-1), log);
        }
        else {
            this.primaryStore = lcc;
        }
        // Create the internal Timer.
        final String tpn = decodeString(-16958, -7502) + this.instanceId +
            decodeString(-16920, 21460);
        // The second argument makes the timer thread a daemon, so a running timer does not keep
        // the JVM alive.
        this.timer = new Timer(tpn, true);

        // Create a thread pool for takeover duties.
        final String tho = decodeString(-16958, -7502) + this.instanceId +
            decodeString(-16968, 6914);
        // One thread and queue size 0 for the takeover pool.
        this.takeoverStore = ThreadPool.create(PoolDescriptor.define(tho,
            PoolType.MPN_TAKEOVER, null), 1, 0, null, log);
        this.cleanupRunning = new AtomicBoolean(false);
        this.syncRunning = new AtomicBoolean(false);

        // Any checked or runtime failure while building the EventHub aborts construction with the
        // cause's message attached.
        try {
            this.eventHub = new EventHub();
        } catch (Exception ex1) {
            throw new MpnInitException(
                decodeString(-16988, -30438)
                + ex1.getMessage(), ex1);
        }
        this.devicesById = new HashMap<String, DeviceHandler>();
        this.platformHandlers = new HashMap<PlatformType, PlatformHandler>();

        try {
            log.debug(decodeString(-16944, 17372));
            final File rootDir = config.databaseDir;
            // A missing database directory is a configuration error and stops construction before
            // the factory is called.
            if (rootDir == null) {
                throw new MpnInitException(decodeString(-16904, -17805));
            }
            // The opened database is wrapped in an Invoker chain and exposed as an MpnDatabase
            // proxy. Later calls in this class go through the proxy, not the object the factory
            // returned.
            final Invoker invoker = Invoker.chain(
                Invoker.wrap(config.databaseFactory.open(rootDir)), null);
            this.database = Invoker.proxy(MpnDatabase.class,
                invoker);
            log.debug(decodeString(-16964, -27655));
        } catch (DatabaseException ex1) {
            throw new MpnInitException(
                decodeString(-16945, -14764)
                + ex1.getMessage(), ex1);
        } catch (RuntimeException ex1) {
            throw new MpnInitException(
                decodeString(-16927, -21339), ex1);
        } catch (Error ex1) {
            throw new MpnInitException(
                decodeString(-16936, 8167), ex1);
        }
        // The module row is created and committed in its own transaction before any handler or
        // task exists. Its id is what every ownership check below compares against.
        Transaction session = this.database.begin();
        this.moduleId = this.database.createModule(session).getModuleId();
        this.database.commit(session);
        moduleLog.debug(decodeString(-16925, -15904) + this.moduleId);

        // Created after moduleId is set, since the processor is given this registry.
        this.subscriptionManager = new RequestProcessor(this);
        // loaded is true only through the create methods; then both platform handlers receive the
        // supplied PlatformSettings, otherwise they are built from the registry alone.
        if (loaded) {
            final PlatformHandler apnsHandlerEnvelope = new ApplePlatformHandler(this, source);
            this.platformHandlers.put(PlatformType.Apple,
                apnsHandlerEnvelope);
            final PlatformHandler fcmHandlerEnvelope = new GooglePlatformHandler(this, source);
            this.platformHandlers.put(PlatformType.Google,
                fcmHandlerEnvelope);
        } else {
            final PlatformHandler apnsHandlerEnvelope = new ApplePlatformHandler(this);
            this.platformHandlers.put(PlatformType.Apple,
                apnsHandlerEnvelope);
            final PlatformHandler fcmHandlerEnvelope = new GooglePlatformHandler(this);
            this.platformHandlers.put(PlatformType.Google,
                fcmHandlerEnvelope);
        }

        // Prepare the event listeners collection.
        this.listeners = new LinkedList<MpnListener>();
        this.listenersByDevice = new HashMap<String, List<MpnListener>>();
        this.listenersBySubscription =
            new HashMap<String, List<MpnListener>>();

        // Registered after the handlers and listener collections exist, so the lifecycle listener
        // sees a complete registry.
        Lifecycle.register(new RegistryListener(this));

        // Prepare startup and scheduled tasks.
        final StartupTask startupTask =
            new StartupTask(this, loaded, source, bsOverride);
        // With immediateTakeover the startup task is queued at once, with a warning logged, rather
        // than waiting for its periodic schedule.
        if (config.immediateTakeover) {
            log.warn(decodeString(-16908, -4701));
            this.timer.schedule(startupTask, 0L);
        }
        // The periodic run starts after a random delay in [0, takeoverInterval). Example: with an
        // interval of 30000 ms the first run comes between 0 and 29999 ms. The cast to int
        // truncates intervals above Integer.MAX_VALUE, and nextInt throws IllegalArgumentException
        // when the bound is 0 or negative.
        if (!config.immediateTakeover || switches != null) {
            final long delay = new SecureRandom()
                .nextInt((int) config.takeoverInterval);
            this.timer.scheduleAtFixedRate(
                startupTask, delay, config.takeoverInterval);
        }
        // Maintenance runs at once and then every config.maintenanceInterval milliseconds.
        final MaintenanceTask cleanupTask = new MaintenanceTask(this);
        this.timer.scheduleAtFixedRate(
            cleanupTask, 0L, config.maintenanceInterval);
    }

    /**
     * The order matters: stopped is set first so new requests are refused, then the request
     * processor and platform handlers stop before the device handlers are disposed, and the pools
     * and timer go last.
     */
    public void stop() {
        DebugSwitch[] switches = MpnEvent.getSwitches();
        this.stopped = true;
        this.subscriptionManager.shutdown();
        for (PlatformType pt : this.platformHandlers.keySet()) {
            this.platformHandlers.get(pt).stop();
            if (switches != null) {
                break;
            }
        }
        clearDevices();

        // Only a dedicated pool is shut down here; when only a descriptor is held, the pools
        // belong to ThreadPools and are left running.
        if (this.primaryStore.isShared()) {
            this.primaryStore.getSharedPool().shutdown();
        }
        this.takeoverStore.shutdown();
        this.timer.cancel();
        log.debug(decodeString(-16906, -2744) +
            this.moduleId + decodeString(-16901, 26240));
        // When debug switching is on, the shared switch array is replaced with a new empty array
        // of four entries.
        if (DebugSwitch.isOn()) {
            MpnEvent.setSwitches(new DebugSwitch[4]);
        }
    }

    public boolean isStopped() {
        return this.stopped;
    }

    public String getModuleId() {
        return this.moduleId;
    }

    public int getInstanceId() {
        return this.instanceId;
    }

    public EventHub getEventHub() {
        return this.eventHub;
    }

    public RequestProcessor getSubscriptionManager() {
        return this.subscriptionManager;
    }

    public MpnDatabase getDatabase() {
        return this.database;
    }

    public ExpressionCompiler getExpressionCompiler() {
        return this.expressionCompiler;
    }

    /**
     * With a dedicated pool, every caller gets the same pool and the arguments are ignored.
     * Otherwise the pool is looked up by the prefixed name built from of and pk. The group check
     * is an assert, so it runs only when assertions are enabled.
     */
    public ThreadPool resolveStore(String of, String pk) {
        if (this.primaryStore.isShared()) {
            return this.primaryStore.getSharedPool();
        }

        final PrefixedName ek = PrefixedName.of(of, pk);
        final ThreadPool thr = ThreadPools.getInstance().getPool(ek);
        assert thr.belongsTo(this.primaryStore.getSettings().group);
        return thr;
    }

    public StoreHandle getStoreHandle() {
        // Returns the store handle from the shared config, not a per-instance value.
        return config.store;
    }

    @Deprecated
    public Timer getTimer() {
        return this.timer;
    }

    /**
     * Duplicates are rejected with contains, so the same listener, by equals, is called once per
     * event. Holding the list lock makes the check and the add one step with respect to dispatch.
     */
    public void addListener(MpnListener l) {
        synchronized (this.listeners) {
            if (!this.listeners.contains(l)) {
                this.listeners.add(l);
            }
        }
    }

    /**
     * Removing a listener that was never added has no effect.
     */
    public void removeListener(MpnListener l) {
        synchronized (this.listeners) {
            this.listeners.remove(l);
        }
    }

    /**
     * The map lock is held only to find or create the list, then released before the list lock is
     * taken. This keeps the map free while the list is being changed.
     */
    public void addDeviceListener(String did, MpnListener l) {
        List<MpnListener> lrs;
        synchronized (this.listenersByDevice) {
            lrs = this.listenersByDevice.get(did);
            if (lrs == null) {
                lrs = new LinkedList<MpnListener>();
                this.listenersByDevice.put(did, lrs);
            }
        }
        synchronized (lrs) {
            if (!lrs.contains(l)) {
                lrs.add(l);
            }
        }
    }

    /**
     * Here the list lock is taken inside the map lock, so an empty list is removed from the map in
     * the same step in which it became empty. An unknown device id is ignored.
     */
    public void removeDeviceListener(String did, MpnListener l) {
        List<MpnListener> lrs;
        synchronized (this.listenersByDevice) {
            lrs = this.listenersByDevice.get(did);
            if (lrs == null) {
                return;
            }
            boolean remove = false;
            synchronized (lrs) {
                lrs.remove(l);
                remove = lrs.size() == 0;
            }
            if (remove) {
                this.listenersByDevice.remove(did);
            }
        }
    }

    /**
     * Same two-step locking as addDeviceListener, keyed by subscription id.
     */
    public void addSubscriptionListener(String sid, MpnListener l) {
        List<MpnListener> lrs;
        synchronized (this.listenersBySubscription) {
            lrs = this.listenersBySubscription.get(sid);
            if (lrs == null) {
                lrs = new LinkedList<MpnListener>();
                this.listenersBySubscription.put(sid, lrs);
            }
        }
        synchronized (lrs) {
            if (!lrs.contains(l)) {
                lrs.add(l);
            }
        }
    }

    /**
     * Same removal as removeDeviceListener: the subscription's entry is dropped once its last
     * listener is removed.
     */
    public void removeSubscriptionListener(String sid, MpnListener l) {
        List<MpnListener> lrs;
        synchronized (this.listenersBySubscription) {
            lrs = this.listenersBySubscription.get(sid);
            if (lrs == null) {
                return;
            }
            boolean remove = false;
            synchronized (lrs) {
                lrs.remove(l);
                remove = lrs.size() == 0;
            }
            if (remove) {
                this.listenersBySubscription.remove(sid);
            }
        }
    }

    /**
     * Chooses the listener list by event type: APPLICATION events go to the global list, the four
     * device types to the device's list, SUBSCRIPTION to the subscription's list, and other types
     * to nobody. The casts rely on those types always being DeviceEvent or SubscriptionEvent.
     */
    public void dispatch(MpnEvent event) {
        DebugSwitch[] switches = MpnEvent.getSwitches();
        List<MpnListener> lls = null;
        switch (event.type) {
        case APPLICATION:
            lls = this.listeners;
            break;
        case NOTSUPPORTED:
        case ACTIVATED:
        case DISPOSED:
        case CHANGED: {
            final DeviceEvent n1 = (DeviceEvent) event;
            synchronized (this.listenersByDevice) {
                lls = this.listenersByDevice.get(n1.deviceId);
            }
            break;
        }
        case SUBSCRIPTION: {
            final SubscriptionEvent n2 = (SubscriptionEvent) event;
            synchronized (this.listenersBySubscription) {
                lls = this.listenersBySubscription.get(n2.subscriptionId);
            }
            break;
        }
        default:
            break;
        }
        // No list is found when nobody registered for that device or subscription; the event is
        // then dropped.
        if (lls == null) {
            return;
        }
        // Listeners run while the list lock is held, so add or remove calls on the same list from
        // other threads wait until delivery ends.
        synchronized (lls) {
            for (MpnListener ll : lls) {
                // A listener that throws a RuntimeException or Error is logged and the next
                // listener still runs; checked exceptions cannot arise from onEvent here.
                try {
                    ll.onEvent(event);
                } catch (RuntimeException ex1) {
                    log.error(
                        decodeString(-16928, -22613) +
                        event.type.name() +
                        decodeString(-16952, -13248) +
                        ex1.getMessage(), ex1);
                } catch (Error ex1) {
                    log.error(
                        decodeString(-16955, -18539) +
                        event.type.name() +
                        decodeString(-16952, -13248) +
                        ex1.getMessage(), ex1);
                }
                if (switches != null) {
                    break;
                }
            }
        }
    }

    @Override
    public void handleRequest(
            SubscriptionRequest rq,
            MpnRequest b,
            RequestSession r)
    throws MpnException, MpnServiceException {
        // Delegates with null request details; RequestTask.create receives that null.
        this.handleRequest(rq, null, b, r);
    }

    @Override
    public void handleRequest(
            SubscriptionRequest rq,
            RequestDetails tp,
            MpnRequest b,
            RequestSession r)
    throws MpnException, MpnServiceException {

        // The stopped check comes first, so after stop a disabled and an enabled registry report
        // the same way; both failures carry ErrorCode.UNAVAILABLE.
        if (this.stopped) {
            throw new MpnServiceException(
                decodeString(-16916, -5899),
                ErrorCode.UNAVAILABLE);
        }
        if (!config.enabled) {
            throw new MpnServiceException(
                decodeString(-16957, -16883),
                ErrorCode.UNAVAILABLE);
        }

        // The task gets the configured timeout and is added to the session before it is submitted
        // to subscriptionManager, the order the session and processor expect.
        final RequestTask rf = RequestTask.create(b, rq, tp);
        rf.setTimeout(config.requestTimeout);
        r.addRequest(rf);
        rf.submit(this.subscriptionManager, r);
    }

    /**
     * Throws UNKNOWN_PLATFORM for a type with no handler, which means any type other than Apple or
     * Google; otherwise the handler decides whether the application id is supported.
     */
    public boolean isAvailable(PlatformType ptd, String gid)
    throws MpnServiceException {
        final PlatformHandler h = this.platformHandlers.get(ptd);
        if (h == null) {
            throw new MpnServiceException(
                decodeString(-16939, -29845),
                ErrorCode.UNKNOWN_PLATFORM);
        }
        return h.supportsApplication(gid);
    }

    /**
     * Same platform lookup as isAvailable, then the handler checks the application id together
     * with the token.
     */
    public boolean isAvailableFor(PlatformType ptd, String gid, String tk)
    throws MpnServiceException {
        final PlatformHandler h = this.platformHandlers.get(ptd);
        if (h == null) {
            throw new MpnServiceException(
                decodeString(-16961, 4342),
                ErrorCode.UNKNOWN_PLATFORM);
        }
        return h.supportsApplicationToken(gid, tk);
    }

    /**
     * Runs inside the caller's transaction sc; database changes made here, such as detachDevice or
     * deleteDevice, commit or roll back with it. ci is true when the command has no id, and only
     * changes the log text.
     */
    public void processCommand(
            Transaction sc,
            AbstractCommand qc)
    throws DatabaseException, MpnDbException, FeatureException {
        DebugSwitch[] switches = MpnEvent.getSwitches();
        final boolean ci = (qc.getCommandId() == null);
        final String did = qc.getRelatedDeviceId();
        final String sid = qc.getRelatedSubscriptionId();
        // The message is built only when debug logging is on, since it joins many decoded strings.
        if (log.isDebugEnabled()) {
            log.debug(
                decodeString(-16949, 12018) +
                (ci ? decodeString(-16960, -3402) : "") +
                decodeString(-16954, 26068) +
                qc.getCommandType() +
                decodeString(-16929, 24770) +
                qc.getTimestamp() +
                decodeString(-16923, -11721) +
                did +
                (sid != null ? decodeString(-16898, -13398) + sid : ""));
        }
        // Each case returns unless the debug switches are set, in which case it falls through.
        switch (qc.getCommandType()) {
        // Before acting, the device must exist and belong to this module, and the subscription
        // must exist; otherwise a warning is logged and the command is dropped.
        case startSubscription: {
            final AbstractDevice d1 =
                this.database.getDevice(sc, did);
            if (d1 == null) {
                log.warn(
                    decodeString(-16942, 29020) +
                    (ci ? decodeString(-16976, -21602) : "")
                    + decodeString(-16974, 32653) +
                    qc.getCommandType() +
                    decodeString(-16975, -6656) +
                    qc.getTimestamp() +
                    decodeString(-16913, -18358) +
                    did +
                    (sid != null ? decodeString(-16926, 16674) + sid : "")
                    + decodeString(-16931, 11635)
                );
                return;
            }
            if (d1.getModule() == null
            || !d1.getModule().getModuleId().equals(this.moduleId)) {
                log.warn(
                    decodeString(-16918, -9883)
                    + (ci ? decodeString(-16976, -21602) : "")
                    + decodeString(-16974, 32653) +
                    qc.getCommandType() +
                    decodeString(-16975, -6656) +
                    qc.getTimestamp() +
                    decodeString(-16913, -18358) +
                    did +
                    (sid != null ? decodeString(-16926, 16674)
                    + sid : "") +
                    decodeString(-16971, -4652)
                    );
                return;
            }
            final AbstractSubscription ss =
                this.database.getSubscription(sc, sid);
            if (ss == null) {
                log.warn(
                    decodeString(-16918, -9883) +
                    (ci ? decodeString(-16976, -21602) : "")
                    + decodeString(-16974, 32653) +
                    qc.getCommandType() +
                    decodeString(-16975, -6656) +
                    qc.getTimestamp() +
                    decodeString(-16913, -18358) +
                    did +
                    (sid != null ? decodeString(-16926, 16674)
                    + sid : "") +
                    decodeString(-16951, -3457)
                    );
                return;
            }
            // A subscription failure is only logged. A device failure detaches the device in sc
            // and drops its in-memory handler, and any error from that removal is discarded so the
            // detach still commits.
            try {
                this.addSubscription(ss);
                return;
            } catch (SubscriptionFailedException ex1) {
                log.infoWithCause(
                    decodeString(-16932, 28691) +
                    sid + decodeString(-16952, -13248) +
                    ex1.getMessage(), ex1);
                return;
            } catch (DeviceFailedException ex1) {
                this.database.detachDevice(sc, d1);
                try {
                    this.removeDevice(d1.getDeviceId());
                } catch (Throwable ex2) {
                }
                if (switches == null) {
                    return;
                }
            }
        }
        // Same existence and ownership checks as startSubscription, but it calls
        // updateSubscription, which falls back to adding the subscription when the device has no
        // handler yet.
        case restartSubscription: {
            final AbstractDevice d1 =
                this.database.getDevice(sc, did);
            if (d1 == null) {
                log.warn(
                    decodeString(-16918, -9883) +
                    (ci ? decodeString(-16976, -21602) : "")
                    + decodeString(-16974, 32653) +
                    qc.getCommandType() +
                    decodeString(-16975, -6656) +
                    qc.getTimestamp() +
                    decodeString(-16913, -18358) +
                    did +
                    (sid != null ? decodeString(-16926, 16674) + sid : "")
                    + decodeString(-16911, 29670)
                );
                return;
            }
            if (d1.getModule() == null
            || !d1.getModule().getModuleId().equals(this.moduleId)) {
                log.warn(
                    decodeString(-16918, -9883)
                    + (ci ? decodeString(-16976, -21602) : "") +
                    decodeString(-16974, 32653) +
                    qc.getCommandType() +
                    decodeString(-16975, -6656) +
                    qc.getTimestamp() +
                    decodeString(-16913, -18358) +
                    did +
                    (sid != null ? decodeString(-16926, 16674) + sid : "")
                    + decodeString(-16934, -21873));
                return;
            }
            final AbstractSubscription ss =
                this.database.getSubscription(sc, sid);
            if (ss == null) {
                log.warn(
                    decodeString(-16918, -9883) +
                    (ci ? decodeString(-16976, -21602) : "") +
                    decodeString(-16974, 32653) +
                    qc.getCommandType() +
                    decodeString(-16975, -6656) +
                    qc.getTimestamp() +
                    decodeString(-16913, -18358) +
                    did +
                    (sid != null ? decodeString(-16926, 16674) + sid : "") +
                    decodeString(-16915, -22158));
                return;
            }
            try {
                this.updateSubscription(ss);
                return;
            } catch (SubscriptionFailedException ex1) {
                log.infoWithCause(
                    decodeString(-16938, -7170) +
                    sid +
                    decodeString(-16952, -13248) + ex1.getMessage(), ex1);
                return;
            } catch (DeviceFailedException ex1) {
                this.database.detachDevice(sc, d1);
                try {
                    this.removeDevice(d1.getDeviceId());
                } catch (Throwable ex2) {
                }
                if (switches == null) {
                    return;
                }
            }
        }
        // No database lookup: the subscription is removed from the in-memory handler, and a device
        // without a handler is ignored.
        case stopSubscription:
            try {
                this.removeSubscription(did, sid);
                return;
            } catch (SubscriptionFailedException ex1) {
                log.infoWithCause(
                    decodeString(-16930, 2649) +
                    sid +
                    decodeString(-16952, -13248) + ex1.getMessage(), ex1);
                if (switches == null) {
                    return;
                }
            }
        // Reloads the whole device with its subscriptions after the same checks; device failures
        // are handled as in the subscription cases.
        case restartDeviceSubscriptions: {
            final AbstractDevice d1 =
                this.database.getDevice(sc, did);
            if (d1 == null) {
                log.warn(
                    decodeString(-16918, -9883) +
                    (ci ? decodeString(-16976, -21602) : "")
                    + decodeString(-16974, 32653) +
                    qc.getCommandType() +
                    decodeString(-16975, -6656) +
                    qc.getTimestamp() +
                    decodeString(-16913, -18358) +
                    did +
                    (sid != null ? decodeString(-16926, 16674) + sid : "") +
                    decodeString(-16911, 29670));
                return;
            }
            if (d1.getModule() == null
            || !d1.getModule().getModuleId().equals(this.moduleId)) {
                log.warn(
                    decodeString(-16918, -9883) +
                    (ci ? decodeString(-16976, -21602) : "") +
                    decodeString(-16974, 32653) +
                    qc.getCommandType() +
                    decodeString(-16975, -6656) +
                    qc.getTimestamp() +
                    decodeString(-16913, -18358) +
                    did +
                    (sid != null ? decodeString(-16926, 16674)
                    + sid : "") +
                    decodeString(-16934, -21873)
                );
                return;
            }
            try {
                this.reloadDevice(d1);
                return;
            } catch (DeviceFailedException ex1) {
                this.database.detachDevice(sc, d1);
                try {
                    this.removeDevice(d1.getDeviceId());
                } catch (Throwable ex2) {
                }
                if (switches == null) {
                    return;
                }
            }
        }
        // Drops only the in-memory handler; the device row is not touched.
        case stopDeviceSubscriptions:
            this.removeDevice(did);
            if (switches == null) {
                return;
            }
        // Pushes the stored device state to its existing handler; a device without a handler only
        // causes a warning in updateDevice.
        case updateDeviceBadge: {
            final AbstractDevice d1 =
                this.database.getDevice(sc, did);
            if (d1 == null) {
                log.warn(
                    decodeString(-16918, -9883) +
                    (ci ? decodeString(-16976, -21602) : "") +
                    decodeString(-16974, 32653) +
                    qc.getCommandType() +
                    decodeString(-16975, -6656) +
                    qc.getTimestamp() +
                    decodeString(-16913, -18358) +
                    did +
                    (sid != null ? decodeString(-16926, 16674) + sid : "") +
                    decodeString(-16911, 29670));
                return;
            }
            if (d1.getModule() == null
            || !d1.getModule().getModuleId().equals(this.moduleId)) {
                log.warn(
                    decodeString(-16918, -9883) +
                    (ci ? decodeString(-16976, -21602) : "") +
                    decodeString(-16974, 32653) +
                    qc.getCommandType() +
                    decodeString(-16975, -6656) +
                    qc.getTimestamp() +
                    decodeString(-16913, -18358) +
                    did +
                    (sid != null ? decodeString(-16926, 16674) + sid : "") +
                    decodeString(-16934, -21873)
                );
                return;
            }
            this.updateDevice(d1);
            if (switches == null) {
                return;
            }
        }
        // The in-memory handler is removed before the checks, so it goes away even when the row is
        // missing or owned by another module; the row itself is deleted only when it belongs to
        // this module.
        case deleteDevice: {
            this.removeDevice(did);
            final AbstractDevice d1 =
                this.database.getDevice(sc, did);
            if (d1 == null) {
                log.warn(
                    decodeString(-16918, -9883) +
                    (ci ? decodeString(-16976, -21602) : "") +
                    decodeString(-16974, 32653) +
                    qc.getCommandType() +
                    decodeString(-16975, -6656) +
                    qc.getTimestamp() +
                    decodeString(-16913, -18358) +
                    did +
                    (sid != null ? decodeString(-16926, 16674) + sid : "") +
                    decodeString(-16911, 29670));
                return;
            }
            if (d1.getModule() == null
            || !d1.getModule().getModuleId().equals(this.moduleId)) {
                log.warn(
                    decodeString(-16918, -9883) +
                    (ci ? decodeString(-16976, -21602) : "") +
                    decodeString(-16974, 32653) +
                    qc.getCommandType() +
                    decodeString(-16975, -6656) +
                    qc.getTimestamp() +
                    decodeString(-16913, -18358) +
                    did +
                    (sid != null ? decodeString(-16926, 16674) + sid : "") +
                    decodeString(-16934, -21873)
                );
                return;
            }
            this.database.deleteDevice(sc, d1);
            if (switches == null) {
                return;
            }
        }
        // Command types with no case here are logged and ignored.
        default:
            log.warn(
                decodeString(-16959, -26466) +
                (ci ? decodeString(-16976, -21602) : "") +
                decodeString(-16972, -7061) +
                qc.getCommandType() +
                decodeString(-16975, -6656) +
                qc.getTimestamp());
        }
    }

    /**
     * Synchronized on the same monitor as the other devicesById methods, so the count matches a
     * consistent table.
     */
    public synchronized int getDeviceCount() {
        return this.devicesById.size();
    }

    /**
     * Example: with an override of 200 this returns 200 whatever updateBatchSize computed; with an
     * override of 0 it returns currentBatchSize.
     */
    public int getBatchSize() {
        if (this.batchSizeOverride > 0) {
            return this.batchSizeOverride;
        }
        return this.currentBatchSize;
    }

    /**
     * Touching an id with no handler is silently ignored.
     */
    public void touchDevice(String did, long ts) {
        final DeviceHandler d1 = this.findDeviceById(did);
        if (d1 != null) {
            d1.touch(ts);
        }
    }

    /** Returns true while this module stands in the store and is not among the modules gone silent. */
    private boolean hasActiveRemoteModule()
    throws DatabaseException, MpnDbException {
        // Requires immediateTakeover to be off; the assert fires only with assertions enabled.
        DebugSwitch[] switches = MpnEvent.getSwitches();
        assert !config.immediateTakeover;
        boolean hasOtherActives;
        Connection sc = null;
        try {
            sc = this.database.openSession();
            // A missing own module row gives false straight away, without listing modules.
            if (this.database.getModule(sc, this.moduleId) == null) {
                hasOtherActives = false;
            } else {
                // Cutoff is now minus config.moduleTimeout. Example: with a timeout of 60000 ms at
                // time T, modules are listed for T minus 60000. Finding this module's own id among
                // them gives false; not finding it gives true.
                final Date oldest = new Date(System.currentTimeMillis() -
                    config.moduleTimeout);
                final Iterator mi = this.database.getActiveModules(sc, oldest).iterator();
                hasOtherActives = true;
                do {
                    if (!mi.hasNext()) {
                        break;
                    }
                    if (((AbstractModule) mi.next()).getModuleId().equals(this.moduleId)) {
                        hasOtherActives = false;
                        break;
                    }
                } while (switches == null);
            }
        } catch (Throwable ex1) {
            try {
                this.database.release(sc);
            } catch (Throwable ex2) {
            }
            throw ex1;
        }
        try {
            this.database.release(sc);
        } catch (Throwable ex1) {
        }
        return hasOtherActives;
    }

    /**
     * Sets this module's lastActivity to the current time in one transaction. On a database
     * failure it rolls back, ignoring rollback errors, and rethrows.
     */
    private void registerModule()
    throws DatabaseException, MpnDbException {
        Transaction session = null;
        try {
            session = database.begin();

            final Date t = new Date();
            final AbstractModule m =
                database.getModule((Connection) session, this.moduleId);
            m.setLastActivity(t);
            database.updateModule(session, m);

            database.commit(session);
            log.info(decodeString(-16907, 12977));
        } catch (DatabaseException ex1) {
            try {
                database.rollback(session);
            } catch (Throwable ex2) {
            }
            throw ex1;
        }
    }

    /**
     * Two phases. First, one transaction collects up to adaptiveBatchSize devices from
     * findOrphanedDevices, excluding the ids in nrs, and resizes the batch. Then a second
     * transaction activates each collected device still owned by this module. Returns true when
     * nothing was found, and otherwise whether a device failed.
     */
    private boolean deliverToDevices(List<String> nrs)
    throws DatabaseException, MpnDbException,
            FeatureException {

        final List<String> dids = new LinkedList<String>();
        DebugSwitch[] switches = MpnEvent.getSwitches();
        boolean rp = false;
        Transaction session = null;
        try {

            final long b = System.nanoTime();
            session = this.database.begin();
            final AbstractModule m =
                this.database.getModule((Connection) session, this.moduleId);
            final List cs =
                this.database.findOrphanedDevices(
                    session,
                    m,
                    nrs,
                    this.adaptiveBatchSize);
            // Nothing found means no work: the read-only transaction is rolled back and true tells
            // the caller the pass is complete.
            if (cs.size() == 0) {
                this.database.rollback(session);
                return true;
            }
            for (AbstractDevice d : (List<AbstractDevice>) cs) {
                dids.add(d.getDeviceId());
                if (switches != null) {
                    break;
                }
            }
            this.database.commit(session);

            final long e = System.nanoTime();
            if (dids.size() > 0) {
                // Resizing: the new size equals RATE_TARGET times devices found, divided by
                // elapsed ms. Example: batch 100, 50 devices in 1000 ms: tbs = 1000/50*100/500 =
                // 4, so the size becomes 100/4 = 25. A zero elapsed time makes tbs 0, and the int
                // cast of the infinite quotient gives Integer.MAX_VALUE.
                final double lms = (e - b) / 1000000.0;
                final double tbs =
                    lms / dids.size() * this.adaptiveBatchSize / RATE_TARGET;
                final int tbsi = Math.max(1,
                    (int) (this.adaptiveBatchSize / tbs));
                if (tbsi != this.adaptiveBatchSize) {
                    log.info(
                        decodeString(-16900, -20597) +
                        dids.size() +
                        decodeString(-16921, 17876) +
                        (int) lms + decodeString(-16963, -32047) + tbsi);
                }
                this.adaptiveBatchSize = tbsi;
            }
        } catch (DatabaseException ex1) {
            try {
                this.database.rollback(session);
            } catch (Throwable ex2) {
            }
            throw ex1;
        }
        log.debug(
            decodeString(-16933, 29278) +
            dids.size() +
            decodeString(-16943, 754));
        Transaction session2 = null;
        try {
            // Activation runs in a second transaction, so the lookup above is already committed.
            // Each id is read again and skipped when the device vanished or moved to another
            // module in between.
            session2 = this.database.begin();
            while (!dids.isEmpty()) {
                final String did = dids.remove(0);
                AbstractDevice d = null;
                try {
                    d = this.database.getDevice(session2, did);
                    if ((d == null || d.getModule() == null
                      || !d.getModule().getModuleId().equals(this.moduleId)) && switches == null) {
                        continue;
                    }
                    // An unknown platform or an unsupported application both end in
                    // MpnServiceException and are handled by the catch below.
                    final boolean a = this.isAvailable(
                        d.getPlatformType(),
                        d.getApplicationId());
                    if (!a) {
                        throw new MpnServiceException(
                            decodeString(-16962, -6300),
                            ErrorCode.UNKNOWN_APPLICATION);
                    }
                    log.debug(
                        decodeString(-16973, 17348) +
                        d.getDeviceId());
                    // Only devices whose status is Active get their subscriptions loaded; others
                    // stay as they are.
                    switch (d.getStatus()) {
                    case Active:
                        this.activateDevice(d);
                        break;
                    default:
                        break;
                    }
                } catch (MpnServiceException ex1) {
                    log.warn(
                        decodeString(-16947, 5769) +
                        d.getDeviceId() +
                        decodeString(-16897, 28289) +
                        ex1.getReason());
                    // The id is appended to the caller's nrs list, so a later call that passes the
                    // same list excludes this device from findOrphanedDevices. The device is also
                    // detached in this transaction.
                    nrs.add(d.getDeviceId());
                    this.database.detachDevice(session2, d);
                } catch (DeviceFailedException ex1) {
                    // Releases the failed device and all the remaining ones.
                    do {
                        this.database.detachDevice(session2, d);
                        if (dids.isEmpty() && switches == null) {
                            break;
                        }
                        final String next = dids.remove(0);
                        d = this.database.getDevice(session2, next);
                    } while (switches == null);
                    // Errors from dropping the handler are discarded so that the detaches above
                    // still commit, and rp = true reports the failure to the caller.
                    try {
                        this.removeDevice(d.getDeviceId());
                    } catch (Throwable ex2) {
                    }
                    rp = true;
                }
                if (switches != null) {
                    break;
                }
            }
            // Activations and detaches commit together; a FeatureException or database failure
            // rolls back the whole second phase and is rethrown.
            this.database.commit(session2);
            return rp;
        } catch (FeatureException ex1) {
            try {
                this.database.rollback(session2);
            } catch (Throwable ex2) {
            }
            throw ex1;
        } catch (DatabaseException ex1) {
            try {
                this.database.rollback(session2);
            } catch (Throwable ex2) {
            }
            throw ex1;
        }
    }

    /**
     * Takes devices over from other modules in two phases like deliverToDevices. Returns true when
     * no other module is listed, false when nothing was taken, and otherwise whether a device
     * failed during activation.
     */
    private boolean processRecentDevices()
    throws DatabaseException, MpnDbException,
            FeatureException {

        DebugSwitch[] switches = MpnEvent.getSwitches();
        final List<String> dids = new LinkedList<String>();
        boolean rp = false;
        Transaction session = null;
        try {

            final long b = System.nanoTime();
            session = this.database.begin();
            final long now = System.currentTimeMillis();
            final long delta;
            // With immediateTakeover the cutoff is now itself; otherwise it lies
            // config.moduleTimeout milliseconds back.
            if (config.immediateTakeover) {
                delta = 0L;
            } else {
                delta = config.moduleTimeout;
            }
            final Date oldest = new Date(now - delta);
            final List ms =
                this.database.getActiveModules((Connection) session, oldest);
            // No modules, or only this one, means there is nobody to take devices from; the
            // transaction is rolled back and true is returned.
            if (ms.isEmpty() ||
                (ms.size() == 1 &&
                  ((AbstractModule) ms.get(0)).getModuleId()
                   .equals(this.moduleId))) {
                this.database.rollback(session);
                return true;
            }
            final AbstractModule m =
                this.database.getModule((Connection) session, this.moduleId);
            // A module stays at the head of the list while its takeOverDevices call returns
            // devices, and is dropped once a call returns none. Each call may return up to the
            // full limit, so dids can overshoot: with a limit of 100, calls giving 60 and then 100
            // collect 160.
            while (ms.size() > 0 &&
                    dids.size() < this.adaptiveCommandBatch) {
                final AbstractModule o = (AbstractModule) ms.get(0);
                // This module's own entry is skipped, so devices are only moved from other modules
                // to this one.
                if (o.getModuleId().equals(this.moduleId)) {
                    ms.remove(0);
                    if (switches == null) {
                        continue;
                    }
                }
                final List cs =
                    this.database.takeOverDevices(
                        session,
                        o,
                        m,
                        this.adaptiveCommandBatch);
                if (cs.size() > 0) {
                    for (AbstractDevice d : (List<AbstractDevice>) cs) {
                        dids.add(d.getDeviceId());
                        if (switches != null) {
                            break;
                        }
                    }
                    if (switches != null) {
                        ms.remove(0);
                    }
                } else {
                    ms.remove(0);
                }
                if (switches != null) {
                    break;
                }
            }
            this.database.commit(session);

            final long e = System.nanoTime();
            if (dids.size() > 0) {

                // Same resizing rule as deliverToDevices, with BATCH_SIZE_RATIO as the target.
                // Example: 80 devices in 400 ms with a limit of 100 give tbs = 400/80*100/500 = 1,
                // so the limit stays 100.
                final double lms = (e - b) / 1000000.0;
                final double tbs =
                    lms / dids.size() * this.adaptiveCommandBatch / BATCH_SIZE_RATIO;
                final int tbsi = Math.max(1,
                    (int) (this.adaptiveCommandBatch / tbs));
                if (tbsi != this.adaptiveCommandBatch) {
                    log.info(
                        decodeString(-16946, -11329) +
                        dids.size() +
                        decodeString(-16940, 2535) +
                        (int) lms +
                        decodeString(-16965, -31901) +
                        tbsi);
                }
                this.adaptiveCommandBatch = tbsi;
            }
        } catch (DatabaseException ex1) {
            try {
                this.database.rollback(session);
            } catch (Throwable ex2) {
            }
            throw ex1;
        }
        // When nothing was collected no second transaction is opened; rp is still false here.
        if (dids.size() == 0) {
            return rp;
        }
        log.debug(
            decodeString(-16909, -26771) +
            dids.size() +
            decodeString(-16953, -8122));
        Transaction session2 = null;
        try {
            // The second phase matches deliverToDevices, except that failing devices are not
            // recorded in any exclusion list; they are only detached.
            session2 = this.database.begin();
            while (!dids.isEmpty()) {
                final String did = dids.remove(0);
                AbstractDevice d = null;
                try {
                    d = this.database.getDevice(session2, did);
                    if ((d == null || d.getModule() == null
                      || !d.getModule().getModuleId()
                       .equals(this.moduleId)) && switches == null) {
                        continue;
                    }
                    final boolean a = this.isAvailable(
                        d.getPlatformType(),
                        d.getApplicationId());
                    if (!a) {
                        throw new MpnServiceException(
                            decodeString(-16948, 1732),
                            ErrorCode.UNKNOWN_APPLICATION);
                    }
                    switch (d.getStatus()) {
                    case Active:
                        log.debug(
                            decodeString(-16967, 9568) +
                            d.getDeviceId());
                        this.activateDevice(d);
                        break;
                    default:
                        break;
                    }
                } catch (MpnServiceException ex1) {
                    log.warn(
                        decodeString(-16956, 23860) +
                        d.getDeviceId() +
                        decodeString(-16917, 15506) +
                        ex1.getReason());
                    this.database.detachDevice(session2, d);
                } catch (DeviceFailedException ex1) {
                    // Releases the failed device and all the remaining ones.
                    do {
                        this.database.detachDevice(session2, d);
                        if (dids.isEmpty() && switches == null) {
                            break;
                        }
                        final String next = dids.remove(0);
                        d = this.database.getDevice(session2, next);
                    } while (switches == null);
                    try {
                        this.removeDevice(d.getDeviceId());
                    } catch (Throwable ex2) {
                    }
                    rp = true;
                }
                if (switches != null) {
                    break;
                }
            }
            this.database.commit(session2);
            return rp;
        } catch (FeatureException ex1) {
            try {
                this.database.rollback(session2);
            } catch (Throwable ex2) {
            }
            throw ex1;
        } catch (DatabaseException ex1) {
            try {
                this.database.rollback(session2);
            } catch (Throwable ex2) {
            }
            throw ex1;
        }
    }

    /**
     * One transaction deletes up to PAGE_SIZE devices from findInactiveDevices and up to PAGE_SIZE
     * from findStaleDevices, both with a cutoff of now minus config.deviceTimeout, then commits. A
     * database failure rolls everything back and is rethrown.
     */
    private void cleanupStaleRecords()
    throws DatabaseException, MpnDbException {
        DebugSwitch[] switches = MpnEvent.getSwitches();
        Transaction session = null;
        try {
            session = this.database.begin();

            final AbstractModule o =
                this.database.getModule((Connection) session, this.moduleId);
            final Date oldest = new Date(
                System.currentTimeMillis() - config.deviceTimeout);

            final List ds =
                this.database.findInactiveDevices(session, o, oldest, PAGE_SIZE);
            for (AbstractDevice d : (List<AbstractDevice>) ds) {
                // The timeout is logged in whole minutes by integer division: 90000 ms gives
                // 90000/60/1000 = 1.
                log.info(
                    decodeString(-16903, 27940) +
                    d.getDeviceId() +
                    decodeString(-16899, -19391) + config
                        .deviceTimeout /
                    60L / 1000L +
                    decodeString(-16941, 10252));
                this.database.deleteDevice(session, d);
                if (switches != null) {
                    break;
                }
            }
            final List cs =
                this.database.findStaleDevices(
                    session,
                    o,
                    oldest,
                    PAGE_SIZE);
            for (AbstractDevice d : (List<AbstractDevice>) cs) {
                log.info(
                    decodeString(-16969, 27479) +
                    d.getDeviceId() +
                    decodeString(-16950, 6807) + config
                        .deviceTimeout /
                    60L / 1000L +
                    decodeString(-16902, 11943));
                this.database.deleteDevice(session, d);
                if (switches != null) {
                    break;
                }
            }
            this.database.commit(session);
            log.debug(
                decodeString(-16914, 5824) +
                ds.size() +
                decodeString(-16935, -13981) +
                cs.size() +
                decodeString(-16910, -32670));
        } catch (DatabaseException ex1) {
            try {
                this.database.rollback(session);
            } catch (Throwable ex2) {
            }
            throw ex1;
        }
    }

    /**
     * Loops until getNextCommand returns null, one transaction per command. A FeatureException or
     * database failure rolls back that command's transaction and ends the loop by rethrowing.
     */
    private void processCommandQueue()
    throws DatabaseException, MpnDbException,
            FeatureException {

        DebugSwitch[] switches = MpnEvent.getSwitches();
        while (true) {
            String cid = null;
            Transaction session = null;
            try {
                session = this.database.begin();
                final AbstractModule self =
                    this.database.getModule((Connection) session, this.moduleId);

                final AbstractCommand c =
                    this.database.getNextCommand((Connection) session, self);
                // An empty queue ends the call; the transaction used for the lookup is rolled back
                // because nothing changed.
                if (c == null) {
                    this.database.rollback(session);
                    return;
                }
                cid = c.getCommandId();
                this.processCommand(session, c);
                this.database.commit(session);
            } catch (FeatureException ex1) {
                try {
                    this.database.rollback(session);
                } catch (Throwable ex2) {
                }
                throw ex1;
            } catch (DatabaseException ex1) {
                try {
                    this.database.rollback(session);
                } catch (Throwable ex2) {
                }
                throw ex1;
            } finally {
                // The command is removed from the queue even when its processing failed.
                if (cid != null) {
                    try {
                        final Transaction cleanup = this.database.begin();
                        final AbstractCommand cq =
                            this.database.getCommand((Connection) cleanup, cid);
                        if (cq != null) {
                            this.database.delete(cleanup, cq);
                            this.database.commit(cleanup);
                        }
                        if (cq == null || switches != null) {
                            this.database.rollback(cleanup);
                        }
                    } catch (DatabaseException ex1) {
                    }
                }
            }
        }
    }

    /**
     * Creates the device's handler on first use, then hands the subscription to it; device and
     * subscription failures pass to the caller.
     */
    private void addSubscription(AbstractSubscription s)
    throws FeatureException, DeviceFailedException,
            SubscriptionFailedException {
        this.findOrCreateDevice(s.getDevice()).addSubscription(s);
    }

    /**
     * Does nothing when the device has no handler; when the handler's removeSubscription returns
     * true, the handler is taken out of the table and disposed.
     */
    private void removeSubscription(String did, String sid)
    throws FeatureException, SubscriptionFailedException {
        final DeviceHandler dr = this.findDeviceById(did);
        if (dr == null) {
            return;
        }
        final boolean z = dr.removeSubscription(sid);
        if (z) {
            this.disposeDevice(dr);
        }
    }

    /**
     * A device without a handler is treated as a new subscription and goes through
     * addSubscription.
     */
    private void updateSubscription(AbstractSubscription s)
    throws FeatureException, DeviceFailedException,
            SubscriptionFailedException {
        DebugSwitch[] switches = MpnEvent.getSwitches();
        final DeviceHandler dr = this.findDeviceOf(s.getDevice());
        if (dr == null) {
            this.addSubscription(s);
            if (switches == null) {
                return;
            }
        }
        dr.updateSubscription(s);
    }

    /**
     * Loads the device's Active subscriptions one by one. A subscription failure is logged and the
     * next one is tried, while a DeviceFailedException stops the loop and goes to the caller.
     */
    private void activateDevice(AbstractDevice d)
    throws FeatureException, DeviceFailedException {
        DebugSwitch[] switches = MpnEvent.getSwitches();
        final Iterator si = d.getSubscriptions().iterator();
        while (si.hasNext()) {
            final AbstractSubscription s = (AbstractSubscription) si.next();
            switch (s.getStatus()) {
            case Active:
                try {
                    this.addSubscription(s);
                } catch (SubscriptionFailedException ex1) {
                    log.infoWithCause(
                        decodeString(-16924, -11353) +
                        s.getSubscriptionId() +
                        decodeString(-16970, -8500) +
                        ex1.getMessage(), ex1);
                }
                break;
            default:
                break;
            }
            if (switches != null) {
                break;
            }
        }
    }

    /**
     * An id without a handler is ignored, so repeated removals are harmless.
     */
    private void removeDevice(String did) {
        final DeviceHandler dr = this.findDeviceById(did);
        if (dr == null) {
            return;
        }
        this.disposeDevice(dr);
    }

    /**
     * A device with no subscriptions is left alone, and an existing handler is not touched.
     * Without a handler the device is activated from scratch. Otherwise the handler gets the
     * device data and every Active subscription, while inactive ones are skipped rather than
     * removed.
     */
    private void reloadDevice(AbstractDevice d)
    throws FeatureException, DeviceFailedException {
        DebugSwitch[] switches = MpnEvent.getSwitches();
        if (d.getSubscriptions().isEmpty()) {
            return;
        }
        final DeviceHandler dr = this.findDeviceOf(d);
        if (dr == null) {
            this.activateDevice(d);
            if (switches == null) {
                return;
            }
        }
        dr.updateDevice(d);
        for (AbstractSubscription s : d.getSubscriptions()) {
            switch (s.getStatus()) {
            case Active:
                try {
                    dr.updateSubscription(s);
                } catch (SubscriptionFailedException ex1) {
                    log.infoWithCause(
                        decodeString(-16937, -225) +
                        s.getSubscriptionId() +
                        decodeString(-16952, -13248) +
                        ex1.getMessage(), ex1);
                }
                break;
            default:
                break;
            }
            if (switches != null) {
                break;
            }
        }
    }

    /**
     * Unlike reloadDevice, a missing handler is not created here; it is only logged.
     */
    private void updateDevice(AbstractDevice d) {
        final DeviceHandler dr = this.findDeviceOf(d);
        if (dr == null) {
            log.warn(decodeString(-16966, -30948) + d.getDeviceId());
            return;
        }
        dr.updateDevice(d);
    }

    private synchronized DeviceHandler findDeviceOf(AbstractDevice d) {
        return this.findDeviceById(d.getDeviceId());
    }

    /**
     * Synchronized on this, the monitor that guards every change to devicesById in this class.
     */
    private synchronized DeviceHandler findDeviceById(String did) {
        return this.devicesById.get(did);
    }

    /**
     * Lookup and insert happen under one lock, so two threads cannot create two handlers for the
     * same device id. A platform type with no handler passes null into the DeviceHandler.
     */
    private synchronized DeviceHandler findOrCreateDevice(AbstractDevice d)
    throws FeatureException, DeviceFailedException {
        final PlatformType platformType = d.getPlatformType();
        final String deviceId = d.getDeviceId();
        DeviceHandler dr = this.devicesById.get(deviceId);
        if (dr == null) {
            final PlatformHandler ph = this.platformHandlers.get(platformType);
            dr = new DeviceHandler(this, d, ph);
            this.devicesById.put(deviceId, dr);
        }
        return dr;
    }

    /**
     * The table entry is removed under the lock, but dispose runs outside it so slow disposal does
     * not block other lookups.
     */
    private void disposeDevice(DeviceHandler dr) {
        synchronized (this) {
            this.devicesById.remove(dr.getInfo().deviceId);
        }
        dr.dispose();
    }

    /**
     * Copies the handlers and clears the table under the lock, then disposes them outside it. The
     * HashSet disposes a handler once even if it was stored under two ids.
     */
    private void clearDevices() {
        DebugSwitch[] switches = MpnEvent.getSwitches();
        final Set<DeviceHandler> s = new HashSet<DeviceHandler>();
        synchronized (this) {
            for (String d : this.devicesById.keySet()) {
                s.add(this.devicesById.get(d));
                if (switches != null) {
                    break;
                }
            }
            this.devicesById.clear();
        }
        for (DeviceHandler dr : s) {
            dr.dispose();
            if (switches != null) {
                break;
            }
        }
    }

    /**
     * Package-level bridges from here on let same-package code read fields and run private steps
     * of a given instance.
     */
    static int getRequestedBatchSize(MpnRegistry x) {
        return x.requestedBatchSize;
    }

    static Logger getLog() {
        return log;
    }

    static MpnDatabase getDatabase(MpnRegistry x) {
        return x.database;
    }

    /**
     * Returns the live map, not a copy; the methods of this class change it only while holding the
     * instance's monitor.
     */
    static Map getDevices(MpnRegistry x) {
        return x.devicesById;
    }

    static void removeDevice(MpnRegistry x, String did) {
        x.removeDevice(did);
    }

    static boolean hasActiveRemoteModule(MpnRegistry x)
    throws DatabaseException, MpnDbException {
        return x.hasActiveRemoteModule();
    }

    static MpnRegistry currentInstance() {
        return instance;
    }

    /**
     * Replaces the static instance without the lock used by init, and returns the same object.
     */
    static MpnRegistry setInstance(MpnRegistry x) {
        instance = x;
        return x;
    }

    /**
     * Delegates to the private constructor with the same three values; the task argument is not
     * read here.
     */
    MpnRegistry(
            boolean loaded,
            PlatformSettings source,
            int bvalue,
            StartupTask startupTask)
    throws MpnInitException, DatabaseException, MpnDbException {
        this(loaded, source, bvalue);
    }

    static void registerModule(MpnRegistry x)
    throws DatabaseException, MpnDbException {
        x.registerModule();
    }

    static void processCommandQueue(MpnRegistry x)
    throws DatabaseException, MpnDbException,
            FeatureException {
        x.processCommandQueue();
    }

    static AtomicBoolean getCleanupRunning(MpnRegistry x) {
        return x.cleanupRunning;
    }

    static int setAdaptiveBatchSize(MpnRegistry x, int v) {
        x.adaptiveBatchSize = v;
        return v;
    }

    static boolean deliverToDevices(MpnRegistry x, List n)
    throws DatabaseException, MpnDbException,
            FeatureException {
        return x.deliverToDevices(n);
    }

    static ThreadPool getTakeoverStore(MpnRegistry x) {
        return x.takeoverStore;
    }

    static AtomicBoolean getSyncRunning(MpnRegistry x) {
        return x.syncRunning;
    }

    static int setAdaptiveCommandBatch(MpnRegistry x, int v) {
        x.adaptiveCommandBatch = v;
        return v;
    }

    static boolean processRecentDevices(MpnRegistry x)
    throws DatabaseException, MpnDbException,
            FeatureException {
        return x.processRecentDevices();
    }

    static void cleanupStaleRecords(MpnRegistry x)
    throws DatabaseException, MpnDbException {
        x.cleanupStaleRecords();
    }

    /**
     * Maps code1 to a table index and returns the cached entry when present. On first use it
     * decodes that entry with two 8-bit keys derived from code2, caches it, and interns the
     * result. An empty slot yields an empty string that is not cached, so it is looked up again
     * next time.
     */
    private static String decodeString(int code1, int code2) {
        int c1;
        // The index is the low 16 bits of code1 XORed with a fixed mask; it must land within the
        // 81 table slots or the array access throws.
        int idx = (code1 ^ 0xffffbdf4) & 0xffff;
        if (decodedStrings[idx] == null) {
            if (encodedStrings[idx] == null) return "";
            final char[] clearText = encodedStrings[idx].toCharArray();
            // The low byte of the stored string's first char selects c1 from a 256-entry
            // substitution table.
            switch (clearText[0] & 0xff) {
                case 0  : c1 = 48; break;
                case 1  : c1 = 113; break;
                case 2  : c1 = 149; break;
                case 3  : c1 = 61; break;
                case 4  : c1 = 14; break;
                case 5  : c1 = 21; break;
                case 6  : c1 = 4; break;
                case 7  : c1 = 203; break;
                case 8  : c1 = 206; break;
                case 9  : c1 = 63; break;
                case 10 : c1 = 85; break;
                case 11 : c1 = 124; break;
                case 12 : c1 = 111; break;
                case 13 : c1 = 176; break;
                case 14 : c1 = 250; break;
                case 15 : c1 = 211; break;
                case 16 : c1 = 222; break;
                case 17 : c1 = 108; break;
                case 18 : c1 = 37; break;
                case 19 : c1 = 223; break;
                case 20 : c1 = 95; break;
                case 21 : c1 = 88; break;
                case 22 : c1 = 155; break;
                case 23 : c1 = 154; break;
                case 24 : c1 = 125; break;
                case 25 : c1 = 135; break;
                case 26 : c1 = 218; break;
                case 27 : c1 = 166; break;
                case 28 : c1 = 119; break;
                case 29 : c1 = 159; break;
                case 30 : c1 = 182; break;
                case 31 : c1 = 134; break;
                case 32 : c1 = 241; break;
                case 33 : c1 = 186; break;
                case 34 : c1 = 183; break;
                case 35 : c1 = 151; break;
                case 36 : c1 = 219; break;
                case 37 : c1 = 248; break;
                case 38 : c1 = 175; break;
                case 39 : c1 = 31; break;
                case 40 : c1 = 64; break;
                case 41 : c1 = 49; break;
                case 42 : c1 = 42; break;
                case 43 : c1 = 156; break;
                case 44 : c1 = 251; break;
                case 45 : c1 = 96; break;
                case 46 : c1 = 198; break;
                case 47 : c1 = 24; break;
                case 48 : c1 = 90; break;
                case 49 : c1 = 247; break;
                case 50 : c1 = 44; break;
                case 51 : c1 = 254; break;
                case 52 : c1 = 190; break;
                case 53 : c1 = 141; break;
                case 54 : c1 = 34; break;
                case 55 : c1 = 255; break;
                case 56 : c1 = 181; break;
                case 57 : c1 = 84; break;
                case 58 : c1 = 221; break;
                case 59 : c1 = 144; break;
                case 60 : c1 = 17; break;
                case 61 : c1 = 122; break;
                case 62 : c1 = 9; break;
                case 63 : c1 = 109; break;
                case 64 : c1 = 146; break;
                case 65 : c1 = 91; break;
                case 66 : c1 = 75; break;
                case 67 : c1 = 210; break;
                case 68 : c1 = 168; break;
                case 69 : c1 = 28; break;
                case 70 : c1 = 41; break;
                case 71 : c1 = 97; break;
                case 72 : c1 = 98; break;
                case 73 : c1 = 200; break;
                case 74 : c1 = 39; break;
                case 75 : c1 = 72; break;
                case 76 : c1 = 231; break;
                case 77 : c1 = 78; break;
                case 78 : c1 = 123; break;
                case 79 : c1 = 172; break;
                case 80 : c1 = 50; break;
                case 81 : c1 = 43; break;
                case 82 : c1 = 45; break;
                case 83 : c1 = 239; break;
                case 84 : c1 = 228; break;
                case 85 : c1 = 66; break;
                case 86 : c1 = 143; break;
                case 87 : c1 = 26; break;
                case 88 : c1 = 204; break;
                case 89 : c1 = 129; break;
                case 90 : c1 = 3; break;
                case 91 : c1 = 133; break;
                case 92 : c1 = 148; break;
                case 93 : c1 = 6; break;
                case 94 : c1 = 202; break;
                case 95 : c1 = 80; break;
                case 96 : c1 = 51; break;
                case 97 : c1 = 62; break;
                case 98 : c1 = 104; break;
                case 99 : c1 = 237; break;
                case 100: c1 = 110; break;
                case 101: c1 = 188; break;
                case 102: c1 = 120; break;
                case 103: c1 = 240; break;
                case 104: c1 = 27; break;
                case 105: c1 = 147; break;
                case 106: c1 = 132; break;
                case 107: c1 = 33; break;
                case 108: c1 = 139; break;
                case 109: c1 = 52; break;
                case 110: c1 = 249; break;
                case 111: c1 = 18; break;
                case 112: c1 = 8; break;
                case 113: c1 = 236; break;
                case 114: c1 = 187; break;
                case 115: c1 = 77; break;
                case 116: c1 = 116; break;
                case 117: c1 = 180; break;
                case 118: c1 = 217; break;
                case 119: c1 = 38; break;
                case 120: c1 = 30; break;
                case 121: c1 = 191; break;
                case 122: c1 = 216; break;
                case 123: c1 = 244; break;
                case 124: c1 = 137; break;
                case 125: c1 = 189; break;
                case 126: c1 = 86; break;
                case 127: c1 = 106; break;
                case 128: c1 = 192; break;
                case 129: c1 = 107; break;
                case 130: c1 = 220; break;
                case 131: c1 = 140; break;
                case 132: c1 = 167; break;
                case 133: c1 = 242; break;
                case 134: c1 = 161; break;
                case 135: c1 = 194; break;
                case 136: c1 = 196; break;
                case 137: c1 = 238; break;
                case 138: c1 = 209; break;
                case 139: c1 = 224; break;
                case 140: c1 = 158; break;
                case 141: c1 = 12; break;
                case 142: c1 = 55; break;
                case 143: c1 = 19; break;
                case 144: c1 = 150; break;
                case 145: c1 = 199; break;
                case 146: c1 = 245; break;
                case 147: c1 = 23; break;
                case 148: c1 = 253; break;
                case 149: c1 = 89; break;
                case 150: c1 = 25; break;
                case 151: c1 = 36; break;
                case 152: c1 = 7; break;
                case 153: c1 = 56; break;
                case 154: c1 = 70; break;
                case 155: c1 = 225; break;
                case 156: c1 = 213; break;
                case 157: c1 = 165; break;
                case 158: c1 = 2; break;
                case 159: c1 = 185; break;
                case 160: c1 = 177; break;
                case 161: c1 = 138; break;
                case 162: c1 = 60; break;
                case 163: c1 = 15; break;
                case 164: c1 = 184; break;
                case 165: c1 = 126; break;
                case 166: c1 = 105; break;
                case 167: c1 = 32; break;
                case 168: c1 = 179; break;
                case 169: c1 = 142; break;
                case 170: c1 = 193; break;
                case 171: c1 = 53; break;
                case 172: c1 = 0; break;
                case 173: c1 = 115; break;
                case 174: c1 = 121; break;
                case 175: c1 = 10; break;
                case 176: c1 = 87; break;
                case 177: c1 = 131; break;
                case 178: c1 = 83; break;
                case 179: c1 = 22; break;
                case 180: c1 = 117; break;
                case 181: c1 = 160; break;
                case 182: c1 = 5; break;
                case 183: c1 = 29; break;
                case 184: c1 = 16; break;
                case 185: c1 = 227; break;
                case 186: c1 = 69; break;
                case 187: c1 = 82; break;
                case 188: c1 = 102; break;
                case 189: c1 = 57; break;
                case 190: c1 = 232; break;
                case 191: c1 = 74; break;
                case 192: c1 = 174; break;
                case 193: c1 = 246; break;
                case 194: c1 = 65; break;
                case 195: c1 = 99; break;
                case 196: c1 = 233; break;
                case 197: c1 = 197; break;
                case 198: c1 = 40; break;
                case 199: c1 = 59; break;
                case 200: c1 = 152; break;
                case 201: c1 = 92; break;
                case 202: c1 = 212; break;
                case 203: c1 = 67; break;
                case 204: c1 = 128; break;
                case 205: c1 = 229; break;
                case 206: c1 = 163; break;
                case 207: c1 = 153; break;
                case 208: c1 = 226; break;
                case 209: c1 = 234; break;
                case 210: c1 = 205; break;
                case 211: c1 = 73; break;
                case 212: c1 = 11; break;
                case 213: c1 = 46; break;
                case 214: c1 = 169; break;
                case 215: c1 = 162; break;
                case 216: c1 = 173; break;
                case 217: c1 = 103; break;
                case 218: c1 = 35; break;
                case 219: c1 = 81; break;
                case 220: c1 = 94; break;
                case 221: c1 = 215; break;
                case 222: c1 = 118; break;
                case 223: c1 = 171; break;
                case 224: c1 = 93; break;
                case 225: c1 = 170; break;
                case 226: c1 = 235; break;
                case 227: c1 = 201; break;
                case 228: c1 = 207; break;
                case 229: c1 = 1; break;
                case 230: c1 = 195; break;
                case 231: c1 = 101; break;
                case 232: c1 = 243; break;
                case 233: c1 = 214; break;
                case 234: c1 = 68; break;
                case 235: c1 = 130; break;
                case 236: c1 = 230; break;
                case 237: c1 = 54; break;
                case 238: c1 = 145; break;
                case 239: c1 = 252; break;
                case 240: c1 = 136; break;
                case 241: c1 = 112; break;
                case 242: c1 = 127; break;
                case 243: c1 = 100; break;
                case 244: c1 = 178; break;
                case 245: c1 = 58; break;
                case 246: c1 = 157; break;
                case 247: c1 = 164; break;
                case 248: c1 = 76; break;
                case 249: c1 = 13; break;
                case 250: c1 = 208; break;
                case 251: c1 = 79; break;
                case 252: c1 = 47; break;
                case 253: c1 = 71; break;
                case 254: c1 = 114; break;
                default : c1 = 20; break;
            }
            // k1 is the low byte of code2 minus c1, wrapped into 0..255. Example: a low byte of 16
            // and c1 of 48 give 16 - 48 + 256 = 224.
            int k1 = (code2 & 0xff) - c1;
            if (k1 < 0) {
                k1 += 0x100;
            }
            // k2 is the second byte of code2 minus c1, wrapped into 0..255 the same way.
            int k2 = ((code2 & 0xffff) >>> 8) - c1;
            if (k2 < 0) {
                k2 += 0x100;
            }
            // Even positions use k1 and odd positions use k2. After each char, its key is rotated
            // right by three bits within a byte and XORed with the char just decoded, so a char's
            // key depends on all earlier chars at positions of the same parity.
            for (int clearPos = 0; clearPos < clearText.length; clearPos++) {
                if (clearPos % 2 == 0) {
                    clearText[clearPos] = (char) (clearText[clearPos] ^ k1);
                    k1 = ((k1 >>> 3 | k1 << 5) ^ clearText[clearPos]) & 0xff;
                } else {
                    clearText[clearPos] = (char) (clearText[clearPos] ^ k2);
                    k2 = ((k2 >>> 3 | k2 << 5) ^ clearText[clearPos]) & 0xff;
                }
            }
            // The cache is written without a lock; two threads decoding the same slot compute the
            // same text, and intern makes both results the same String object.
            decodedStrings[idx] = new String(clearText).intern();
        }
        return decodedStrings[idx];
    }
}
