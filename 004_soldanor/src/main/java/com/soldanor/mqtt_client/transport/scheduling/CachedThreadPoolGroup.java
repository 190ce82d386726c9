/*
 * Builds an AsynchronousChannelGroup on a cached thread pool that grows as needed.
 */
package com.soldanor.mqtt_client.transport.scheduling;

import java.io.IOException;
import java.nio.channels.AsynchronousChannelGroup;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class CachedThreadPoolGroup {
	CachedThreadPoolGroup(String s, int i) {
	}

	public AsynchronousChannelGroup createGroup(int numProcessors, ThreadFactory threadFactory) throws IOException {
		// numProcessors is the group's initial size; threadFactory must be non-null, because
		// Executors.newCachedThreadPool rejects null.
		return AsynchronousChannelGroup.withCachedThreadPool(Executors.newCachedThreadPool(threadFactory), numProcessors);
	}
}
