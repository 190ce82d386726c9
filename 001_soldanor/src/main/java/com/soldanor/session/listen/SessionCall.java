package com.soldanor.session.listen;

/**
 * A call a client makes on its session.
 */
public interface SessionCall {
}
