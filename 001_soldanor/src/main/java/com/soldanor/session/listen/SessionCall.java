package com.soldanor.session.listen;

/**
 * A call a client makes on its session, with the time it came in.
 */
public interface SessionCall {

    long getInTime();
}
