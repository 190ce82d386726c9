package com.soldanor.n;

import com.soldanor.init.Logger;
import com.soldanor.jmx.EditionDetailsMBean;
import com.soldanor.jmx.FakeSession;
import com.soldanor.jmx.Server;
import com.soldanor.jmx.ServerMBean;
import com.soldanor.jmx.ThreadPool;
import com.soldanor.monitor.SampledBean;
import com.soldanor.kext.monitor.KextMonitorFactory;
import com.soldanor.registry.ProviderHub;
import com.soldanor.registry.Singleton;
import com.soldanor.runtime.Lifecycle;
import com.soldanor.timer.PoolStatistics;

import java.lang.management.ManagementFactory;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Entry to the server's management: registers the beans held by {@link JmxBeans} and the thread
 * pools on an MBean server, samples them every sampling period and hands each sample to the
 * registered {@link SampleListener}s (the monitoring items). Edition and licence values are those
 * the beans read; nothing here grants or checks a licence.
 */
public final class LicenseInfo {

    static final String DOMAIN = "com.soldanor";

    private static final List<SampleListener> listeners = new CopyOnWriteArrayList<SampleListener>();

    private static final List<SampledBean> beans = new CopyOnWriteArrayList<SampledBean>();

    /** The pools under management, with their names. */
    private static final Map<ThreadPool, String> pools = new ConcurrentHashMap<ThreadPool, String>();

    private static volatile SampleEvent event = new SampleEvent();

    private static ScheduledExecutorService sampler;

    private static volatile MBeanServer mbeanServer;

    private LicenseInfo() {
    }

    /** @return the holder of the sampling period read from the configuration. */
    public static ResourceIdHolder getInstance() {
        return Singleton.get(ResourceIdHolder.class, DiagnosticLog.getLogger());
    }

    /**
     * Registers the server's beans on mbs and starts sampling them every sampling period.
     *
     * @return the server bean, for the start to attach the server's controllers to.
     */
    public static synchronized Server start(MBeanServer mbs) throws JMException {
        mbeanServer = mbs;
        // the extension's monitor bean, when it has one, is the sample its collectors fill the items from
        KextMonitorFactory factory = ProviderHub.kernel == null ? null : ProviderHub.kernel.getMonitorFactory();
        event = factory != null ? factory.createMonitorInternalBean() : new SampleEvent();
        register(mbs, "Server", null, JmxBeans.getServer());
        register(mbs, "Load", null, JmxBeans.getLoad());
        register(mbs, "Resource", null, JmxBeans.getResource());
        register(mbs, "EditionDetails", null, JmxBeans.getEditionDetails());
        register(mbs, "Session", null, FakeSession.create());
        for (Map.Entry<ThreadPool, String> pool : pools.entrySet()) {
            register(mbs, "ThreadPool", pool.getValue(), pool.getKey());
        }
        sampler = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "Management sampler");
            t.setDaemon(true);
            return t;
        });
        long period = JmxBeans.getServer().getSamplingPeriodMillis();
        sampler.scheduleAtFixedRate(LicenseInfo::sample, period, period, TimeUnit.MILLISECONDS);
        Lifecycle.register(LicenseInfo::stop);
        return JmxBeans.getServer();
    }

    private static void register(MBeanServer mbs, String type, String name, Object bean) throws JMException {
        String objectName = DOMAIN + ":type=" + type + (name != null ? ",name=" + ObjectName.quote(name) : "");
        mbs.registerMBean(bean, new ObjectName(objectName));
        MBeanBase.addName(objectName);
        if (bean instanceof SampledBean && !beans.contains(bean)) {
            beans.add((SampledBean) bean);
        }
    }

    /**
     * Opens the JMX connector over RMI, for JMX clients to reach the beans at
     * service:jmx:rmi:///jndi/rmi://127.0.0.1:port/jmxrmi; it closes when the server stops.
     */
    public static void openConnector(int port, Logger logger) throws Exception {
        new ManagementTask(null, "jmxrmi", port, logger).call();
    }

    /** Stops the sampling and takes the beans off the MBean server, as the server closes. */
    static synchronized void stop() {
        sampler.shutdownNow();
        for (String name : MBeanBase.getNames()) {
            try {
                mbeanServer.unregisterMBean(new ObjectName(name));
            } catch (JMException e) {
                DiagnosticLog.getLogger().warn("Cannot unregister the bean " + name, e);
            }
        }
        MBeanBase.clearNames();
        mbeanServer = null;
    }

    /** @return true once {@link #start(MBeanServer)} has registered the beans. */
    public static boolean isStarted() {
        return mbeanServer != null;
    }

    /** Takes one sample: refreshes the beans, then passes the new sample to the listeners. */
    static void sample() {
        try {
            for (SampledBean bean : beans) {
                bean.takeSample();
            }
            event.onSample();
            for (SampleListener listener : listeners) {
                if (listener.isClosed()) {
                    listeners.remove(listener);
                } else {
                    listener.onSample(event);
                }
            }
        } catch (RuntimeException e) {
            DiagnosticLog.getLogger().error("Error while sampling the management beans", e);
        }
    }

    /** Adds a listener to the samples, until it reports to be closed. */
    public static void register(SampleListener listener) {
        listeners.add(listener);
    }

    /** Same as {@link #register(SampleListener)}. */
    public static void addListener(SampleListener listener) {
        register(listener);
    }

    /**
     * Puts a thread pool under management: its load is counted by the Load bean and, on the
     * MBean server, it gets its own ThreadPool bean.
     */
    public static synchronized void check(PoolStatistics executor) {
        ThreadPool pool = ThreadPool.create(executor);
        pools.put(pool, executor.getName());
        JmxBeans.getLoad().attachThreadPool(executor);
        MBeanServer mbs = mbeanServer;
        if (mbs != null) {
            try {
                register(mbs, "ThreadPool", executor.getName(), pool);
            } catch (JMException e) {
                DiagnosticLog.getLogger().warn("Cannot register the bean of pool " + executor.getName(), e);
            }
        } else {
            beans.add(pool);
        }
    }

    /** Registers a listener's bean (type Listener, named after the listener), once the beans are registered. */
    public static synchronized void watch(SessionStats listener) {
        if (mbeanServer != null) {
            try {
                register(mbeanServer, "Listener", listener.getName(), listener);
            } catch (JMException e) {
                DiagnosticLog.getLogger().warn("Cannot register the bean of listener " + listener.getName(), e);
            }
        }
    }

    /** Takes a listener's bean off management. */
    static synchronized void unwatch(SessionStats listener) {
        beans.remove(listener);
        String name = DOMAIN + ":type=Listener,name=" + ObjectName.quote(listener.getName());
        if (mbeanServer != null && MBeanBase.removeName(name)) {
            try {
                mbeanServer.unregisterMBean(new ObjectName(name));
            } catch (JMException e) {
                DiagnosticLog.getLogger().warn("Cannot unregister the bean " + name, e);
            }
        }
    }

    public static ServerMBean getServerMBean() {
        return JmxBeans.getServer();
    }

    public static EditionDetailsMBean getEditionDetailsMBean() {
        return JmxBeans.getEditionDetails();
    }

    /**
     * @return a view of the bean registered on the platform MBean server with the given object
     * name, read through the MBean server; null when no such bean is registered.
     */
    public static SessionStatsMBean getLimitMBean(String objectName) {
        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        ObjectName name;
        try {
            name = new ObjectName(objectName);
        } catch (JMException e) {
            return null;
        }
        if (!mbs.isRegistered(name)) {
            return null;
        }
        return new SessionStatsMBean() {
            public String getName() { return (String) read("Name"); }
            public String getDescription() { return (String) read("Description"); }
            public Integer getLimit() { return (Integer) read("Limit"); }
            // a Boolean "is" method is an operation of a standard MBean, not an attribute
            public Boolean isEnabled() {
                try {
                    return (Boolean) mbs.invoke(name, "isEnabled", null, null);
                } catch (JMException e) {
                    throw new IllegalStateException(e);
                }
            }
            private Object read(String attribute) {
                try {
                    return mbs.getAttribute(name, attribute);
                } catch (JMException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
    }
}
