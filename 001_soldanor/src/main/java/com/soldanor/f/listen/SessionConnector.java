package com.soldanor.f.listen;

import com.soldanor.async.ErrorListener;
import com.soldanor.async.Pipeline;
import com.soldanor.util.Diagnostics;

/**
 * Runs the connect task of a session: it opens the session's connection on its engine's handler, and
 * ends with the first update the session applies, or with a failure of the connection.
 */
class SessionConnector {
    final SessionState session;

    SessionConnector(SessionState session) {
        this.session = session;
    }

    /** Starts connecting; listener is told how it ended (null: the session is open). */
    void connect(ErrorListener listener) {
        ConnectTask task = new ConnectTask(this, Diagnostics.STANDARD, "connect " + session.connection.getServerName());
        Pipeline pipeline = new Pipeline(null, null);
        pipeline.addErrorListener(error -> session.connected(error == null));
        pipeline.addErrorListener(listener);
        session.connecting(task);
        pipeline.await(task);
    }
}
