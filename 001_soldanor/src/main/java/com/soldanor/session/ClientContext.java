package com.soldanor.session;

import com.soldanor.client.RequestMode;
import com.soldanor.core.ConnectionInfo;
import com.soldanor.net.channel.Channel;
import com.soldanor.net.channel.ChannelResponse;
import com.soldanor.net.channel.ListenerSettings;
import com.soldanor.request.RequestParameters;
import com.soldanor.util.ParameterValue;
import com.soldanor.util.SafeString;
import com.soldanor.util.ValueHolder;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A client's request being served: the connection it came on, the request, its answer and the
 * client's authentication; and whether the client may open sessions where access is not open to all.
 * Also the switch the steps of the registry of sessions read to tell their usual path: on unless set off.
 */
public class ClientContext {
    private static volatile boolean initialized = true;

    static boolean isInitialized() {
        return initialized;
    }

    static boolean shouldInitialize() {
        return !initialized;
    }

    static void setInitialized(boolean value) {
        initialized = value;
    }

    public final Connection connection;

    public final Request request;

    public final Response response;

    public final Auth auth;

    private final boolean permitted;

    public ClientContext(Connection connection, Request request, Auth auth, boolean permitted) {
        this.connection = connection;
        this.request = request;
        this.response = new Response(new ChannelResponse(connection.channel, true));
        this.auth = auth;
        this.permitted = permitted;
    }

    public boolean isPermitted() {
        return permitted;
    }

    /** The client's connection: the listener it came on, the bandwidth it allows and whether it takes updates directly. */
    public static class Connection implements ConnectionInfo {
        private final String id;

        final Channel channel;

        private final double bandwidth;

        private final boolean direct;

        public Connection(String id, Channel channel, double bandwidth, boolean direct) {
            this.id = id;
            this.channel = channel;
            this.bandwidth = bandwidth;
            this.direct = direct;
        }

        public String getId() {
            return id;
        }

        /** The settings of the listener the connection came on. */
        public ListenerSettings getOptions() {
            return channel.getFlags();
        }

        /** The listener's port. */
        public int getPort() {
            return channel.getFlags().port;
        }

        /** An accepted connection is not retried. */
        public int getRetryCount() {
            return 0;
        }

        public String getAddress() {
            return channel.getRemoteAddress().getHostAddress();
        }

        /** The name of the listener the connection came on. */
        public SafeString getStatus() {
            return SafeString.valueOf(channel.getFlags().name);
        }

        public String getSessionId() {
            return id;
        }

        /** An accepted connection is connected already. */
        public void connect() {
        }

        public double getBandwidth() {
            return bandwidth;
        }

        public boolean supportsDirect() {
            return direct;
        }
    }

    /** The request: its parameters, the table (session) it is bound to and the credentials it runs with. */
    public static class Request {
        private final RequestParameters parameters;

        private volatile ParameterValue table;

        private volatile RequestState credentials;

        public Request(RequestParameters parameters) {
            this.parameters = parameters;
        }

        public RequestParameters getParameters() {
            return parameters;
        }

        public void bind(ParameterValue table) {
            this.table = table;
        }

        public ParameterValue getTable() {
            return table;
        }

        void setCredentials(RequestState credentials) {
            this.credentials = credentials;
        }

        public RequestState getCredentials() {
            return credentials;
        }
    }

    /** The answer to the request: its text is written to getChannel(), and close() sends it. */
    public static class Response {
        private final ChannelResponse out;

        private StringWriter body = new StringWriter();

        Response(ChannelResponse out) {
            this.out = out;
        }

        /** Starts the answer over, as plain text. */
        public void prepare(Request request, String connectionId, Auth auth) {
            body = new StringWriter();
            out.setHeader("Content-Type", "text/plain; charset=UTF-8");
        }

        public Writer getChannel() {
            return body;
        }

        /** Sends the answer; a connection that fails to take it is closed. */
        public void close() {
            try {
                out.send(body.toString().getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                out.getChannel().close();
            }
        }

        public boolean isCommitted() {
            return out.isCommitted();
        }
    }

    /** The client's authentication: the accounts it checks, the credentials it holds, and how it answers refusals. */
    public static class Auth {
        private final Map<String, String> accounts;

        private final boolean switchable;

        private final boolean needsParameter;

        private volatile RequestState credentials;

        /**
         * @param accounts the passwords by user name
         * @param switchable whether the client's connection is authenticated already, so that a request may only switch user
         * @param needsParameter whether a request with no credentials must carry a secret as a parameter
         */
        public Auth(Map<String, String> accounts, boolean switchable, boolean needsParameter) {
            this.accounts = accounts;
            this.switchable = switchable;
            this.needsParameter = needsParameter;
        }

        public boolean isSwitchable() {
            return switchable;
        }

        public boolean needsParameter() {
            return needsParameter;
        }

        public void setCredentials(RequestState credentials) {
            this.credentials = credentials;
        }

        public RequestState getCredentials() {
            return credentials;
        }

        /** Whether the secret is the user's password. */
        public boolean authenticate(String user, ValueHolder secret) {
            return secret.getValue().equals(accounts.get(user));
        }

        public Reply replyTo(Writer channel) {
            return new Reply(channel);
        }
    }

    /** Writes refusals to the client, one line each. */
    public static class Reply {
        private final Writer out;

        Reply(Writer out) {
            this.out = out;
        }

        /** Tells the client its request is refused; false when that could not be written. */
        public boolean sendError(RequestMode reason, String message) {
            return write("ERROR " + reason.status + " " + reason.name + " " + message);
        }

        public void sendFailure(RequestMode reason, int status) {
            write("ERROR " + status + " " + reason);
        }

        public void sendDetails(String details) {
            write("ERROR " + details);
        }

        /** Tells whether the refusal is for a limit. */
        public void sendStatus(boolean limit) {
            write(limit ? "LIMIT" : "REFUSED");
        }

        private boolean write(String line) {
            try {
                out.write(line + "\r\n");
                return true;
            } catch (IOException e) {
                return false;
            }
        }
    }
}
