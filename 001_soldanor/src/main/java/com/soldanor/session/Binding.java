package com.soldanor.session;

/** The outcome of binding a request to a session. */
public class Binding {
}
