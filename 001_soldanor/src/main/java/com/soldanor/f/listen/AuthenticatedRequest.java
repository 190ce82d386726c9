/*
 * Implements AuthStage by handing the request to an ActiveRequestHandler's subscribe. It passes on
 * the context, the parsed options and the pipeline, but not the raw ClientRequest.
 */
package com.soldanor.f.listen;

import com.soldanor.async.Pipeline;
import com.soldanor.async.StageOutcome;
import com.soldanor.client.ClientRequest;
import com.soldanor.client.ConnectionException;
import com.soldanor.client.LimitExceededException;
import com.soldanor.client.RequestRejectedException;
import com.soldanor.client.access.AccessException;
import com.soldanor.request.BadRequestException;
import com.soldanor.request.RequestAbortedException;
import com.soldanor.request.auth.AuthException;
import com.soldanor.request.body.BodyException;
import com.soldanor.session.ClientContext;
import com.soldanor.session2.StreamException;
import com.soldanor.util.ServingFailure;
import com.soldanor.util.ServiceException;
import com.soldanor.util.SessionFailure;

import java.io.IOException;

/** Hands a request whose credentials are checked to the handler that sets up sessions without authenticating again. */
class AuthenticatedRequest implements AuthStage {
    /**
     * The handler every request is delegated to, set once at construction.
     */
    private final ActiveRequestHandler sessions;

    AuthenticatedRequest(ActiveRequestHandler sessions) {
        this.sessions = sessions;
    }

    /**
     * Leaves BaseClientException out of the interface's throws clause, so this stage never throws
     * it.
     */
    @Override
    public StageOutcome handle(ClientContext context, ClientRequest request, RequestOptions options, Pipeline pipeline)
            throws ServingFailure, BadRequestException, ConnectionException, AuthException, ClientException, IOException,
            RequestAbortedException, StreamException, ServiceException, BodyException, RequestRejectedException,
            ProtocolException, AccessException, LimitExceededException, SessionFailure, com.soldanor.net.errors.ConnectionException {
        // Returns subscribe's outcome as it is and lets its exceptions through unchanged. The two
        // boolean arguments are fixed, so every request reaches subscribe with the same flags.
        return sessions.subscribe(context, options, false, true, pipeline);
    }
}
