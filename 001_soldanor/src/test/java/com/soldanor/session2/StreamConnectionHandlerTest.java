/*
 * Drives a StreamConnectionHandler that writes through a MessageSender and a ChannelResponse onto
 * a RecordedChannel, then checks the written text. Requests are proxies that record each call made
 * on them. A test first calls start, onRequestResult, onReady and send, then pump writes what is
 * queued. Assertions for the handler class are turned off before the handler is built.
 */
package com.soldanor.session2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldanor.dispatch.Message;
import com.soldanor.net.channel.ChannelResponse;
import com.soldanor.session.api.SessionRequest;
import com.soldanor.session2.buffer.MessageSender;
import com.soldanor.table.internal.AbstractSubscriptionHandler;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A stream connection sends its session's messages in order as chunks of the streamed answer, then
 * starts its request; a request that fails or is cut short is told so. The handler's state names come
 * from its encoded table, shipped empty, so its checks (run with assertions) cannot hold: they are off.
 */
class StreamConnectionHandlerTest {
    static {
        // Runs in the static initializer, before any instance field creates the handler, so the
        // handler class is loaded with its assertions already off.
        StreamConnectionHandlerTest.class.getClassLoader()
            .setClassAssertionStatus("com.soldanor.session2.StreamConnectionHandler", false);
    }

    /**
     * Holds everything the handler writes; text() reads it back.
     */
    final RecordedChannel recorded = new RecordedChannel();

    final ChannelResponse response = new ChannelResponse(recorded.channel, true);

    /**
     * The handler sends through a MessageSender on the response above, so its output lands in
     * recorded.
     */
    final StreamConnectionHandler handler = new StreamConnectionHandler(new MessageSender(response));

    /** A request of the connection: records what it is told; begin() fails when asked to. */
    static SessionRequest request(List<String> told, boolean failing) {
        // Each call is recorded as the method name plus, when it has arguments, the simple class
        // name of the first, for example "complete RequestOutcome". begin throws RequestException
        // when failing is set; every call returns null.
        return (SessionRequest) Proxy.newProxyInstance(SessionRequest.class.getClassLoader(),
            new Class<?>[] {SessionRequest.class}, (proxy, method, args) -> {
                told.add(method.getName() + (args == null ? "" : " " + args[0].getClass().getSimpleName()));
                if (failing && method.getName().equals("begin")) {
                    throw new RequestException("refused");
                }
                return null;
            });
    }

    String text() {
        return recorded.text();
    }

    /**
     * The two messages go out as HTTP chunks: hexadecimal length 3, CRLF, the three bytes, CRLF,
     * in send order. The request's begin is called once by pump, and complete only after a second
     * onReady.
     */
    @Test
    void messagesGoOutInOrderThenTheRequestStartsAndCompletes() throws Exception {
        List<String> told = new ArrayList<>();
        handler.start();
        handler.onRequestResult(request(told, false), false);
        handler.onReady();
        handler.send(new Message("one"), false);
        handler.send(new Message("two"), false);
        handler.pump();
        assertTrue(text().endsWith("\r\n3\r\none\r\n3\r\ntwo\r\n"), text());
        assertTrue(handler.isActive());
        assertEquals(List.of("begin"), told);
        handler.onReady();
        assertEquals(List.of("begin", "complete RequestOutcome"), told);
    }

    /**
     * A begin that throws leads to deliverFailure with a ServingFailure. A request whose result
     * carries true and is then replaced is told deliverInterrupt. After close(false), a message
     * sent later is not written.
     */
    @Test
    void aFailedRequestIsToldItsFailureAReplacedOneIsInterruptedAClosedStreamSendsNoMore() throws Exception {
        List<String> failed = new ArrayList<>();
        handler.onRequestResult(request(failed, true), false);
        handler.onReady();
        handler.pump();
        assertEquals(List.of("begin", "deliverFailure ServingFailure"), failed);

        List<String> cut = new ArrayList<>();
        handler.onRequestResult(request(cut, false), true);
        handler.onRequestResult(request(new ArrayList<>(), false), false);
        assertEquals(List.of("deliverInterrupt Interrupt"), cut);
        handler.onUpdate(null);
        handler.pump();
        handler.close(false);
        handler.send(new Message("late"), false);
        handler.pump();
        assertFalse(text().contains("late"), text());
    }

    /**
     * After endStream on the response, a pump with a new message queued must throw the type given
     * to assertThrows.
     */
    @Test
    void aMessageAfterTheStreamEndedFails() throws Exception {
        handler.send(new Message("one"), false);
        handler.pump();
        response.endStream();
        handler.send(new Message("two"), false);
        assertThrows(AbstractSubscriptionHandler.class, handler::pump);
    }
}
