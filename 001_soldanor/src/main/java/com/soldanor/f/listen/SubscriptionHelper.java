package com.soldanor.f.listen;

import com.soldanor.adapter.FilterException;
import com.soldanor.adapter.api.FilterErrors;
import com.soldanor.buffer.Ratio;
import com.soldanor.buffer.Throttle;
import com.soldanor.client.SubscriptionInfo;
import com.soldanor.session.ClientContext;
import com.soldanor.session.EngineFactory;
import com.soldanor.session.SessionBridge;
import com.soldanor.session.SessionException;
import com.soldanor.session2.buffer.Priority;
import com.soldanor.session2.buffer.SessionFactory;
import com.soldanor.util.SafeString;

/**
 * Sets up the session a client's request names by its table id: checks the bandwidth asked for
 * against what the client's connection allows, makes the session's manager (its server named by the
 * table id, its engine delivering directly where the connection allows), and holds its first send back.
 */
class SubscriptionHelper {
    private static final EngineFactory engines = new EngineFactory(SessionBridge.Mode.DIRECT);

    private SessionManager manager;

    SessionManager prepare(String tableId, SubscriptionInfo info, ClientContext context, RequestOptions options)
            throws FilterException, SessionException {
        Double limit = info.getLimit();
        double allowed = context.connection.getBandwidth();
        if (limit != null && allowed > 0 && limit > allowed) {
            throw new FilterException(FilterErrors.LIMIT.toReason(), "Bandwidth " + limit + " over the " + allowed + " allowed");
        }
        if (SessionAdapter.getDispatcher().isBound(tableId)) {
            throw new SessionException("A session is open already under " + tableId, false);
        }
        manager = new SessionManager(new SessionFactory(tableId, Priority.NORMAL), engines, context.connection.getOptions(),
            context.connection, false, options, 0, 0, SafeString.valueOf(tableId));
        return manager;
    }

    Throttle getThrottle() {
        return manager.getStatus().throttle;
    }

    /** Holds the session's first send back for up to maxWait ms (none with 0); returns how long. */
    long checkLimit(String tableId, long maxWait) {
        StreamEngine.schedule(engine(), true, maxWait);
        return maxWait;
    }

    /** Gives the session the bandwidth asked for (if any); immediate lets its waiting requests go now. */
    void configure(Double limit, boolean immediate) {
        if (limit != null) {
            manager.getStatus().bandwidth = new Ratio(limit);
        }
        if (immediate) {
            StreamEngine.schedule(engine(), false, 0);
        }
    }

    private StreamEngine engine() {
        return (StreamEngine) SessionManager.getBridge(manager);
    }
}
