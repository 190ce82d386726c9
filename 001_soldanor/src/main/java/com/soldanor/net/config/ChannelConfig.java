package com.soldanor.net.config;

/** Settings of a single connection; the name tells it in messages. */
public class ChannelConfig {

    public final String name;

    public ChannelConfig(String name) {
        this.name = name;
    }
}
