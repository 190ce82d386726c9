package com.soldanor.session;

/** What a bind request brings along to the session it binds to. */
public class BindContext {
}
