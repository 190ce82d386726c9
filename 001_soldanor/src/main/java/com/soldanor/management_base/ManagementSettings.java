package com.soldanor.management_base;

/** Where a {@link ManagementServer} is reached: the host name put in its address. */
public final class ManagementSettings {

    final String host;

    public ManagementSettings(String host) {
        this.host = host;
    }
}
