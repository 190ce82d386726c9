package com.soldanor.session2.buffer;

/** The buffer of the updates a session has still to send. */
public class SessionBuffer {
}
