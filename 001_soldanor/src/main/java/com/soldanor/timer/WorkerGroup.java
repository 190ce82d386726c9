/*
 * Provides the abstract base for threaded worker contexts, plus a factory that picks the concrete
 * worker type. The constructor builds a thread group, resolves the throttling session (inherited
 * from the creating worker, newly created, or none), and creates one executor shared by the
 * primary and optional secondary connectors. It also picks a handle monitor. Callers must run
 * startConnections after construction to start the connectors. Sessions created by descendant
 * groups are registered up the parent chain, so acquirePermits can wait on a group's own session
 * and on every descendant one.
 */
package com.soldanor.timer;

import com.soldanor.init.ConfigReader;
import com.soldanor.init.DebugSwitch;
import com.soldanor.init.Logger;
import com.soldanor.n.LicenseInfo;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Semaphore;

public abstract class WorkerGroup extends BaseContext {

    /**
     * These four flags are set once in the static initializer and decide which subclass newWorker
     * builds, separately for secure and plain contexts.
     */
    private static final boolean plainBsEnabled;
    private static final boolean plainBtEnabled;
    private static final boolean secureBsEnabled;
    private static final boolean secureBtEnabled;
    
    protected static final Logger configFactory;
    
    protected final ThreadGroup threadGroup;
    
    protected final Connector connector;
    protected final Connector secondaryConnector;
    protected final HandlePool monitor;
    
    protected final TimingFactory registry = TimingFactory.getInstance();
    
    private final ClassLoader contextClassLoader;
    
    private Owner owner;
    
    private Object attachment;
    
    /**
     * This is null, the creating worker's gate when no id is given, or a new gate of this group's
     * own; see createSession.
     */
    protected final ThrottleGate session;

    /**
     * This holds gates created by descendant groups, added by registerSession and never removed in
     * this class.
     */
    private final ConcurrentLinkedQueue<ThrottleGate> pendingSessions
            = new ConcurrentLinkedQueue<>();

    /**
     * This is set before the gate is queued, so acquirePermits can skip the queue cheaply while
     * nothing has been registered.
     */
    private volatile boolean hasPending = false;
    
    protected WorkerGroup(BaseContext context, Long session) {
        super(context.name, context.config, context.secure,
                context.parent);
        this.threadGroup = new ThreadGroup(context.name);
        // The session is resolved before the monitor is chosen below, because a plain context with
        // a session gets a BoundMonitor.
        this.session = createSession(session, context.parent);
        // This captures the loader of the constructing thread, which getClassLoader later hands
        // out.
        contextClassLoader = Thread.currentThread().getContextClassLoader();
        
        // Both connectors share this single executor.
        PoolStatistics executor = newExecutor();
        this.connector = TimingFactory.newPrimaryConnector(executor);
        // A secure context gets a secondary connector only when SSL is supported, and never a
        // monitor. A plain context always gets both.
        if (context.secure) {
            if (context.supports(ProtocolFeature.SSL)) {
                this.secondaryConnector = TimingFactory.newSecondaryConnector(executor);
            } else {
                this.secondaryConnector = null;
            }
            this.monitor = null;
        } else {
            this.secondaryConnector = TimingFactory.newSecondaryConnector(executor);
            if (this.session != null) {
                this.monitor = new BoundMonitor(this);
            } else {
                this.monitor = new HandlePool();
            }
        }
        
        // checkHandles runs only while the debug switch is on.
        if (DebugSwitch.isEnabled()) {
            checkHandles(new int[4]);
        }
    }
    
    protected void startConnections() {
        // The license check receives its own fresh executor and runs before either connector is
        // started.
        LicenseInfo.check(newExecutor());

        connector.start(name);
        if (secondaryConnector != null) {
            secondaryConnector.start(name);
        }
    }

    @Override
	public boolean isThreaded() {
        return true;
    }

    @Override
	public WorkerGroup asWorker() {
        return this;
    }

    /**
     * A null id inherits the creator worker's gate, or null if the creator is absent or not a
     * worker. An id of 0 or more creates a new gate and registers it with the creator and, through
     * registerSession, with every worker ancestor. A negative id yields no session.
     */
    private ThrottleGate createSession(Long session,
            BaseContext creator) {
        if (session == null) {
            if (creator == null) {
                return null;
            } else if (creator.asWorker() == null) {
                return null;
            }
            return creator.asWorker().session;
        } else if (session >= 0) {
            ThrottleGate instance = new ThrottleGate(this, session, null);
            if (creator != null && creator.asWorker() != null) {
                creator.asWorker().registerSession(instance);
            }
            return instance;
        }
        return null;
    }
    
    public boolean hasSession() {
        return session != null;
    }
    
    /**
     * Hands the given semaphore to this group's own session and to every
     * registered session, then waits for one permit from each of them that
     * accepted it.
     */
    public void acquirePermits(Semaphore requested) {
        assert requested.availablePermits() == 0;
        
        int permits = 0;
        // An inherited gate belongs to another group, so it is skipped here and only a gate owned
        // by this group is counted.
        if (session != null && ThrottleGate.getGroup(session) == this) {
            if (ThrottleGate.register(session, requested)) {
                permits++;
            }
        }
        if (hasPending) {
            for (ThrottleGate pSession : pendingSessions) {
                if (ThrottleGate.register(pSession, requested)) {
                    permits++;
                }
            }
        }
        
        // For example, if the own gate and 2 of 3 pending gates accept the semaphore, the method
        // waits for 3 permits. On interrupt, the permits released so far are drained and the
        // method returns without waiting for the rest.
        if (permits > 0) {
            try {
                requested.acquire(permits);
            } catch (InterruptedException ex) {
                requested.drainPermits();
            }
        }
        assert requested.availablePermits() == 0;
    }
    
    /**
     * This recurses through parent, so each worker ancestor queues the same gate and sets its own
     * hasPending.
     */
    private void registerSession(ThrottleGate session) {
        this.hasPending = true;
        this.pendingSessions.add(session);
        if (parent != null && parent.asWorker() != null) {
            parent.asWorker().registerSession(session);
        }
    }
    
    public abstract PoolStatistics newExecutor();
    
    public abstract int getMinThreads();
    
    public abstract int getThreadLimit();
    
    /**
     * A thread limit of 8 gives 8. A limit of 1 with a minimum of 4 gives 2. A limit of 1 with a
     * minimum of 1 gives 1.
     */
    public int getParallelism() {
        int ut = getThreadLimit();
        if (ut > 1) {
            return ut;
        } else {
            return getMinThreads() > 1 ? 2 : 1;
        }
    }

    public Owner getOwner() {
        return owner;
    }
    
    public void setOwner(Owner owner) {
        this.owner = owner;
    }
    
    public Object getAttachment() {
        return attachment;
    }
    
    public void setAttachment(Object attachment) {
        this.attachment = attachment;
    }
    
    public abstract void submit(Message msg);
    
    public abstract void shutdown();
    
    public abstract boolean isRunning();

    public static WorkerGroup newWorker(BaseContext context, int minThreads,
            int maxThreads, Long session, Logger configProvider) {
        int min;
        // A non-positive minimum, or a maximum not above it, collapses the minimum to the maximum.
        // For example, (2, 8) gives 2, while (0, 8) and (10, 8) both give 8.
        if (minThreads <= 0 || maxThreads <= minThreads) {
            min = maxThreads;
        } else {
            min = minThreads;
        }
        // The keep-alive value is passed only to TimedWorker.
        long keepAlive = 10000;
        // The first matching flag wins: StreamWorker, then TimedWorker, with PollWorker as the
        // fallback.
        if (context.secure) {
            if (secureBtEnabled) {
                return new StreamWorker(context, min, maxThreads, session, configProvider);
            }
            if (secureBsEnabled) {
                return new TimedWorker(context, min, maxThreads, session, keepAlive, configProvider);
            }
            return new PollWorker(context, min, maxThreads, session, configProvider);
        }
        if (plainBtEnabled) {
            return new StreamWorker(context, min, maxThreads, session, configProvider);
        }
        if (plainBsEnabled) {
            return new TimedWorker(context, min, maxThreads, session, keepAlive, configProvider);
        }
        return new PollWorker(context, min, maxThreads, session, configProvider);
    }
    
    public static WorkerGroup currentWorker() {
        // This returns the group only on WorkerThread instances, so any other thread gets null.
        if (Thread.currentThread() instanceof WorkerThread) {
            return ((WorkerThread) Thread.currentThread()).getGroup();
        } else {
            return null;
        }
    }

    static ClassLoader getClassLoader(WorkerGroup instance) {
        return instance.contextClassLoader;
    }
    
    static {
        // Decodes the strings used below from two packed blocks.
        String[] names = new String[5];
        // Every slot starts as an empty string, so any slot the loop below leaves unfilled is
        // still non-null when used as a configuration key.
        java.util.Arrays.fill(names, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u001e';
        int pos = -1;
        int seed = 57;
        boolean lastBlock = false;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, Math.min(pos + chunkLength, packedLength)).toCharArray();
            int index = 0;
            while (index < chars.length) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 88;
                        break;
                    case 1:
                        mask = 61;
                        break;
                    case 2:
                        mask = 13;
                        break;
                    case 3:
                        mask = 90;
                        break;
                    case 4:
                        mask = 41;
                        break;
                    case 5:
                        mask = 84;
                        break;
                    default:
                        mask = 18;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ mask));
                index++;
            }
            names[count++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '\u001d';
            pos = -1;
            seed = 5;
            lastBlock = true;
        }
        
        // With no configuration present, the StreamWorker flags default to false and the
        // TimedWorker flags to true, so newWorker builds TimedWorker for both secure and plain
        // contexts.
        plainBtEnabled = ConfigReader.getBoolean(names[0], "", false);
        plainBsEnabled = ConfigReader.getBoolean(names[4], "", true);
        secureBtEnabled = ConfigReader.getBoolean(names[2], "", false);
        secureBsEnabled = ConfigReader.getBoolean(names[1], "", true);
        // This static logger is exposed to subclasses as configFactory.
        configFactory = Logger.getLogger(names[3]);
    }

}
