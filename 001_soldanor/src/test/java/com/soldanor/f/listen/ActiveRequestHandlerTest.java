/*
 * Tests ActiveRequestHandler, built by reflection with different SessionContexts, as it opens
 * sessions, authenticates users and refuses requests. Answers to the client go through a stub
 * channel into written, and request() clears written first, so answer() holds only the latest
 * request's reply. Bindings live in SessionAdapter's static dispatcher, which all tests share, so
 * each test uses table names of its own (t1 to t7).
 */
package com.soldanor.f.listen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldanor.async.Pipeline;
import com.soldanor.async.exec.ExecutorSpec;
import com.soldanor.client.ClientInfo;
import com.soldanor.kernel.engine.BaseClientException;
import com.soldanor.net.channel.Channel;
import com.soldanor.net.channel.ListenerSettings;
import com.soldanor.request.RequestAbortedException;
import com.soldanor.request.RequestParameters;
import com.soldanor.session.ClientContext;
import com.soldanor.session.RequestState;
import com.soldanor.session2.buffer.Priority;
import com.soldanor.util.ValueHolder;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import org.junit.jupiter.api.Test;

/** The handler's constructor is private and nothing of the program creates it: the tests make it by reflection. */
class ActiveRequestHandlerTest {

    private final ByteArrayOutputStream written = new ByteArrayOutputStream();

    private final Channel channel = new Channel() {
        public ListenerSettings getFlags() { return new ListenerSettings("http", "127.0.0.1", 0); }
        public InetAddress getRemoteAddress() { return InetAddress.getLoopbackAddress(); }
        public int read(ByteBuffer into, long timeout) { return -1; }
        public void write(ByteBuffer from) { written.write(from.array(), from.position(), from.remaining()); }
        public void close() { }
    };

    private final StreamBinder binder = new StreamBinder();

    private final RequestOptions options = new RequestOptions(false, false, 0);

    static ActiveRequestHandler handler(SessionContext context) throws Exception {
        // The constructor is private, so setAccessible is needed before newInstance.
        Constructor<ActiveRequestHandler> constructor = ActiveRequestHandler.class.getDeclaredConstructor(SessionContext.class);
        constructor.setAccessible(true);
        return constructor.newInstance(context);
    }

    /** A request for the session of the table, from a client whose connection allows 10 updates a second. */
    ClientContext request(String table, String limit, RequestState credentials, boolean permitted) {
        // Clearing here keeps earlier answers out of the next check.
        written.reset();
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("table", table);
        if (limit != null) {
            parameters.put("limit", limit);
        }
        // The connection allows 10 updates a second; a "limit" above that is refused, as t5 with
        // 50 shows, while t1 with 5 passes. The Auth map knows only user ann with password
        // "secret".
        return new ClientContext(new ClientContext.Connection("c1", channel, 10, true),
            new ClientContext.Request(new RequestParameters(parameters, credentials, new ClientInfo("auth", false))),
            new ClientContext.Auth(Map.of("ann", "secret"), credentials != null, false), permitted);
    }

    static Pipeline pipeline() {
        return new Pipeline(null, new ExecutorSpec(null, false, null, null));
    }

    String answer() {
        return written.toString(StandardCharsets.UTF_8);
    }

    @Test
    void aRequestOpensBindsAndStartsTheSessionItNames() throws Exception {
        ActiveRequestHandler handler = handler(new SessionContext(true, false, null, binder));
        assertNull(handler.subscribe(request("t1", "5", null, false), options, false, true, pipeline()));
        assertTrue(SessionAdapter.getDispatcher().isBound("t1"));
        // Dispatching on a bound table writes nothing to the client.
        SessionAdapter.getDispatcher().dispatch("t1", Priority.NORMAL.level(), false);
        assertEquals("", answer());
    }

    @Test
    void aUserIsAuthenticatedBeforeItsRequestGoesOn() throws Exception {
        ActiveRequestHandler sessions = handler(new SessionContext(true, false, null, binder));
        // This handler authenticates and hands accepted requests on to sessions, the handler built
        // with authentication off.
        ActiveRequestHandler handler = handler(new SessionContext(true, true, new AuthenticatedRequest(sessions), binder));
        RequestState ann = new RequestState("ann", new ValueHolder("secret"), "secret", null);
        ClientContext client = request("t2", null, ann, true);
        handler.subscribe(client, options, false, true, pipeline());
        assertTrue(SessionAdapter.getDispatcher().isBound("t2"));
        // Once ann is accepted, the client's credentials are the same RequestState object that was
        // passed in.
        assertSame(ann, client.auth.getCredentials());

        // A wrong password leaves the table unbound and gets a 401 answer.
        handler.subscribe(request("t3", null, new RequestState("ann", new ValueHolder("guess"), "guess", null), true),
            options, false, true, pipeline());
        assertFalse(SessionAdapter.getDispatcher().isBound("t3"));
        assertTrue(answer().endsWith("\r\n\r\nERROR 401 wrong user or password \r\n"), answer());
    }

    @Test
    void aFailureOfTheStageAnAuthenticatedRequestGoesOnThroughIsToldToTheClient() throws Exception {
        // This stage fails every request; its message shows up in parentheses after "session setup
        // failed", with status 500.
        AuthStage failing = (context, request, options, pipeline) -> {
            throw new BaseClientException("no pool");
        };
        RemoteStreamService handler = handler(new SessionContext(true, true, failing, binder));
        // run as a stage of the request's pipeline, as the request is handled
        Pipeline pipeline = pipeline();
        // The handler runs as a stage created on the pipeline, not called directly, so the failure
        // goes through the stage's handling before it reaches the client.
        pipeline.createStage(handler, new ExecutorSpec(null, false, null, null)).subscribe(
            request("t7", null, new RequestState("ann", new ValueHolder("secret"), "secret", null), true),
            options, false, true, pipeline);
        assertTrue(answer().endsWith("\r\n\r\nERROR 500 session setup failed (no pool)\r\n"), answer());
    }

    @Test
    void refusalsAreToldToTheClient() throws Exception {
        // With the first flag false, every request is refused with 403.
        ActiveRequestHandler closed = handler(new SessionContext(false, false, null, binder));
        closed.subscribe(request("t4", null, null, false), options, false, true, pipeline());
        assertTrue(answer().endsWith("\r\n\r\nERROR 403 not permitted\r\n"), answer());

        ActiveRequestHandler handler = handler(new SessionContext(true, false, null, binder));
        // A limit above the connection's 10 updates a second writes LIMIT and then aborts the
        // request with RequestAbortedException.
        assertThrows(RequestAbortedException.class,
            () -> handler.subscribe(request("t5", "50", null, true), options, false, true, pipeline()));
        assertTrue(answer().endsWith("\r\n\r\nLIMIT\r\n"), answer());

        handler.subscribe(request("t6", null, null, true), options, false, true, pipeline());
        // The second open of t6 fails and names the table in its 500 answer.
        handler.subscribe(request("t6", null, null, true), options, false, true, pipeline());
        assertTrue(answer().endsWith("\r\n\r\nERROR 500 session setup failed (A session is open already under t6)\r\n"), answer());
        // Refused requests leave no table bound.
        assertFalse(SessionAdapter.getDispatcher().isBound("t4") || SessionAdapter.getDispatcher().isBound("t5"));
    }
}
