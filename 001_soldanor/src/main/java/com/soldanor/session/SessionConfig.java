package com.soldanor.session;

/** The settings a session was created with. */
public class SessionConfig {
}
