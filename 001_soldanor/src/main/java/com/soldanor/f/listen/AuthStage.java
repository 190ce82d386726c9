/*
 * Sets the contract for the step a session request takes after its credentials are checked. An
 * implementation receives the client context, the raw request, the parsed request options and the
 * pipeline, and returns a StageOutcome. The broad throws clause lets it pass any client, request,
 * authentication, stream, access, limit or session failure straight to the caller.
 */
package com.soldanor.f.listen;

import com.soldanor.async.Pipeline;
import com.soldanor.async.Stage;
import com.soldanor.async.StageOutcome;
import com.soldanor.client.ConnectionException;
import com.soldanor.client.LimitExceededException;
import com.soldanor.client.RequestRejectedException;
import com.soldanor.client.access.AccessException;
import com.soldanor.kernel.engine.BaseClientException;
import com.soldanor.request.BadRequestException;
import com.soldanor.request.RequestAbortedException;
import com.soldanor.request.auth.AuthException;
import com.soldanor.request.body.BodyException;
import com.soldanor.session.ClientContext;
import com.soldanor.client.ClientRequest;
import com.soldanor.session2.StreamException;
import com.soldanor.util.ServingFailure;
import com.soldanor.util.ServiceException;
import com.soldanor.util.SessionFailure;

import java.io.IOException;

/** The stage a client's request for a session goes on through, on the client's thread pool, once its credentials are checked. */
interface AuthStage extends Stage<AuthStage> {
    /**
     * Implementations may declare fewer of these exceptions. Two ConnectionException types appear,
     * and the one from the net.errors package is written fully qualified to tell them apart.
     */
    StageOutcome handle(ClientContext context, ClientRequest request, RequestOptions options, Pipeline pipeline)
        throws BaseClientException, ServingFailure, BadRequestException, ConnectionException, AuthException, ClientException,
            IOException, RequestAbortedException, StreamException, ServiceException, BodyException, RequestRejectedException,
            ProtocolException, AccessException, LimitExceededException, SessionFailure, com.soldanor.net.errors.ConnectionException;
}
