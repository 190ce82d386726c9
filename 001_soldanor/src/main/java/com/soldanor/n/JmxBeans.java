/*
 * Holds process-wide singletons, all built once during class initialization and handed out by
 * static getters. These are the server, edition, stream, resource, load and push-notification JMX
 * beans, two statistics groups and the event statistics. The server bean takes its id from
 * LicenseInfo, so that singleton must be usable when this class first loads. The main group's name
 * is passed through decode.
 */
package com.soldanor.n;

import com.soldanor.jmx.EditionDetails;
import com.soldanor.jmx.Load;
import com.soldanor.jmx.PushNotifications;
import com.soldanor.jmx.Resource;
import com.soldanor.jmx.Server;
import com.soldanor.jmx.Stream;

/**
 * Helper class, holding the global JMX beans and statistics singletons.
 */
class JmxBeans {

    /** The server wide statistics jmx bean. */
    private static final Server server = Server.create(LicenseInfo.getInstance().resourceId);

    /**
     * The edition details jmx bean
     */
    private static final EditionDetails editionDetails = EditionDetails.create();

    /** The stream jmx bean. */
    private static final Stream stream = Stream.create();

    private static final Resource resource = Resource.create();

    private static final Load load = Load.create();

    private static final PushNotifications pushNotifications = PushNotifications.create();

    /**
     * Root statistics group.
     */
    private static final StatsGroup rootStats = new StatsGroup("");

    /**
     * Main statistics group.
     */
    private static final StatsGroup mainStats = new StatsGroup(decode(""));

    /** Event statistics. */
    private static final EventStats events = new EventStats();

    /**
     * Private constructor, so the class is used only through its static getters.
     */
    private JmxBeans() {
    }

    /** Decodes an obfuscated string constant. */
    private static String decode(String encoded) {
        // toCharArray gives a copy, so the argument string is left untouched.
        char[] chars = encoded.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int mask;
            // The mask cycles through seven values by position; at index 8, for example, i % 7 is
            // 1, so mask 11 is used.
            switch (i % 7) {
                case 0:
                    mask = 28;
                    break;
                case 1:
                    mask = 11;
                    break;
                case 2:
                    mask = 91;
                    break;
                case 3:
                    mask = 36;
                    break;
                case 4:
                    mask = 61;
                    break;
                case 5:
                    mask = 116;
                    break;
                default:
                    mask = 74;
                    break;
            }
            // Each character is XORed with 1 ^ mask, so applying decode twice to a string restores
            // it.
            chars[i] = (char) (chars[i] ^ (1 ^ mask));
            i++;
        }
        // Interning lets equal results share one String instance.
        return new String(chars).intern();
    }

    static Server getServer() {
        return server;
    }

    static EditionDetails getEditionDetails() {
        return editionDetails;
    }

    static Stream getStream() {
        return stream;
    }

    static Resource getResource() {
        return resource;
    }

    static Load getLoad() {
        return load;
    }

    static PushNotifications getPushNotifications() {
        return pushNotifications;
    }

    static StatsGroup getRootStats() {
        return rootStats;
    }

    static StatsGroup getMainStats() {
        return mainStats;
    }

    static EventStats getEvents() {
        return events;
    }
}
