package com.soldanor.client;

import com.soldanor.async.PassThroughInvoker;
import com.soldanor.async.Pipeline;
import com.soldanor.async.Stage;
import com.soldanor.async.StageOutcome;
import com.soldanor.buffer2.AssertionSwitch;
import com.soldanor.http.ParseContext;
import com.soldanor.init.HandlerException;
import com.soldanor.init.InitException;
import com.soldanor.init.Logger;
import com.soldanor.net.channel.ErrorInfo;
import com.soldanor.timer.Message;
import com.soldanor.timer.WorkerGroup;
import com.soldanor.util.ServingFailure;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Locale;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * An HTTP connection opened to a peer. Its requests go out one after the other on its worker (its lock):
 * each is written by the {@link Handler} chain ({@link RequestHandler2}), then its answer is read by the
 * {@link Converter} chain ({@link RetryingSessionHandler}). A transport that fails, or an answer that refuses
 * the request, stops the connection.
 */
public class ConnectionContext {

    private static final Logger log = Logger.getLogger("com.soldanor.client.peer");

    private static final Stages stages = new Stages();

    private final Transport transport;

    private final WorkerGroup lock;

    private final ChannelManager manager = new ChannelManager();

    private final Handler sender;

    private final Converter receiver;

    private final RoundIn roundIn = this::readAnswer;

    private final FailureStage dispatcher = this::recover;

    /** Requests that went out and whose answer is not read yet. */
    private int awaiting;

    public ConnectionContext(String host, int port, WorkerGroup lock) throws IOException {
        this.transport = new Transport(new Socket(host, port));
        this.lock = lock;
        RequestHandler2 handler = new RequestHandler2(this, null);
        handler.setNext(handler);
        this.sender = handler;
        RetryingSessionHandler converter = new RetryingSessionHandler(this);
        converter.setNext(converter);
        this.receiver = converter;
    }

    /** Sends the request and reads its answer, on the connection's worker; the future ends with them. */
    public Future<?> send(AssertionSwitch request) {
        if (!manager.isRunning()) {
            throw new IllegalStateException("Connection " + transport.getId() + " is stopped");
        }
        FutureTask<Void> task = new FutureTask<Void>(() -> exchange(request), null);
        lock.submit(new Message(true) {
            @Override
            public void run() {
                task.run();
            }
        });
        return task;
    }

    private void exchange(AssertionSwitch request) {
        Pipeline pipeline = new Pipeline(sender, new PassThroughInvoker());
        try {
            pipeline.start(sender).connect(request, pipeline);
            if (pipeline.getFailure() == null && !transport.getState().isFailed()) {
                pipeline.start(receiver).finish(request, pipeline);
            }
        } catch (RequestException | InitException | HandlerException e) {
            // the future ends with the failure of the stage
            throw new RuntimeException(e);
        }
    }

    public ChannelManager getChannelManager() {
        return manager;
    }

    Transport getTransport() {
        return transport;
    }

    WorkerGroup getLock() {
        return lock;
    }

    /** A request the peer refused: it is logged with the reason. */
    void handleError(ParseContext request, String detail) {
        log.warn("Request " + request + " refused by " + transport.getId() + ": " + detail);
    }

    void close() {
        transport.close();
    }

    static Logger getLogger() {
        return log;
    }

    static Stages stages() {
        return stages;
    }

    static RoundIn getRoundIn(ConnectionContext context) {
        return context.roundIn;
    }

    static FailureStage getDispatcher(ConnectionContext context) {
        return context.dispatcher;
    }

    /** A request that could not go out. */
    static void onRequestError(ConnectionContext context, String detail) {
        log.warn("Request not sent on " + context.transport.getId() + ": " + detail);
    }

    /** A request went out: its answer is awaited. */
    static void handleFailure(ConnectionContext context) {
        context.awaiting++;
    }

    /** Ends the connection after its transport failed: it stops as failed. */
    private StageOutcome recover(boolean ioFailure, boolean stateFailure, ErrorInfo error, Throwable failure,
            Pipeline pipeline) throws InitException {
        log.warn("Connection " + transport.getId() + " failed" + (error != null ? ": " + error : ""), failure);
        manager.getStatus().markFailed();
        manager.shutdown();
        close();
        return null;
    }

    /**
     * Reads the answer to the request that went out: the connection stops when the peer closes it, or when
     * the answer refuses the request (a status of 400 or more), which then fails with the answer's status line.
     */
    private StageOutcome readAnswer(AssertionSwitch request, Pipeline pipeline) throws RequestException, HandlerException {
        if (awaiting == 0) {
            return null;
        }
        awaiting--;
        String head;
        try {
            head = transport.readHead();
        } catch (IOException e) {
            transport.getState().setFailed(true);
            head = null;
        }
        if (head == null) {
            manager.shutdown();
            return null;
        }
        String statusLine = head.substring(0, head.indexOf("\r\n"));
        String[] status = statusLine.split(" ", 3);
        if (status.length < 2 || !status[1].matches("\\d{3}") || Integer.parseInt(status[1]) >= 400) {
            manager.shutdown();
            ParseContext refused;
            try {
                refused = request.parse();
            } catch (Exception e) {
                throw new HandlerException("Unreadable request", e);
            }
            throw new RequestException(refused, statusLine);
        }
        try {
            transport.skipBody(head);
        } catch (IOException e) {
            transport.getState().setFailed(true);
            manager.shutdown();
        }
        return null;
    }

    /** Reads the answer to a request that went out on a connection. */
    interface RoundIn extends Stage<RoundIn> {

        StageOutcome execute(AssertionSwitch request, Pipeline pipeline) throws RequestException, HandlerException;
    }

    /** Runs on a connection's transport once a request is written on it. */
    interface SendStage extends Stage<SendStage> {

        StageOutcome run(Transport transport, AssertionSwitch request, Pipeline pipeline) throws IOException, ServingFailure;
    }

    /** The stages the connections share. */
    static final class Stages {

        /** Sends out what is written of the request. */
        final SendStage send = (transport, request, pipeline) -> {
            transport.flush();
            return null;
        };
    }

    /** The socket of a connection, which fails for good at its first error. */
    static final class Transport {

        private final Socket socket;

        private final OutputStream out;

        private final InputStream in;

        private final State state = new State();

        Transport(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new BufferedOutputStream(socket.getOutputStream());
            this.in = socket.getInputStream();
        }

        String getId() {
            return socket.getInetAddress().getHostAddress() + ":" + socket.getPort();
        }

        State getState() {
            return state;
        }

        void write(byte[] bytes) throws IOException, ServingFailure {
            if (state.isFailed()) {
                throw new ServingFailure("Transport " + getId() + " failed");
            }
            try {
                out.write(bytes);
            } catch (IOException e) {
                state.setFailed(true);
                throw e;
            }
        }

        void flush() throws IOException {
            try {
                out.flush();
            } catch (IOException e) {
                state.setFailed(true);
                throw e;
            }
        }

        /** The head of the next answer, up to its empty line; null when the peer closed the connection first. */
        String readHead() throws IOException {
            StringBuilder head = new StringBuilder();
            int c;
            while (!head.toString().endsWith("\r\n\r\n")) {
                if ((c = in.read()) == -1) {
                    return null;
                }
                head.append((char) c);
            }
            return head.toString();
        }

        /** Reads past the body of the answer, as long as its head's Content-Length tells. */
        void skipBody(String head) throws IOException {
            for (String line : head.split("\r\n")) {
                if (line.toLowerCase(Locale.ENGLISH).startsWith("content-length:")) {
                    in.readNBytes(Integer.parseInt(line.substring(15).trim()));
                }
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                log.debug("Cannot close " + getId(), e);
            }
        }
    }

    /** Whether a transport has failed. */
    static final class State {

        private volatile boolean failed;

        boolean isFailed() {
            return failed;
        }

        void setFailed(boolean failed) {
            this.failed = failed;
        }
    }

    /** Whether a connection still runs, and how it ended. */
    public static final class ChannelManager {

        private volatile boolean running = true;

        private final Status status = new Status();

        public boolean isRunning() {
            return running;
        }

        public Status getStatus() {
            return status;
        }

        void shutdown() {
            running = false;
        }
    }

    /** How a connection ended: RUNNING until it is marked FAILED or STOPPED. */
    public static final class Status {

        private volatile String state = "RUNNING";

        void markFailed() {
            state = "FAILED";
        }

        void markStopped() {
            state = "STOPPED";
        }

        @Override
        public String toString() {
            return state;
        }
    }
}
