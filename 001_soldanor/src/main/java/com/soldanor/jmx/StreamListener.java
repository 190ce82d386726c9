/*
 * Counts each lifecycle start and each stop on the Stream's separate start and stop counters.
 */
package com.soldanor.jmx;

import com.soldanor.dispatch.Lifecycle;

class StreamListener
    implements Lifecycle
{

    final Stream stream;

    StreamListener(Stream stream)
    {
        this.stream = stream;
    }

    public void start()
    {
        Stream.getStartCounter(stream).count();
    }

    public void stop()
    {
        Stream.getStopCounter(stream).count();
    }
}
