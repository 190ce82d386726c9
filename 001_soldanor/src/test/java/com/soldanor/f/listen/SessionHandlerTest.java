/*
 * Checks that a stream session passes each end and failure it is told about to its sink, and its
 * flush pacing to its controller. A list records every callback in arrival order, so one equality
 * check proves both where each call went and in what order.
 */
package com.soldanor.f.listen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.soldanor.session2.RequestException;
import com.soldanor.util.SessionFailure;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class SessionHandlerTest {

    @Test
    void passesTheSessionsEndsAndFailuresOnAndPacesFlushes() {
        List<Object> told = new ArrayList<>();
        // An empty anonymous subclass is enough, since every call under test is inherited from the
        // session handler.
        SessionHandler handler = new StreamSession(null) { };
        SessionHandler.setSink(handler, new SessionSink() {
            public void onStop() { told.add("stop"); }
            public void onRequestError(RequestException exc) { told.add(exc); }
            public void onThrowable(Throwable exc) { told.add(exc); }
            public void onSessionError(SessionFailure err) { told.add(err); }
            public void onIoError(IOException exc) { told.add(exc); }
        });
        // The controller is given the list's add method, so the flush interval lands in the same
        // list as the sink's events, as a boxed long.
        SessionHandler.setController(handler, told::add);

        IOException io = new IOException("lost");
        RequestException refused = new RequestException("refused");
        handler.onIoError(io);
        handler.onRequestError(refused);
        handler.onStop();
        handler.setFlushInterval(250L);

        // Io error, request error and stop each reach the sink unchanged and in call order, and
        // the flush interval reaches the controller last.
        assertEquals(List.of(io, refused, "stop", 250L), told);
    }
}
