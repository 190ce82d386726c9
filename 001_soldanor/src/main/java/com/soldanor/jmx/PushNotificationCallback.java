/*
 * Records throttle events into the statistics of a PushNotifications object. Each window adds its
 * time, converted to milliseconds, to the window times. Each chunk adds its total length and sent
 * count. Upper and lower signals are ignored, and onCount throws when assertions are enabled.
 */
package com.soldanor.jmx;

import com.soldanor.buffer.ThrottleListener;
import com.soldanor.util.TimeUtil;

class PushNotificationCallback
    implements ThrottleListener
{

    final PushNotifications notifications;
    /**
     * The flag follows the assertion status of PushNotifications, not of this class.
     */
    static final boolean assertionsDisabled = !PushNotifications.class.desiredAssertionStatus();

    PushNotificationCallback(PushNotifications notifications)
    {
        this.notifications = notifications;
    }

    public void onUpper(double operation)
    {
    }

    public void onLower(double operation)
    {
    }

    public void onWindow(long time, long processed)
    {
        PushNotifications.getWindowTimes(notifications).add(TimeUtil.toMillis(time));
    }

    public void onChunk(int totalLength, int sent, int left)
    {
        PushNotifications.getChunkTotals(notifications).count(totalLength);
        // A positive leftover throws when assertions are enabled. Otherwise it is folded into
        // sent, so sent 60 with left 40 records 100.
        if(left > 0)
        {
            if(!assertionsDisabled)
                throw new AssertionError();
            sent += left;
        }
        PushNotifications.getSentTotals(notifications).count(sent);
    }

    public void onCount(int count)
    {
        if(!assertionsDisabled)
            throw new AssertionError();
        else
            return;
    }

}
