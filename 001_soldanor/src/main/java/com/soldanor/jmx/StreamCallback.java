/*
 * Feeds throttle events into a Stream's statistics and its updates manager. Upper and lower
 * signals either move the threshold level or record the threshold value, and they always signal
 * the threshold state afterwards. Window and chunk events go straight to the updates manager.
 * Count events add one event and the count.
 */
package com.soldanor.jmx;

import com.soldanor.buffer.ThrottleListener;

class StreamCallback
    implements ThrottleListener
{

    final Stream stream;

    StreamCallback(Stream stream)
    {
        this.stream = stream;
    }

    public void onUpper(double operation)
    {
        int markers[] = Load.getMarkerArray();
        // A non-positive operation raises the threshold level. A positive one is recorded,
        // truncated to int, as an upper value, so 2.7 records 2.
        if(operation <= 0.0D)
        {
            Stream.getThresholdLevel(stream).raise();
            if(markers != null)
                Stream.getThresholdValues(stream).recordUpper((int)operation);
        } else
        {
            Stream.getThresholdValues(stream).recordUpper((int)operation);
        }
        Stream.UpdatesManager.getThresholdState(Stream.getUpdatesManager(stream)).signalUpper();
    }

    public void onLower(double operation)
    {
        int markers[] = Load.getMarkerArray();
        // Mirrors onUpper: a non-positive operation lowers the level, and a positive one is
        // recorded as a lower value.
        if(operation <= 0.0D)
        {
            Stream.getThresholdLevel(stream).lower();
            if(markers != null)
                Stream.getThresholdValues(stream).recordLower((int)operation);
        } else
        {
            Stream.getThresholdValues(stream).recordLower((int)operation);
        }
        Stream.UpdatesManager.getThresholdState(Stream.getUpdatesManager(stream)).signalLower();
    }

    public void onWindow(long start, long end)
    {
        Stream.getUpdatesManager(stream).onPush(start, end);
    }

    public void onChunk(int total, int sent, int left)
    {
        Stream.getUpdatesManager(stream).onUpdatesSent(total, sent, left);
    }

    public void onCount(int count)
    {
        // A count of 3 adds 1 to events and 3 to the total.
        Stream.getCountEvents(stream).count();
        Stream.getCountTotal(stream).count(count);
    }
}
