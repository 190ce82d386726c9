/*
 * Connects a client to the session a SessionManager holds. It records the client's rate on the
 * manager's shared status, starts the session and returns no stage outcome.
 */
package com.soldanor.f.listen;

import com.soldanor.async.Pipeline;
import com.soldanor.async.StageOutcome;
import com.soldanor.buffer.Ratio;
import com.soldanor.client.ClientRequest;
import com.soldanor.client.ClientSession;
import com.soldanor.core.ConstraintException;
import com.soldanor.net.channel.ListenerSettings;
import com.soldanor.session.RateInfo;
import com.soldanor.session2.StreamException;
import com.soldanor.util.SessionFailure;

/** A client session connecting to a manager's session: the session takes the client's rate and starts, afresh unless the client reconnects. */
class RemoteSessionAdapter implements RemoteSession {
    private final SessionManager manager;

    RemoteSessionAdapter(SessionManager manager, Object unused) {
        this.manager = manager;
    }

    @Override
    public RemoteSession get() {
        // The adapter serves as its own RemoteSession.
        return this;
    }

    @Override
    public StageOutcome connect(ListenerSettings flags, ClientSession client, ClientRequest request, RateInfo rate, Pipeline complete)
            throws StreamException, SessionFailure {
        // Replaces the bandwidth on the manager's status before the start, so the session starts
        // with this client's rate.
        manager.getStatus().bandwidth = new Ratio(rate.getRate());
        try {
            // Passes true only when the client is not reconnecting, so a reconnecting client
            // resumes rather than starting afresh.
            manager.startSession(null, !client.isReconnecting());
        } catch (ConstraintException e) {
            // Rewraps the ConstraintException as a SessionFailure that carries only its message.
            throw new SessionFailure(e.getMessage());
        }
        return null;
    }
}
