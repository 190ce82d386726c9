package com.soldanor.common.context;

/** The context of a client's request, handed with a subscription to its item groups. */
public interface RequestContext {
}
