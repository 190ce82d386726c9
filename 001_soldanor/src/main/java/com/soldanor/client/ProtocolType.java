package com.soldanor.client;

/** The protocols a client session can come on. */
public enum ProtocolType {
    TLCP
}
