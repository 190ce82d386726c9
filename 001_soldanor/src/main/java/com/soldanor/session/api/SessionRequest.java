package com.soldanor.session.api;

import com.soldanor.session2.Handler;
import com.soldanor.session2.Interrupt;
import com.soldanor.session2.RequestException;
import com.soldanor.session2.RequestOutcome;
import com.soldanor.util.ServingFailure;

import java.io.IOException;

public interface SessionRequest {
    Integer getPriority();

    void attach(Handler handler) throws RequestException;

    void retry() throws RequestException;

    void complete(RequestOutcome outcome);

    long computeDelay(long time);

    void waitFor(long timeout) throws RequestException;

    long getStartTime();

    long computeRetry(long time);

    long computeTimeout(long time);

    void begin() throws RequestException;

    void reset();

    void flush();

    void setFlags(ServingFailure flags);

    void fail(IOException error);

    void setLimit(long limit);

    void fail(Throwable error);

    long getLatency();

    boolean hasCallback(SessionCallback callback);

    boolean isCallback(SessionCallback callback);

    /** The request was cut short: by a newer one, or by the end of its session. */
    void deliverInterrupt(Interrupt interrupt);

    /** The request failed on the connection that carried it. */
    void deliverFailure(ServingFailure flags);
}
