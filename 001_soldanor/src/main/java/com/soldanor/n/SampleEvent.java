package com.soldanor.n;

import com.soldanor.jmx.Load;
import com.soldanor.jmx.Resource;

import java.util.Date;

/**
 * One sample of the server's statistics, read from the management beans by {@link #onSample()}
 * and handed to the {@link SampleListener}s (the monitoring items) at each sampling period.
 */
public class SampleEvent {

    private final RateMeter startedRate = new RateMeter() {
        public long readCurrent() { return JmxBeans.getResource().getCumulStartedSessions(); }
    };
    private final RateMeter endedRate = new RateMeter() {
        public long readCurrent() { return JmxBeans.getResource().getCumulTerminatedSessions(); }
    };
    private final RateMeter controlRate = new RateMeter() {
        public long readCurrent() { return JmxBeans.getResource().getCumulControlResponses(); }
    };
    private final RateMeter failedRate = new RateMeter() {
        public long readCurrent() { return JmxBeans.getResource().getCumulRequestsFailed(); }
    };
    private final RateMeter refusedRate = new RateMeter() {
        public long readCurrent() { return JmxBeans.getResource().getCumulRequestsRefused(); }
    };

    // sessions and items
    private int w, c, Y, k, U, B, C, n, E, d, a, A, s, r;
    private long h, v, T, Q, aa, S;
    // threads and queues
    private int F, b, g, y, u, V, M, t, H, j, K, X, G, o, L, O, P, z, m;
    private long p;
    // rates, per second
    private double N, q, ab, l, x;
    // memory, time
    private long f, i, W, Z, R;
    private int D;
    private long I;
    private Date J = new Date();

    /** Reads a new sample from the beans. */
    public void onSample() {
        Resource res = JmxBeans.getResource();
        Load load = JmxBeans.getLoad();
        Runtime rt = Runtime.getRuntime();

        w = res.getCurrentSessions();
        c = res.getMaxSessions();
        h = res.getCumulStartedSessions();
        v = res.getCumulTerminatedSessions();
        Y = res.getNewStartedSessions();
        k = res.getNewTerminatedSessions();
        U = res.getCurrentStreamingSessions();
        B = res.getMaxStreamingSessions();
        C = res.getCurrentPollingSessions();
        n = res.getMaxPollingSessions();
        E = res.getCurrentItemSubscriptions();
        d = res.getMaxItemSubscriptions();
        a = res.getNewItemSubscriptions();
        A = res.getNewItemUnsubscriptions();
        T = res.getCumulRequestsFailed();
        Q = res.getCumulRequestsRefused();
        s = res.getNewRequestsFailed();
        r = res.getNewRequestsRefused();
        aa = res.getCumulControlResponses();
        S = res.getCumulUnrecognizedRequests();

        F = load.getTotalJVMThreads();
        b = load.getTotalPooledThreads();
        g = load.getActivePooledThreads();
        y = load.getWaitingPooledThreads();
        u = load.getTotalPoolQueue();
        V = load.getAveragePoolQueueWait();
        M = load.getDelayMillis();
        t = load.getExtraSleepMillis();
        H = load.getExtraWaitMillis();
        j = load.getQueueStageEvents();
        K = load.getQueueStageSnapshot();
        X = load.getQueueStagePump();
        G = load.getQueueStageHTTPAccept();
        P = load.getQueueStageHandshake();
        z = load.getQueueStageMPNExecutor();
        m = load.getQueueStageMPNNotifier();
        o = load.getCurrentNIOWriteQueue();
        p = load.getCurrentNIOWriteQueueWait();
        L = load.getActiveNIOWriteSelectors();
        O = load.getTotalNIOSelectors();

        startedRate.sample();
        endedRate.sample();
        controlRate.sample();
        failedRate.sample();
        refusedRate.sample();
        N = startedRate.getRate();
        q = endedRate.getRate();
        ab = controlRate.getRate();
        l = failedRate.getRate();
        x = refusedRate.getRate();

        f = rt.totalMemory();
        i = rt.freeMemory();
        W = f - i;
        Z = rt.maxMemory();
        Long uptime = JmxBeans.getServer().getUptimeMillis();
        R = uptime != null ? uptime : 0;
        D = rt.availableProcessors();
        I++;
        J = new Date();
    }

    /** @return current sessions. */
    public int w() { return w; }
    /** @return highest number of sessions. */
    public int c() { return c; }
    /** @return sessions started since startup. */
    public long h() { return h; }
    /** @return sessions ended since startup. */
    public long v() { return v; }
    /** @return sessions started in the last period. */
    public int Y() { return Y; }
    /** @return sessions ended in the last period. */
    public int k() { return k; }
    /** @return current unpaced (streaming) sessions. */
    public int U() { return U; }
    /** @return highest number of unpaced sessions. */
    public int B() { return B; }
    /** @return current paced (polling) sessions. */
    public int C() { return C; }
    /** @return highest number of paced sessions. */
    public int n() { return n; }
    /** @return current item subscriptions. */
    public int E() { return E; }
    /** @return highest number of item subscriptions. */
    public int d() { return d; }
    /** @return item subscriptions of the last period. */
    public int a() { return a; }
    /** @return item unsubscriptions of the last period. */
    public int A() { return A; }
    /** @return threads of the JVM. */
    public int F() { return F; }
    /** @return pooled threads. */
    public int b() { return b; }
    /** @return active pooled threads. */
    public int g() { return g; }
    /** @return waiting pooled threads. */
    public int y() { return y; }
    /** @return tasks queued in all pools. */
    public int u() { return u; }
    /** @return average queue wait of the pools, in ms. */
    public int V() { return V; }
    /** @return worst delay of the timers, in ms. */
    public int M() { return M; }
    /** @return extra sleep time, in ms. */
    public int t() { return t; }
    /** @return extra wait time, in ms. */
    public int H() { return H; }
    /** @return queue of the events stage. */
    public int j() { return j; }
    /** @return queue of the snapshot stage. */
    public int K() { return K; }
    /** @return queue of the pump stage. */
    public int X() { return X; }
    /** @return queue of the HTTP accept stage. */
    public int G() { return G; }
    /** @return sessions started per second. */
    public double N() { return N; }
    /** @return sessions ended per second. */
    public double q() { return q; }
    /** @return control responses per second. */
    public double ab() { return ab; }
    /** @return NIO write queue. */
    public int o() { return o; }
    /** @return NIO write queue wait, in ms. */
    public long p() { return p; }
    /** @return active NIO write selectors. */
    public int L() { return L; }
    /** @return NIO selectors. */
    public int O() { return O; }
    /** @return queue of the handshake stage. */
    public int P() { return P; }
    /** @return total heap memory, in bytes. */
    public long f() { return f; }
    /** @return free heap memory, in bytes. */
    public long i() { return i; }
    /** @return used heap memory, in bytes. */
    public long W() { return W; }
    /** @return maximum heap memory, in bytes. */
    public long Z() { return Z; }
    /** @return failed requests per second. */
    public double l() { return l; }
    /** @return failed requests since startup. */
    public long T() { return T; }
    /** @return refused requests since startup. */
    public long Q() { return Q; }
    /** @return control responses since startup. */
    public long aa() { return aa; }
    /** @return unrecognized requests since startup. */
    public long S() { return S; }
    /** @return failed requests of the last period. */
    public int s() { return s; }
    /** @return refused requests of the last period. */
    public int r() { return r; }
    /** @return refused requests per second. */
    public double x() { return x; }
    /** @return queue of the MPN executor stage. */
    public int z() { return z; }
    /** @return queue of the MPN notifier stage. */
    public int m() { return m; }
    /** @return uptime, in ms. */
    public long R() { return R; }
    /** @return available processors. */
    public int D() { return D; }
    /** @return number of samples taken. */
    public long I() { return I; }
    /** @return time of the sample. */
    public Date J() { return J; }
}
