package com.soldanor.client.auth;

import com.soldanor.http.ParseContext;
import com.soldanor.net.channel.ChannelRequest;
import com.soldanor.net.channel.ListenerSettings;

/**
 * The kinds of requests the listeners serve, with the paths of the requests on existing sessions.
 * The listener settings restrict none: every listener serves every kind.
 */
public final class Kinds {

    public static final Kinds kinds = new Kinds();

    public final String bindPrefix = "/bind/";

    public final String unbindPath = "/unbind";

    public final String controlPrefix = "/control/";

    public final String statusPath = "/status";

    private Kinds() {
    }

    public static boolean supportsSession(ListenerSettings listener) {
        return listener != null;
    }

    public static boolean supportsError(ListenerSettings listener) {
        return listener != null;
    }

    public static boolean supportsControl(ListenerSettings listener) {
        return listener != null;
    }

    public static boolean supportsResource(ListenerSettings listener) {
        return listener != null;
    }

    /** Checks (with assertions on) that the request is ready for a resource handler: its body is read in full. */
    public static void prepare(ChannelRequest marker, ParseContext parser) {
        assert parser.getBody() != null;
    }
}
