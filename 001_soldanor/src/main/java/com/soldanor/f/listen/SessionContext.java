package com.soldanor.f.listen;

import com.soldanor.init.ConfigReader;
import com.soldanor.init.Logger;

/**
 * The settings the session request handler runs with: whether any client may open sessions, whether
 * users are authenticated, the stage authenticated requests go on through and the one that binds new
 * sessions; and, for all handlers, how long a new session's first send is held back
 * (session_wait_limit in the configuration, ms; none by default).
 */
class SessionContext {
    private static final Logger logger = Logger.getLogger("soldanor.session");

    private final boolean openAccess;

    private final boolean authenticationEnabled;

    private final AuthStage authStage;

    private final RemoteBindService binder;

    SessionContext(boolean openAccess, boolean authenticationEnabled, AuthStage authStage, RemoteBindService binder) {
        this.openAccess = openAccess;
        this.authenticationEnabled = authenticationEnabled;
        this.authStage = authStage;
        this.binder = binder;
    }

    static Logger getLogger() {
        return logger;
    }

    static boolean isOpenAccess(SessionContext context) {
        return context.openAccess;
    }

    static boolean isAuthenticationEnabled(SessionContext context) {
        return context.authenticationEnabled;
    }

    static AuthStage getAuthStageKey(SessionContext context) {
        return context.authStage;
    }

    static RemoteBindService getSubscribeStageKey(SessionContext context) {
        return context.binder;
    }

    static long getWaitLimit() {
        return ConfigReader.getLong("session_wait_limit", 0L);
    }
}
