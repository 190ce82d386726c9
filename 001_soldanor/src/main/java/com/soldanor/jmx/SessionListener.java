/*
 * Mirrors session events into one Session's flags and counters. Start sets the started flag and
 * end sets the ended flag. Every request and notification is counted. A connection stores its info
 * and pacing, then counts either a rebind or a fresh connection.
 */
package com.soldanor.jmx;

import com.soldanor.session.api.ConnectionInfo;
import com.soldanor.buffer.Throttle;

class SessionListener
    implements com.soldanor.session.buffer.SessionListener
{

    final Session session;

    SessionListener(Session session)
    {
        this.session = session;
    }

    public void onSessionStart()
    {
        Session.setStarted(session, true);
    }

    public void onConnection(ConnectionInfo info, Throttle throttle, Throttle previousThrottle)
    {
        int markers[] = Load.getMarkerArray();
        // Connection events after the session has ended are ignored. A null info marks the session
        // disconnected. A non-null info must come with a non-null throttle, since isPaced is
        // called on it.
        if(!Session.isEnded(session))
        {
            if(info != null)
            {
                Session.setConnectionInfo(session, info);
                Session.setPaced(session, throttle.isPaced());
                Session.setConnected(session, true);
                // When getMarkerArray() is null, a rebind is counted only on the rebind counter
                // and a fresh bind only on the connection counter.
                if(Session.isRebind(session))
                {
                    Session.getRebindCounter(session).count();
                    if(markers == null)
                        return;
                }
                Session.getConnectionCounter(session).count();
                if(markers == null)
                    return;
            }
            Session.setConnected(session, false);
        }
    }

    public void onNotification(boolean first, boolean second, boolean third)
    {
        int markers[] = Load.getMarkerArray();
        // Every notification is counted here. When getMarkerArray() is null, only the first flag
        // that is set is counted after it, so (false, true, true) counts only the second-flag
        // counter.
        Session.getNotificationCounter(session).count();
        if(first)
        {
            Session.getFirstFlagCounter(session).count();
            if(markers == null)
                return;
        }
        if(second)
        {
            Session.getSecondFlagCounter(session).count();
            if(markers == null)
                return;
        }
        if(third)
            Session.getThirdFlagCounter(session).count();
    }

    public void onRequest()
    {
        Session.getRequestCounter(session).count();
    }

    public void onSessionEnd(Throttle throttle)
    {
        Session.setEnded(session, true);
    }
}
