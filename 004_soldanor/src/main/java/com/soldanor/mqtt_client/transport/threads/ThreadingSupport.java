package com.soldanor.mqtt_client.transport.threads;

/**
 * Transport threading support; currently has no members.
 */
public class ThreadingSupport {
}
