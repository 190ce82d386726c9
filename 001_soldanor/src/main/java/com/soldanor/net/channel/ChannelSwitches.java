/*
 * Holds boolean switches that are read from the configuration once, when the class is loaded. The
 * fields are static final, so later configuration changes are not seen here.
 */
package com.soldanor.net.channel;

import com.soldanor.init.ConfigReader;

/** Switches, read once from the configuration, that change how connections behave in corner cases. */
final class ChannelSwitches {

    static final boolean continueAfterError = ConfigReader.getBoolean("channel.continueAfterError", "", false);

    /**
     * Only scheduleExpiry defaults to true; the other switches are off unless configured.
     */
    static final boolean scheduleExpiry = ConfigReader.getBoolean("channel.scheduleExpiry", "", true);

    static final boolean tracing = ConfigReader.getBoolean("channel.tracing", "", false);

    /**
     * These two are private and read through accessor methods, while the package-visible ones are
     * read directly, as ListenerSettings does.
     */
    private static final boolean alwaysOverflow = ConfigReader.getBoolean("channel.alwaysOverflow", "", false);

    private static final boolean keepZeroOnOverrun = ConfigReader.getBoolean("channel.keepZeroOnOverrun", "", false);

    private ChannelSwitches() {
    }

    static boolean alwaysOverflow() {
        return alwaysOverflow;
    }

    static boolean keepZeroOnOverrun() {
        return keepZeroOnOverrun;
    }
}
