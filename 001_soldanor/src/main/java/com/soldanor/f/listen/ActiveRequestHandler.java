/*
 * Handles a client's stream request in two layers: subscribe runs unsubscribe and turns its
 * failures into client replies or typed exceptions. unsubscribe first checks permission and then
 * takes one of two paths. When the session has authentication enabled, it settles the request's
 * credentials, authenticates them and hands the request to an auth stage run on a named thread
 * pool. Otherwise it prepares a table subscription, runs limit checks and binds the stream through
 * the pipeline's subscribe stage. Message texts and parameter names come from decodeString, which
 * unmasks entries of a table built once by the static initializer and caches them.
 */
package com.soldanor.f.listen;

import com.soldanor.adapter.FilterException;
import com.soldanor.adapter.ServerException;
import com.soldanor.adapter.api.FilterErrors;
import com.soldanor.buffer.Throttle;
import com.soldanor.async.BaseHandler;
import com.soldanor.async.Pipeline;
import com.soldanor.async.StageOutcome;
import com.soldanor.async.exec.ExecutorSpec;
import com.soldanor.client.ClientInfo;
import com.soldanor.client.ClientRequest;
import com.soldanor.client.ConnectionException;
import com.soldanor.client.LimitExceededException;
import com.soldanor.client.PermissionException;
import com.soldanor.client.RequestFailedException;
import com.soldanor.client.RequestMode;
import com.soldanor.client.RequestModes;
import com.soldanor.client.RequestRejectedException;
import com.soldanor.client.access.AccessException;
import com.soldanor.client.SubscriptionInfo;
import com.soldanor.init.DebugSwitch;
import com.soldanor.kernel.engine.BaseClientException;
import com.soldanor.kernel.engine.PoolRegistry;
import com.soldanor.util.ServiceException;
import com.soldanor.request.BadRequestException;
import com.soldanor.request.RequestAbortedException;
import com.soldanor.request.RequestParameters;
import com.soldanor.request.auth.AuthException;
import com.soldanor.request.body.BodyException;
import com.soldanor.session.ClientContext;
import com.soldanor.session.ParameterReader;
import com.soldanor.session.RequestState;
import com.soldanor.session.SessionException;
import com.soldanor.session.SimpleAccessLevel;
import com.soldanor.session2.StreamException;
import com.soldanor.util.Diagnostics;
import com.soldanor.util.ServingFailure;
import com.soldanor.util.Logger;
import com.soldanor.util.SessionFailure;
import com.soldanor.util.ParameterValue;
import com.soldanor.util.TransportException;
import com.soldanor.util.ValueHolder;
import com.soldanor.util.pool.ThreadPool;

import java.io.IOException;

/**
 * Implements RemoteStreamService on top of BaseHandler for one SessionContext. Its only instance
 * state is that context, so each call works from its arguments, the context and static lookups on
 * SessionContext, SessionHandler and PoolRegistry.
 */
class ActiveRequestHandler extends BaseHandler<RemoteStreamService> implements RemoteStreamService {

    /**
     * Session whose settings decide open access, whether the authentication path is taken, and
     * which stage keys the pipeline uses; only unsubscribe reads it.
     */
    final SessionContext session;

    /**
     * Private, so the handler is built only from code inside this class; it just stores the
     * session.
     */
    private ActiveRequestHandler(SessionContext session) {
        this.session = session;
    }

    /**
     * Reports an authentication failure to the client and ends the request. It logs the given text
     * with the connection id, prepares the response and sends an error whose reason matches the
     * mode; the boolean returned by sendError decides the rest. When it is true the response is
     * closed, and if the initializer array is null the method returns normally, which unsubscribe
     * answers with null. In every other case it throws BadRequestException, with a message that
     * differs between EMPTY_CREDENTIALS and the other modes.
     */
    private void processRequest(
            ClientContext clientContext,
            String log,
            RequestMode mode)
        throws BadRequestException {
        Logger.log(SessionContext.getLogger(), log, clientContext.connection.getId());

        // Whether this array is null steers the branches below: a non-null array sends a second,
        // BAD_CREDENTIALS error after the first and keeps the method from returning after a close.
        DebugSwitch[] debugs = SessionHandler.getInitializers();

        // The response is prepared with the request, connection id and auth object first, because
        // every error reply below is sent on the channel this response exposes.
        clientContext.response.prepare(clientContext.request, clientContext.connection.getId(), clientContext.auth);
        boolean revoked;
        // EMPTY_CREDENTIALS gets its own reason; any other mode is reported with the
        // BAD_CREDENTIALS reason.
        if (mode == RequestModes.EMPTY_CREDENTIALS) {
            revoked = clientContext.auth
                    .replyTo(clientContext.response.getChannel())
                    .sendError(
                        RequestModes.EMPTY_CREDENTIALS.toReason(),
                        decodeString(7251, 10995));
            if (debugs != null) {
                revoked = clientContext.auth
                        .replyTo(clientContext.response.getChannel())
                        .sendError(
                            RequestModes.BAD_CREDENTIALS.toReason(),
                            decodeString(7252, -11933));
            }
        } else {
            revoked = clientContext.auth
                    .replyTo(clientContext.response.getChannel())
                    .sendError(
                        RequestModes.BAD_CREDENTIALS.toReason(),
                        decodeString(7252, -11933));
        }
        // A true result closes the response; the method returns only when the initializer array is
        // also null, and otherwise falls through to the throw.
        if (revoked) {
            clientContext.response.close();
            if (debugs == null) {
                return;
            }
        }
        // Reaching this point means the reply did not end the call, so the request is aborted with
        // a message chosen by whether the mode was EMPTY_CREDENTIALS.
        if (mode != RequestModes.EMPTY_CREDENTIALS) {
            throw new BadRequestException(decodeString(7281, -635));
        }
        throw new BadRequestException(decodeString(7245, 8242));
    }

    /**
     * Fallback that unsubscribe tries after authenticate fails. It returns true only when the
     * credentials' user equals one fixed decoded name and the ClientInfo built for this request
     * reports itself trusted. rs.user is dereferenced directly, so a state with a null user would
     * throw NullPointerException; unsubscribe asserts a non-null user before calling.
     */
    private boolean checkRequestState(RequestState rs, ClientInfo requestArgs) {
        if (rs.user
                .equals(decodeString(7290, 23282))) {
            return requestArgs.isTrusted();
        }
        return false;
    }

    /**
     * Taken from SessionContext's assertion status rather than this class's, so enabling
     * assertions for SessionContext turns on every explicit AssertionError check in this handler;
     * with them off all of those checks are skipped.
     */
    static final boolean assertionsDisabled = !SessionContext.class
        .desiredAssertionStatus();

    /**
     * Admits a request: it checks permission, then takes either the authentication path or the
     * subscription path. It returns the StageOutcome of whichever pipeline stage receives the
     * request, or null after processRequest has reported a credential failure; every other problem
     * leaves as an exception. subscribe calls it and turns those exceptions into client replies.
     */
    @Override
    public StageOutcome unsubscribe(
                         ClientContext requestSenderContext,
                         RequestOptions requestToEnd,
                         boolean completeAfterSwitch,
                         boolean internal,
                         Pipeline returnPipeline)
    throws TransportException, BadRequestException, ConnectionException, AuthException,
        ClientException, RequestAbortedException, RequestFailedException, StreamException, ServingFailure,
        ServerException, FilterException, IOException, ServiceException, BodyException,
        RequestRejectedException, ProtocolException, AccessException, LimitExceededException, SessionFailure,
        com.soldanor.net.errors.ConnectionException {

        // Same initializer array as in processRequest; whether it is null decides below if PRESET
        // survives and if each diagnostic case ends the checks block.
        DebugSwitch[] debugs = SessionHandler.getInitializers();
        // Open-access sessions skip the per-sender permission check; otherwise an unpermitted
        // sender is refused with NOT_PERMITTED before any parameter is read.
        if (!SessionContext.isOpenAccess(session)
            && !requestSenderContext.isPermitted()) {
            throw new PermissionException(decodeString(7236, 7833),
                RequestModes.NOT_PERMITTED.toReason());
        }

        RequestParameters context = requestSenderContext.request
            .getParameters();
        // Authentication path: each branch inside either returns or throws, so the subscription
        // code after this block runs only when the session has authentication disabled.
        if (SessionContext.isAuthenticationEnabled(session)) {
            // Three inputs decide which credentials are used: this named parameter, whether the
            // auth object allows switching, and credentials already carried by the request
            // parameters. The branches accept the parameter only with credentials, the expected
            // value and no switching; credentials without the parameter only when switching is
            // allowed; and neither only when switching is not allowed.
            ParameterValue requestField = context
                .get(decodeString(7232, 32307));
            boolean switchable = requestSenderContext.auth
                .isSwitchable();
            RequestState rs = context.getCredentials();
            if (requestField != null) {
                // With the parameter present, missing credentials, a different value or a
                // switchable auth each make a bad request; for example credentials plus the
                // expected value on a switchable auth still fail here.
                if (rs == null
                    || !requestField
                        .equals(decodeString(7288, -25295))
                    || switchable) {
                    throw new BadRequestException(decodeString(7241, 4225));
                }

                if (!assertionsDisabled
                    && !(rs != null && requestField != null && !switchable)) {
                    throw new AssertionError();
                }
            } else if (rs != null) {
                if (!assertionsDisabled && rs.user == null) {
                    throw new AssertionError();
                }
                if (!assertionsDisabled && rs.secret == null) {
                    throw new AssertionError();
                }
                if (!switchable) {
                    throw new BadRequestException(decodeString(7291, -26293));
                }
                if (!assertionsDisabled
                    && !(rs != null && requestField == null && switchable)) {
                    throw new AssertionError();
                }
            } else {
                // Neither parameter nor credentials: a switchable auth has nothing to switch to
                // and is rejected.
                if (switchable) {
                    if (!assertionsDisabled
                        && !(rs == null && requestField == null && switchable)) {
                        throw new AssertionError();
                    }
                    throw new BadRequestException(decodeString(7239, -22895));
                }

                if (!assertionsDisabled
                    && !(rs == null && requestField == null && !switchable)) {
                    throw new AssertionError();
                }

                // When the auth object needs a parameter, credentials are built from a second
                // named parameter. Its value, read with SimpleAccessLevel.ANY, becomes the secret
                // (wrapped in a ValueHolder) and the third constructor argument of a RequestState
                // under a fixed decoded user name. If needsParameter is false, rs stays null and
                // default credentials are chosen further down.
                if (requestSenderContext.auth.needsParameter()) {
                    requestField = context
                        .get(decodeString(7234, -27662));
                    if (requestField == null) {
                        throw new BadRequestException(decodeString(7291, -26293));
                    }
                    String requestParameterValue = ParameterValue
                        .read(
                            requestField,
                            SimpleAccessLevel.ANY,
                            20,
                            decodeString(7240, 17337));
                    ValueHolder valueHolder = new ValueHolder(
                        requestParameterValue);
                    rs = new RequestState(
                        decodeString(7258, -7288),
                        valueHolder,
                        requestParameterValue,
                        null);
                }
            }

            // Built once and reused for the trust fallback and for choosing the thread pool; it
            // carries the request parameters and the connection id.
            ClientRequest clientRequest = new ClientRequest(context,
                requestSenderContext.connection.getId());
            // Explicit credentials are stored on the auth object before they are checked, and
            // nothing here clears them when the check fails.
            if (rs != null) {
                if (!assertionsDisabled) {
                    if (rs.user == null) {
                        throw new AssertionError();
                    }
                    if (rs.secret == null) {
                        throw new AssertionError();
                    }
                }
                requestSenderContext.auth
                    .setCredentials(rs);
                // The request is rejected only when both the secret check and the trusted fallback
                // in checkRequestState fail.
                if (!requestSenderContext.auth.authenticate(rs.user,
                        rs.secret)
                    && !checkRequestState(
                        rs,
                        clientRequest.getInfo())) {
                    // Retrying the same user with a blank ValueHolder separates two failure modes:
                    // if that succeeds the failure is reported as EMPTY_CREDENTIALS, otherwise
                    // only as BAD_CREDENTIALS below. With a null initializer array a normal return
                    // from processRequest ends the call with null; with a non-null array the
                    // BAD_CREDENTIALS report follows as well.
                    if (requestSenderContext.auth
                        .authenticate(rs.user,
                            new ValueHolder(
                                ""))) {
                        processRequest(
                            requestSenderContext,
                            decodeString(7257, -24980) + rs.secret
                                + decodeString(7263, 29667)
                                + rs.user
                                + decodeString(7287, 3369),
                            RequestModes.EMPTY_CREDENTIALS);
                        if (debugs == null) {
                            return null;
                        }
                    }

                    // processRequest either throws or returns after closing the response; in the
                    // latter case the method ends with null because no stage was run.
                    processRequest(
                        requestSenderContext,
                        decodeString(7261, 14560) + rs.user
                            + decodeString(7289, 4885),
                        RequestModes.BAD_CREDENTIALS);
                    return null;
                }
            } else {
                // No credentials at all: a named marker parameter selects PRESET, anything else
                // DEFAULT; with a non-null initializer array DEFAULT is used either way.
                if (context
                    .contains(decodeString(7235, 23423))) {
                    rs = RequestState.PRESET;
                    if (debugs != null) {
                        rs = RequestState.DEFAULT;
                    }
                } else {
                    rs = RequestState.DEFAULT;
                }

                requestSenderContext.auth
                    .setCredentials(rs);
            }

            // The access level follows the credentials settled above, whichever branch chose them.
            SimpleAccessLevel.apply(requestSenderContext.request,
                rs);
            // The request's ClientInfo names the thread pool; the auth stage is created on the
            // pipeline under the session's auth stage key and runs on that pool.
            String poolName = clientRequest.getInfo().getPoolName();
            ThreadPool pool = PoolRegistry.getInstance().getPool(poolName);
            AuthStage authStage = returnPipeline.createStage(
                SessionContext.getAuthStageKey(session),
                new ExecutorSpec(pool, true, Diagnostics.STANDARD, decodeString(7246, -6900)));
            // Client-side failures from the stage are rewrapped as RequestFailedException with
            // ADAPTER_FAILURE and the original as cause, which subscribe answers with a failure
            // reply.
            try {
                return authStage.handle(requestSenderContext, clientRequest, requestToEnd, returnPipeline);
            } catch (BaseClientException e) {
                throw new RequestFailedException(e.getMessage(), RequestModes.ADAPTER_FAILURE.withCause(e));
            }
        }

        // Subscription path, reached only without authentication: the table parameter is
        // mandatory, and ParameterReader.require turns it into the table id used by every later
        // lookup, log line and limit check.
        SubscriptionInfo requestInfo = new SubscriptionInfo(
            context, requestSenderContext.connection.getOptions());
        ParameterValue requestField = requestInfo.getTable();
        if (!assertionsDisabled && requestField == null) {
            throw new AssertionError();
        }
        String tableId = ParameterReader.require(
            requestField, decodeString(7284, 16475));
        // prepare runs first because the helper is queried afterwards for its throttle, limit
        // checks and configuration; the manager it returns is what the stream is bound to at the
        // end.
        SessionManager manager = null;
        SubscriptionHelper subscriptionHelper = new SubscriptionHelper();

        try {
            manager = subscriptionHelper
                .prepare(
                    tableId,
                    requestInfo,
                    requestSenderContext,
                    requestToEnd);
        } catch (FilterException filterEx) {
            // A limit error is re-raised with the LIMIT reason only when the request asked for a
            // limit; any other filter failure is rethrown unchanged for subscribe to answer.
            if (requestInfo.getLimit() != null
                && filterEx.isLimitError()) {
                throw new FilterException(
                    FilterErrors.LIMIT.toReason(),
                    decodeString(7250, 17322));
            }

            throw filterEx;
        } catch (SessionException e) {
            // Session setup failures are logged as warnings and become RequestFailedException with
            // ADAPTER_FAILURE, keeping the original as cause.
            SessionContext.getLogger().warn(
                decodeString(7260, 2141) + e.getMessage());
            throw new RequestFailedException(decodeString(7233, 13774),
                RequestModes.ADAPTER_FAILURE.withCause(e));
        }

        // Unlike the auth path, the access level here uses the credentials already stored on the
        // auth object, since this path resolves none itself.
        SimpleAccessLevel.apply(
                    requestSenderContext.request,
                    requestSenderContext.auth.getCredentials());

        Throttle throttle = subscriptionHelper
            .getThrottle();
        // The throttle is asserted non-null, and the throttle branch below still tests it, so with
        // assertions off a null throttle only skips that branch.
        if (!assertionsDisabled && throttle == null) {
            throw new AssertionError();
        }

        // Only diagnostic logging happens in this block
        checks: {
            // Besides logging, the throttle branch calls checkLimit with zero and the last step
            // calls it with the wait limit. With a null initializer array the first matching case
            // ends the block, checked in order: a session that is not open, a restricted throttle,
            // a wait limit of zero or less; only when none matches does the timed checkLimit run.
            if (!SessionManager.getSessionStateOf(manager).status
                    .isOpen()) {
                Logger.log(SessionContext.getLogger(), decodeString(7244, -12798) + tableId,
                    requestSenderContext.connection.getId());
                if (debugs == null) {
                    break checks;
                }
            }
            // A restricted throttle with no requested limit gets an immediate checkLimit with zero
            // wait; a restricted throttle with a limit is only logged.
            if (throttle != null && !throttle.isUnrestricted()) {
                if (requestInfo.getLimit() == null) {
                    Logger.log(SessionContext.getLogger(), decodeString(7238, 12066) + tableId
                        + decodeString(7248, -17640),
                        requestSenderContext.connection.getId());
                    subscriptionHelper
                            .checkLimit(
                                tableId,
                                0);
                    if (debugs == null) {
                        break checks;
                    }
                }
                Logger.log(SessionContext.getLogger(), decodeString(7237, -24831) + tableId,
                    requestSenderContext.connection.getId());
                if (debugs == null) {
                    break checks;
                }
            }
            // A wait limit of zero or less skips the timed check. For example, with a wait limit
            // of 500 and no earlier match, checkLimit(tableId, 500) runs, and a returned duration
            // of 120 is logged with the table id.
            if (SessionContext.getWaitLimit() <= 0) {
                Logger.log(SessionContext.getLogger(), decodeString(7285, -10146) + tableId,
                    requestSenderContext.connection.getId());
                if (debugs == null) {
                    break checks;
                }
            }
            long duration = subscriptionHelper
                .checkLimit(tableId, SessionContext.getWaitLimit());
            if (duration > 0L) {
                Logger.log(
                    SessionContext.getLogger(),
                    decodeString(7253, 31983) + duration
                        + decodeString(7256, -26356) + tableId,
                    requestSenderContext.connection.getId());
            }
        }
        // configure receives the requested limit, which may be null, and the inverse of
        // completeAfterSwitch.
        subscriptionHelper
                .configure(
                    requestInfo.getLimit(),
                    !completeAfterSwitch);

        // The request is bound to the table parameter, and the error listener, holding this
        // handler, completeAfterSwitch and requestToEnd, is registered on the pipeline before the
        // subscribe stage binds the stream.
        requestSenderContext.request
                    .bind(requestField);
        returnPipeline
                    .addErrorListener(
                        new ErrorListener(
                            this,
                            completeAfterSwitch,
                            requestToEnd));

        // The result is the outcome of the subscribe stage, looked up under the session's
        // subscribe stage key, binding the request to the manager.
        return returnPipeline
                    .stage(SessionContext.getSubscribeStageKey(session))
                    .bindStream(requestSenderContext, manager, false,
                        returnPipeline);
    }

    /**
     * Runs unsubscribe and converts its failures. On success it returns null, and with assertions
     * on it requires unsubscribe to have returned null too. RequestFailedException is answered
     * with a failure reply and the method still returns null; FilterException is answered and then
     * aborts with RequestAbortedException. Server, transport, runtime and Error failures are
     * rethrown as ServingFailure, ClientException or ConnectionException without a reply; other
     * checked exceptions pass through unchanged.
     */
    @Override
    public StageOutcome subscribe(
            ClientContext clientContext,
            RequestOptions itemRequest,
            boolean completeAfterSwitch,
            boolean internal,
            Pipeline returnPipeline)
        throws
            ServingFailure,
            BadRequestException,
            ConnectionException,
            AuthException,
            ClientException,
            IOException,
            RequestAbortedException,
            StreamException,
            ServiceException,
            BodyException,
            RequestRejectedException, ProtocolException, AccessException, LimitExceededException, SessionFailure,
            com.soldanor.net.errors.ConnectionException {
        DebugSwitch[] debugs = SessionHandler.getInitializers();
        try {
            StageOutcome pipeline = unsubscribe(
                    clientContext, itemRequest, completeAfterSwitch, internal, returnPipeline);
            if (!assertionsDisabled && pipeline != null) {
                throw new AssertionError();
            }
            return null;
        } catch (RequestFailedException commandEx) {
            // Each replying path asserts the response is still uncommitted, because it prepares
            // and writes a new response.
            if (!assertionsDisabled && clientContext.response.isCommitted()) {
                throw new AssertionError();
            }

            Logger.log(SessionContext.getLogger(),
                decodeString(7262, 15894) + commandEx.getMessage(),
                clientContext.connection.getId());
            // The failure reply uses the exception's reason and that reason's status, then closes
            // the response; control then reaches the final return null.
            clientContext.response.prepare(clientContext.request,
                clientContext.connection.getId(), clientContext.auth);
            clientContext.auth
                    .replyTo(clientContext.response.getChannel())
                    .sendFailure(commandEx.getReason(),
                        commandEx.getReason().status);
            clientContext.response.close();
        } catch (FilterException filterEx) {
            if (!assertionsDisabled && clientContext.response.isCommitted()) {
                throw new AssertionError();
            }

            Logger.log(SessionContext.getLogger(), filterEx.getLogMessage(),
                clientContext.connection.getId());
            clientContext.response.prepare(clientContext.request,
                clientContext.connection.getId(), clientContext.auth);
            // When the filter failure has details they are sent; otherwise only the limit-error
            // flag is sent as status. With a non-null initializer array the status follows the
            // details as well.
            if (filterEx.hasDetails()) {
                clientContext.auth
                        .replyTo(clientContext.response.getChannel())
                        .sendDetails(filterEx.getDetails());
                if (debugs != null) {
                    clientContext.auth
                            .replyTo(clientContext.response.getChannel())
                            .sendStatus(filterEx.isLimitError());
                }
            } else {
                clientContext.auth
                        .replyTo(clientContext.response.getChannel())
                        .sendStatus(filterEx.isLimitError());
            }
            clientContext.response.close();
            // Thrown after the reply is closed, so the caller receives the abort with the client
            // already answered.
            throw new RequestAbortedException();

        } catch (ServerException serverEx) {
            if (!assertionsDisabled && clientContext.response.isCommitted()) {
                throw new AssertionError();
            }

            // Only internal calls get a logged ClientException; a call that is not internal
            // becomes a ServingFailure.
            if (!internal) {
                throw new ServingFailure(
                    decodeString(7280, 11146));
            }

            SessionContext.getLogger().info(decodeString(7259, 4508));
            throw new ClientException(decodeString(7294, 19373));
        } catch (TransportException transportEx) {
            if (!assertionsDisabled && clientContext.response.isCommitted()) {
                throw new AssertionError();
            }

            // The transport message is appended to a fixed prefix in the new ConnectionException.
            throw new ConnectionException(decodeString(
                7247, 4326)
                + transportEx.getMessage());
        } catch (RuntimeException rex) {
            // Runtime exceptions are logged with their stack trace and wrapped as ServingFailure
            // with false; whether the response was committed only picks different log and
            // exception texts.
            if (clientContext.response.isCommitted()) {
                SessionContext.getLogger().error(
                    decodeString(7282, 7237), rex);
                throw new ServingFailure(
                    decodeString(7254, -2225)
                        + rex.toString(),
                    false);
            }

            SessionContext.getLogger().error(
                decodeString(7242, -27364), rex);
            throw new ServingFailure(
                decodeString(7255, 12616)
                    + rex.toString(),
                false);
        } catch (Error err) {
            // Same handling as for runtime exceptions, applied to Error, so errors thrown below
            // also leave as ServingFailure.
            if (clientContext.response.isCommitted()) {
                SessionContext.getLogger().error(
                    decodeString(7283, 3667), err);
                throw new ServingFailure(
                    decodeString(7243, -14778)
                        + err.toString(),
                    false);
            }

            SessionContext.getLogger().error(
                decodeString(7249, -31544), err);
            throw new ServingFailure(decodeString(7286, -28342)
                + err.toString(), false);
        }
        // Reached only after the RequestFailedException reply, since every other path returns or
        // throws earlier.
        return null;
    }

    /**
     * Returns the text for stringId, decoding it on first use and caching the interned result. The
     * id is XORed with 0x1c52 (7250) and cut to 16 bits to pick a slot, so 7250 maps to slot 0 and
     * 7251 to slot 1. A slot without an encoded entry returns at once and is left uncached. mask
     * supplies the two starting keys, and its bits above the low 16 are ignored.
     */
    private static String decodeString(int stringId, int mask) {
        int id = (stringId ^ 0x1c52) & 0xffff;

        if (decodedStrings[id] == null)
        {
            if (encodedStrings[id] == null) return ""; // empty table
            char[] encodedChars = encodedStrings[id].toCharArray();

            int c;

            // The low byte of the first encoded char selects a value c from this fixed table; c is
            // then subtracted from both key bytes.
            switch (encodedChars[0] & 0xff)
            {
            case 0:
                c = 10;
                break;
            case 1:
                c = 140;
                break;
            case 2:
                c = 49;
                break;
            case 3:
                c = 137;
                break;
            case 4:
                c = 142;
                break;
            case 5:
                c = 120;
                break;
            case 6:
                c = 67;
                break;
            case 7:
                c = 0;
                break;
            case 8:
                c = 164;
                break;
            case 9:
                c = 199;
                break;
            case 10:
                c = 122;
                break;
            case 11:
                c = 51;
                break;
            case 12:
                c = 85;
                break;
            case 13:
                c = 113;
                break;
            case 14:
                c = 246;
                break;
            case 15:
                c = 75;
                break;
            case 16:
                c = 69;
                break;
            case 17:
                c = 66;
                break;
            case 18:
                c = 6;
                break;
            case 19:
                c = 19;
                break;
            case 20:
                c = 25;
                break;
            case 21:
                c = 232;
                break;
            case 22:
                c = 144;
                break;
            case 23:
                c = 172;
                break;
            case 24:
                c = 234;
                break;
            case 25:
                c = 178;
                break;
            case 26:
                c = 188;
                break;
            case 27:
                c = 52;
                break;
            case 28:
                c = 143;
                break;
            case 29:
                c = 179;
                break;
            case 30:
                c = 33;
                break;
            case 31:
                c = 81;
                break;
            case 32:
                c = 34;
                break;
            case 33:
                c = 170;
                break;
            case 34:
                c = 145;
                break;
            case 35:
                c = 80;
                break;
            case 36:
                c = 176;
                break;
            case 37:
                c = 55;
                break;
            case 38:
                c = 28;
                break;
            case 39:
                c = 20;
                break;
            case 40:
                c = 159;
                break;
            case 41:
                c = 136;
                break;
            case 42:
                c = 252;
                break;
            case 43:
                c = 203;
                break;
            case 44:
                c = 161;
                break;
            case 45:
                c = 56;
                break;
            case 46:
                c = 86;
                break;
            case 47:
                c = 59;
                break;
            case 48:
                c = 228;
                break;
            case 49:
                c = 186;
                break;
            case 50:
                c = 184;
                break;
            case 51:
                c = 91;
                break;
            case 52:
                c = 23;
                break;
            case 53:
                c = 87;
                break;
            case 54:
                c = 11;
                break;
            case 55:
                c = 40;
                break;
            case 56:
                c = 22;
                break;
            case 57:
                c = 125;
                break;
            case 58:
                c = 124;
                break;
            case 59:
                c = 68;
                break;
            case 60:
                c = 201;
                break;
            case 61:
                c = 160;
                break;
            case 62:
                c = 50;
                break;
            case 63:
                c = 139;
                break;
            case 64:
                c = 79;
                break;
            case 65:
                c = 196;
                break;
            case 66:
                c = 5;
                break;
            case 67:
                c = 148;
                break;
            case 68:
                c = 95;
                break;
            case 69:
                c = 117;
                break;
            case 70:
                c = 195;
                break;
            case 71:
                c = 108;
                break;
            case 72:
                c = 38;
                break;
            case 73:
                c = 192;
                break;
            case 74:
                c = 90;
                break;
            case 75:
                c = 107;
                break;
            case 76:
                c = 174;
                break;
            case 77:
                c = 93;
                break;
            case 78:
                c = 233;
                break;
            case 79:
                c = 112;
                break;
            case 80:
                c = 78;
                break;
            case 81:
                c = 65;
                break;
            case 82:
                c = 146;
                break;
            case 83:
                c = 98;
                break;
            case 84:
                c = 114;
                break;
            case 85:
                c = 43;
                break;
            case 86:
                c = 53;
                break;
            case 87:
                c = 131;
                break;
            case 88:
                c = 163;
                break;
            case 89:
                c = 61;
                break;
            case 90:
                c = 229;
                break;
            case 91:
                c = 72;
                break;
            case 92:
                c = 103;
                break;
            case 93:
                c = 235;
                break;
            case 94:
                c = 202;
                break;
            case 95:
                c = 111;
                break;
            case 96:
                c = 130;
                break;
            case 97:
                c = 21;
                break;
            case 98:
                c = 48;
                break;
            case 99:
                c = 227;
                break;
            case 100:
                c = 18;
                break;
            case 101:
                c = 83;
                break;
            case 102:
                c = 150;
                break;
            case 103:
                c = 151;
                break;
            case 104:
                c = 189;
                break;
            case 105:
                c = 76;
                break;
            case 106:
                c = 36;
                break;
            case 107:
                c = 119;
                break;
            case 108:
                c = 41;
                break;
            case 109:
                c = 171;
                break;
            case 110:
                c = 205;
                break;
            case 111:
                c = 169;
                break;
            case 112:
                c = 37;
                break;
            case 113:
                c = 4;
                break;
            case 114:
                c = 1;
                break;
            case 115:
                c = 185;
                break;
            case 116:
                c = 73;
                break;
            case 117:
                c = 47;
                break;
            case 118:
                c = 100;
                break;
            case 119:
                c = 219;
                break;
            case 120:
                c = 89;
                break;
            case 121:
                c = 24;
                break;
            case 122:
                c = 27;
                break;
            case 123:
                c = 181;
                break;
            case 124:
                c = 57;
                break;
            case 125:
                c = 197;
                break;
            case 126:
                c = 247;
                break;
            case 127:
                c = 96;
                break;
            case 128:
                c = 45;
                break;
            case 129:
                c = 198;
                break;
            case 130:
                c = 138;
                break;
            case 131:
                c = 70;
                break;
            case 132:
                c = 121;
                break;
            case 133:
                c = 3;
                break;
            case 134:
                c = 250;
                break;
            case 135:
                c = 46;
                break;
            case 136:
                c = 153;
                break;
            case 137:
                c = 64;
                break;
            case 138:
                c = 167;
                break;
            case 139:
                c = 204;
                break;
            case 140:
                c = 240;
                break;
            case 141:
                c = 31;
                break;
            case 142:
                c = 230;
                break;
            case 143:
                c = 16;
                break;
            case 144:
                c = 225;
                break;
            case 145:
                c = 14;
                break;
            case 146:
                c = 156;
                break;
            case 147:
                c = 173;
                break;
            case 148:
                c = 15;
                break;
            case 149:
                c = 255;
                break;
            case 150:
                c = 127;
                break;
            case 151:
                c = 88;
                break;
            case 152:
                c = 187;
                break;
            case 153:
                c = 244;
                break;
            case 154:
                c = 74;
                break;
            case 155:
                c = 106;
                break;
            case 156:
                c = 168;
                break;
            case 157:
                c = 158;
                break;
            case 158:
                c = 251;
                break;
            case 159:
                c = 129;
                break;
            case 160:
                c = 216;
                break;
            case 161:
                c = 123;
                break;
            case 162:
                c = 183;
                break;
            case 163:
                c = 175;
                break;
            case 164:
                c = 207;
                break;
            case 165:
                c = 105;
                break;
            case 166:
                c = 237;
                break;
            case 167:
                c = 8;
                break;
            case 168:
                c = 238;
                break;
            case 169:
                c = 162;
                break;
            case 170:
                c = 30;
                break;
            case 171:
                c = 157;
                break;
            case 172:
                c = 231;
                break;
            case 173:
                c = 110;
                break;
            case 174:
                c = 212;
                break;
            case 175:
                c = 135;
                break;
            case 176:
                c = 226;
                break;
            case 177:
                c = 104;
                break;
            case 178:
                c = 44;
                break;
            case 179:
                c = 149;
                break;
            case 180:
                c = 208;
                break;
            case 181:
                c = 224;
                break;
            case 182:
                c = 152;
                break;
            case 183:
                c = 102;
                break;
            case 184:
                c = 71;
                break;
            case 185:
                c = 193;
                break;
            case 186:
                c = 134;
                break;
            case 187:
                c = 182;
                break;
            case 188:
                c = 115;
                break;
            case 189:
                c = 94;
                break;
            case 190:
                c = 35;
                break;
            case 191:
                c = 118;
                break;
            case 192:
                c = 133;
                break;
            case 193:
                c = 236;
                break;
            case 194:
                c = 54;
                break;
            case 195:
                c = 166;
                break;
            case 196:
                c = 92;
                break;
            case 197:
                c = 7;
                break;
            case 198:
                c = 109;
                break;
            case 199:
                c = 58;
                break;
            case 200:
                c = 116;
                break;
            case 201:
                c = 17;
                break;
            case 202:
                c = 222;
                break;
            case 203:
                c = 42;
                break;
            case 204:
                c = 132;
                break;
            case 205:
                c = 101;
                break;
            case 206:
                c = 220;
                break;
            case 207:
                c = 253;
                break;
            case 208:
                c = 211;
                break;
            case 209:
                c = 200;
                break;
            case 210:
                c = 243;
                break;
            case 211:
                c = 63;
                break;
            case 212:
                c = 209;
                break;
            case 213:
                c = 248;
                break;
            case 214:
                c = 214;
                break;
            case 215:
                c = 254;
                break;
            case 216:
                c = 180;
                break;
            case 217:
                c = 242;
                break;
            case 218:
                c = 218;
                break;
            case 219:
                c = 215;
                break;
            case 220:
                c = 245;
                break;
            case 221:
                c = 147;
                break;
            case 222:
                c = 241;
                break;
            case 223:
                c = 99;
                break;
            case 224:
                c = 223;
                break;
            case 225:
                c = 194;
                break;
            case 226:
                c = 12;
                break;
            case 227:
                c = 239;
                break;
            case 228:
                c = 60;
                break;
            case 229:
                c = 77;
                break;
            case 230:
                c = 217;
                break;
            case 231:
                c = 221;
                break;
            case 232:
                c = 32;
                break;
            case 233:
                c = 190;
                break;
            case 234:
                c = 191;
                break;
            case 235:
                c = 154;
                break;
            case 236:
                c = 141;
                break;
            case 237:
                c = 210;
                break;
            case 238:
                c = 82;
                break;
            case 239:
                c = 126;
                break;
            case 240:
                c = 9;
                break;
            case 241:
                c = 29;
                break;
            case 242:
                c = 249;
                break;
            case 243:
                c = 155;
                break;
            case 244:
                c = 213;
                break;
            case 245:
                c = 97;
                break;
            case 246:
                c = 165;
                break;
            case 247:
                c = 62;
                break;
            case 248:
                c = 2;
                break;
            case 249:
                c = 84;
                break;
            case 250:
                c = 13;
                break;
            case 251:
                c = 177;
                break;
            case 252:
                c = 39;
                break;
            case 253:
                c = 206;
                break;
            case 254:
                c = 128;
                break;
            default:
                c = 26;
                break;
            }

            // Both keys are mask bytes minus c, wrapped into 0..255. For example, mask 10995 is
            // 0x2AF3, so with c = 50 currKey = 243 - 50 = 193 and nextKey = 42 - 50 + 256 = 248. A
            // negative mask works the same way because only its low 16 bits are used.
            int currKey = (mask & 0xff) - c;
            if (currKey < 0)
                currKey += 256;

            int nextKey = ((mask & 0xffff) >>> 8) - c;
            if (nextKey < 0)
                nextKey += 256;

            // Even positions use currKey and odd positions nextKey, so the two keys advance
            // independently. After each char is unmasked, its key is rotated right by 3 bits
            // within a byte and XORed with the unmasked char. Each char therefore depends on all
            // earlier chars of the same parity, so decoding has to run from index 0 in order.
            for (int i = 0; i < encodedChars.length; i++) {
                if (i % 2 == 0) {
                    encodedChars[i] ^= currKey;
                    // For example, 193 (11000001) rotates to 56 (00111000) before the XOR; the
                    // final mask keeps the key within one byte.
                    currKey = ((currKey >>> 3 | currKey << 5) ^ encodedChars[i])
                            & 0xff;
                } else {
                    encodedChars[i] ^= nextKey;
                    nextKey = ((nextKey >>> 3 | nextKey << 5) ^ encodedChars[i])
                            & 0xff;
                }
            }
            // Interned and stored, so later calls with the same id return the cached string
            // without decoding again.
            decodedStrings[id] = new String(encodedChars).intern();
        }
        return decodedStrings[id];
    }

    /**
     * Raw per-slot entries filled by the static initializer; decodeString uses each entry's first
     * char to pick c and then unmasks the whole entry, first char included.
     */
    private static final String[] encodedStrings;
    /**
     * Cache filled on demand, with the same 45 slots as the encoded table and indexed by the slot
     * decodeString computes.
     */
    private static final String[] decodedStrings;

    // Splits two packed data blocks into length-prefixed segments and unmasks each one
    static {
        String rawData = "";
        int currIndex = 0;
        int sourcePos = rawData.length();
        // The cursor starts at -1 and the first segment length is fixed (19 here, 14 for the
        // second block); after each segment, the next char holds the following segment's length.
        // For example, the first pass takes chars 0 to 18, moves the cursor to 19, reads the
        // length there, and the next pass starts at 20.
        int stepSize = 19;
        int cursor = -1;
        int seed = 57;
        boolean secondBlock = false;
        // Holds up to 45 segments from both blocks in order; currIndex is not reset, so the second
        // block continues where the first stopped.
        String[] dataArray = new String[45];

        while (true) {
            if (rawData.length() == 0) break; // the string table was left empty
            cursor++;
            String segment = rawData.substring(cursor, cursor + stepSize);
            char[] chars = segment.toCharArray();

            // Each char is XORed with seed ^ mod, where mod cycles through seven fixed values by
            // position within the segment. For example, position 8 uses the same mod as position
            // 1, and the seed differs per block: 57 here, 98 for the second.
            for (int i = 0; i < chars.length; i++) {
                int mod;
                switch (i % 7) {
                case 0:
                    mod = 85;
                    break;
                case 1:
                    mod = 38;
                    break;
                case 2:
                    mod = 35;
                    break;
                case 3:
                    mod = 75;
                    break;
                case 4:
                    mod = 74;
                    break;
                case 5:
                    mod = 66;
                    break;
                default:
                    mod = 32;
                    break;
                }
                chars[i] = (char) (chars[i] ^ (seed ^ mod));
            }

            dataArray[currIndex++] = new String(chars).intern();
            cursor += stepSize;
            // While the cursor is still inside the block, the char under it is the next segment's
            // length.
            if (cursor < sourcePos) {
                stepSize = rawData.charAt(cursor);
                continue;
            }
            // At the end of a block the loop stops if this was the second; otherwise it switches
            // to the second block's data, first length 14 and seed 98, restarting the cursor at
            // -1.
            if (secondBlock) {
                break;
            }
            rawData = "";
            sourcePos = rawData.length();
            stepSize = 14;
            cursor = -1;
            seed = 98;
            secondBlock = true;
        }

        // Both arrays have 45 slots, so any slot decodeString computes has to lie below 45 or the
        // lookup throws ArrayIndexOutOfBoundsException.
        encodedStrings = dataArray;
        decodedStrings = new String[45];
    }
}
