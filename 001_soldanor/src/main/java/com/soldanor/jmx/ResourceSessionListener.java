/*
 * Keeps a Resource's session statistics in step with session events. Start increments both total
 * and current sessions. A connection moves the session between the paced and unpaced gauges
 * according to its throttle. Session end lowers the gauge of its throttle and decrements the
 * current count. Notifications and requests are ignored.
 */
package com.soldanor.jmx;

import com.soldanor.session.api.ConnectionInfo;
import com.soldanor.session.buffer.SessionListener;
import com.soldanor.buffer.Throttle;

class ResourceSessionListener
    implements SessionListener
{

    final Resource resource;
    static final boolean assertionsDisabled = !Resource.class.desiredAssertionStatus();

    ResourceSessionListener(Resource resource)
    {
        this.resource = resource;
    }

    public void onSessionStart()
    {
        Resource.getTotalSessions(resource).increment();
        Resource.getCurrentSessions(resource).increment();
    }

    public void onNotification(boolean first, boolean second, boolean third)
    {
    }

    public void onRequest()
    {
    }

    public void onConnection(ConnectionInfo info, Throttle throttle, Throttle previousThrottle)
    {
        int markers[] = Load.getMarkerArray();
        // A null throttle leaves both gauges unchanged. On a reconnect, the gauge of the previous
        // throttle is lowered before the new one is raised, so going from unpaced to paced shows
        // unpaced -1 and paced +1.
        if(throttle != null)
        {
            if(previousThrottle != null)
            {
                if(previousThrottle.isPaced())
                {
                    Resource.getPacedSessions(resource).lower();
                    if(markers != null)
                        Resource.getUnpacedSessions(resource).lower();
                } else
                {
                    Resource.getUnpacedSessions(resource).lower();
                }
            }
            // When getMarkerArray() is null, a paced throttle raises only the paced gauge.
            if(throttle.isPaced())
            {
                Resource.getPacedSessions(resource).raise();
                if(markers == null)
                    return;
            }
            Resource.getUnpacedSessions(resource).raise();
        }
    }

    public void onSessionEnd(Throttle throttle)
    {
        int markers[] = Load.getMarkerArray();
        if(throttle != null)
        {
            if(throttle.isPaced())
            {
                Resource.getPacedSessions(resource).lower();
                if(markers != null)
                    Resource.getUnpacedSessions(resource).lower();
            } else
            {
                Resource.getUnpacedSessions(resource).lower();
            }
            Resource.getCurrentSessions(resource).decrement();
            if(markers == null)
                return;
        }
        // A null throttle reaches this point without decrementing current sessions, and throws
        // when assertions are enabled.
        if(!assertionsDisabled)
            throw new AssertionError();
    }

}
