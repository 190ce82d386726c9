/*
 * Builds an AsynchronousChannelGroup that runs on a fixed number of threads.
 */
package com.soldanor.mqtt_client.transport.pool;

import java.io.IOException;
import java.nio.channels.AsynchronousChannelGroup;
import java.util.concurrent.ThreadFactory;

final class FixedThreadPoolGroup {
	private static final String threadNamePrefix = "";

	FixedThreadPoolGroup(String s, int i) {
	}

	/**
	 * numProcessors sets the pool size; a null threadFactory falls back to a NamedThreadFactory
	 * built with this class's prefix.
	 */
	public AsynchronousChannelGroup createGroup(int numProcessors, ThreadFactory threadFactory) throws IOException {
		return AsynchronousChannelGroup.withFixedThreadPool(numProcessors,
				threadFactory != null ? threadFactory : new NamedThreadFactory(threadNamePrefix));
	}
}
