/*
 * Lets a thread wait on a request: every callback, whatever the event, takes the shared lock and
 * calls notify, waking one thread waiting on that lock. No event data is kept here, and the
 * request arguments passed to the callbacks are ignored.
 */
package com.soldanor.mpn.device;

import com.soldanor.mpn.BadRequestException;
import com.soldanor.mpn.DeviceStatusUpdate;
import com.soldanor.mpn.ProtocolException;

class SyncListener implements RequestListener
{
    final Request request;
    /**
     * The monitor a waiting thread must call wait on; notify wakes only threads waiting on this
     * same object, and a notify sent while nobody waits is lost.
     */
    final Object lock;

    SyncListener(Request request, Object lock)
    {
        this.request = request;
        this.lock = lock;
    }

    @Override
    public void onNotification(Request request, Notification notification)
    {
        // notify may only be called while holding this monitor; otherwise
        // IllegalMonitorStateException is thrown.
        synchronized (lock)
        {
            lock.notify();
        }
    }

    @Override
    public void onSubscriptionUpdate(Request request, ProtocolException exception)
    {
        synchronized (lock)
        {
            lock.notify();
        }
    }

    @Override
    public void onMessageUpdate(Request request, BadRequestException exception)
    {
        synchronized (lock)
        {
            lock.notify();
        }
    }

    @Override
    public void onStatusUpdate(Request request, DeviceStatusUpdate update)
    {
        synchronized (lock)
        {
            lock.notify();
        }
    }

    @Override
    public void onFailure(Request request, Throwable throwable)
    {
        synchronized (lock)
        {
            lock.notify();
        }
    }

    @Override
    public void onComplete(Request request)
    {
        synchronized (lock)
        {
            lock.notify();
        }
    }
}
