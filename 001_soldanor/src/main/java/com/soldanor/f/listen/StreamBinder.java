package com.soldanor.f.listen;

import com.soldanor.async.BaseHandler;
import com.soldanor.async.Pipeline;
import com.soldanor.async.StageOutcome;
import com.soldanor.client.RequestRejectedException;
import com.soldanor.core.ConstraintException;
import com.soldanor.session.ClientContext;
import com.soldanor.session2.StreamException;

/**
 * Binds a new session to the table id its request named, where what waits for it is delivered
 * (SessionAdapter), and starts it; a strict bind refuses a session started already. Unbinding stops
 * the session unless it is to persist.
 */
class StreamBinder extends BaseHandler<RemoteBindService> implements RemoteBindService {

    @Override
    public StageOutcome bindStream(ClientContext user, SessionManager session, boolean strict, Pipeline complete)
            throws RequestRejectedException, StreamException {
        if (!SessionAdapter.getDispatcher().bind(user.request.getTable().toString(), session)) {
            throw new RequestRejectedException("A session is bound already under " + user.request.getTable());
        }
        try {
            session.startSession(null, true);
        } catch (ConstraintException e) {
            if (strict) {
                SessionAdapter.getDispatcher().unbind(user.request.getTable().toString(), session);
                throw new RequestRejectedException(e.getMessage());
            }
        }
        return null;
    }

    @Override
    public StageOutcome unbindStream(ClientContext user, SessionManager session, boolean persist, Pipeline complete) {
        SessionAdapter.getDispatcher().unbind(user.request.getTable().toString(), session);
        if (!persist) {
            session.stopSession();
        }
        return null;
    }
}
