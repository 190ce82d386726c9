package com.soldanor.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

/** Facts about the machine and the Java runtime the server runs on. */
public final class SystemInfo {
    private SystemInfo() {
    }

    public static long getTotalMemory() {
        return Runtime.getRuntime().totalMemory();
    }

    public static long getFreeMemory() {
        return Runtime.getRuntime().freeMemory();
    }

    public static String getJavaVersion() {
        return System.getProperty("java.version");
    }

    /** The address of the local host, or null when it cannot be found. */
    public static String getLocalHostIP() {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            return null;
        }
    }

    /** The name of the local host, or null when it cannot be found. */
    public static String getLocalHostname() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return null;
        }
    }
}
