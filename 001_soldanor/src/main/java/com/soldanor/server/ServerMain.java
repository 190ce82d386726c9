/*
 * Boots the server from one configuration file and keeps the process alive until it is closed.
 * main calls start, which loads the configuration and logging; startParts then brings up the
 * singletons, the optional kernel extension, the request worker group, the adapter sets, the MPN
 * registry, the listeners and the MBeans, in that order. A failed start and close() both run
 * Lifecycle.stop, which runs whatever stop actions are registered. Static fields hold what is made
 * once per process, so a second start in the same JVM reuses the singleton registrations, the
 * worker group and the license info.
 */
package com.soldanor.server;

import com.soldanor.adapters.provider.DataProviderServerImpl;
import com.soldanor.buffer.MpnSettings;
import com.soldanor.core.ServerRegistry;
import com.soldanor.dispatch.EventHubSource;
import com.soldanor.h.d.loader.AdapterSetLoader;
import com.soldanor.init.Config;
import com.soldanor.init.ConfigReader;
import com.soldanor.init.ConfigurationException;
import com.soldanor.init.Logger;
import com.soldanor.logback.LogbackManager;
import com.soldanor.mpn.device.ManagerParameters;
import com.soldanor.mpn.registry.EventHub;
import com.soldanor.mpn.registry.MpnConfig;
import com.soldanor.mpn.registry.MpnRegistry;
import com.soldanor.net.channel.ConnectionAcceptor;
import com.soldanor.n.LicenseInfo;
import com.soldanor.n.SessionStats;
import com.soldanor.n.ResourceIdHolder;
import com.soldanor.net.channel.ListenerSettings;
import com.soldanor.net.channel.SessionLock;
import com.soldanor.registry.Context;
import com.soldanor.registry.ProviderHub;
import com.soldanor.registry.Singleton;
import com.soldanor.runtime.Lifecycle;
import com.soldanor.table.internal.SubscriptionBuilder;
import com.soldanor.timer.BaseContext;
import com.soldanor.timer.WorkerGroup;
import com.soldanor.session.RegistryConfig;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import javax.management.MBeanServer;

/**
 * Starts the server: reads the configuration file named on the command line, configures logging,
 * sets the server's parts going, and closes them on SIGTERM or Kernel.shutdown.
 */
public class ServerMain implements ServerRegistry {
    private static final Logger log = Logger.getLogger("soldanor.server");

    /** The singletons the server's code gets; registered at the first start of the process, which reads their settings. */
    static final List<Class<? extends Singleton>> SINGLETONS = List.of(
        SessionLock.class, MpnConfig.class, ManagerParameters.class, MpnSettings.class, ResourceIdHolder.class, RegistryConfig.class);
    /**
     * Static, so the singletons are registered by the first start only; later starts in the
     * process skip the loop below.
     */
    private static boolean singletonsRegistered;
    /** The worker group of the sessions' requests; like the other pools, one per process. */
    private static WorkerGroup requests;

    /**
     * Taken when startParts builds the instance, before any part is started.
     */
    private final long startTime = System.currentTimeMillis();
    private final CountDownLatch stopped = new CountDownLatch(1);
    private volatile String status = "STARTING";
    /**
     * Null until setMaxSessions is called.
     */
    private volatile Integer maxSessions;

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("Usage: ServerMain <server configuration file>");
            // Exit code 2 for bad usage, 1 for a failed start.
            System.exit(2);
        }
        ServerMain server;
        try {
            server = start(new File(args[0]));
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
            // Never reached after exit, but it lets server count as definitely assigned below.
            return;
        }
        // The hook closes the server on SIGTERM; close is idempotent, so an earlier explicit close
        // makes this a no-op.
        Runtime.getRuntime().addShutdownHook(new Thread(server::close, "shutdown"));
        // Blocks the main thread until close counts the latch down.
        server.stopped.await();
    }

    /** Brings the server up from its configuration file; a start that fails stops what it had started. */
    public static ServerMain start(File configFile) throws Exception {
        ConfigReader.load(configFile);
        // Logging is set up before any part starts so that startParts' failures get logged; a
        // missing logging_config key throws here, before anything needs stopping.
        Logger.configure(new LogbackManager(), ConfigReader.getFile(mandatory("logging_config"), null));
        try {
            return startParts();
        } catch (Throwable t) {
            log.error("The server could not start", t);
            // Stops whatever had registered before the failure, then rethrows the same error to
            // main.
            Lifecycle.stop();
            throw t;
        }
    }

    private static ServerMain startParts() throws Exception {
        ServerMain server = new ServerMain();
        log.info("Configuration read from " + ConfigReader.getConfigFilePath());
        Context context = new Context(ConfigReader.resolveFile("adapters_dir", "adapters"));
        // Initialized on every start with the new context, unlike the registration below.
        Singleton.initialize(context, log);
        if (!singletonsRegistered) {
            for (Class<? extends Singleton> singleton : SINGLETONS) {
                Singleton.register(singleton, context, log);
            }
            singletonsRegistered = true;
        }
        String extension = ConfigReader.getString("kernel_extension", "class");
        if (extension != null) {
            Map<String, String> parameters = new HashMap<String, String>();
            // Keeps every configuration key under kernel_extension/ with that prefix removed, so
            // kernel_extension/timeout reaches the extension as timeout.
            for (Map.Entry<String, String> entry : ConfigReader.getConfigAsProperties(null).entrySet()) {
                if (entry.getKey().startsWith("kernel_extension/")) {
                    parameters.put(entry.getKey().substring("kernel_extension/".length()), entry.getValue());
                }
            }
            ProviderHub.loadExtension(extension, parameters, ServerMain.class.getClassLoader());
        }
        if (requests == null) {
            // Sized from the processor count: on eight processors it is given 8 and 16.
            int threads = Runtime.getRuntime().availableProcessors();
            requests = WorkerGroup.newWorker(new BaseContext("SERVER", null, false, null), threads, threads * 2, null, log);
        }
        AdapterSetLoader loader = new AdapterSetLoader(context, requests, log);
        loader.load();
        // The adapter sets are loaded before the subscription builder gets them by name, together
        // with the same worker group.
        SubscriptionBuilder.getInstance().setAdapterSets(loader.getAdaptersByName(), requests);
        DataProviderServerImpl.status = "RUNNING";
        log.info("Adapter sets loaded: " + loader.getAdaptersByName().keySet());
        MpnRegistry.init();
        // The registry must be initialized before its event hub is read; when there is no hub, no
        // source is set.
        EventHub hub = MpnRegistry.getInstance().getEventHub();
        if (hub != null) {
            hub.setSource(new EventHubSource(hub));
        }
        List<ConnectionAcceptor> acceptors = new ArrayList<ConnectionAcceptor>();
        for (ListenerSettings listener : ListenerSettings.readListeners()) {
            ConnectionAcceptor acceptor = new ConnectionAcceptor(listener, log);
            // Each acceptor is started as soon as it is built; the list is kept for the session
            // statistics below.
            acceptor.start();
            acceptors.add(acceptor);
            log.info((listener.secure ? "HTTPS" : "HTTP") + " listener open on " + listener.host + ":" + listener.port);
        }
        MBeanServer mbeans = ManagementFactory.getPlatformMBeanServer();
        // License info starts once per process, and only that first start attaches its server to
        // it.
        if (!LicenseInfo.isStarted()) {
            LicenseInfo.start(mbeans).attachServer(server);
        }
        for (ConnectionAcceptor acceptor : acceptors) {
            LicenseInfo.watch(SessionStats.create(acceptor));
        }
        // Does nothing when no kernel extension was loaded or it has no MBean factory.
        ProviderHub.startMBeans(mbeans, "com.soldanor");
        // Reached only when every step above succeeded.
        server.status = "RUNNING";
        log.info("Server started");
        return server;
    }

    private static String mandatory(String key) throws ConfigurationException {
        if (ConfigReader.getString(key, "") == null) {
            throw new ConfigurationException("Missing mandatory configuration key " + key);
        }
        return key;
    }

    /** Closes the server's parts. */
    public synchronized void close() {
        // A latch already at zero means close ran before; synchronized, so the hook and another
        // caller close only once.
        if (stopped.getCount() == 0) {
            return;
        }
        status = "STOPPED";
        Lifecycle.stop();
        log.info("Server stopped");
        // Flushed after Lifecycle.stop so the messages of the stop actions are written too.
        Logger.flush();
        // Counted down last: this releases main, which then returns.
        stopped.countDown();
    }

    public long getStartTimeMillis() {
        return startTime;
    }

    public String getVersion() {
        return ServerMain.class.getPackage().getImplementationVersion();
    }

    public String getEdition() {
        return null;
    }

    public Config getEditionConfig() {
        return ConfigReader.getVersionConfig();
    }

    public String getLicenseType() {
        return null;
    }

    public String getClientId() {
        return null;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Only changes the reported status; unlike close, it stops no part.
     */
    public void stop() {
        status = "STOPPED";
    }

    /**
     * Only the reported status changes.
     */
    public void block() {
        status = "BLOCKED";
    }

    /**
     * Only the reported status changes; no part is started.
     */
    public void start() {
        status = "RUNNING";
    }

    public Integer getMaxSessions() {
        return maxSessions;
    }

    public void setMaxSessions(int maxSessions) {
        this.maxSessions = maxSessions;
    }
}
