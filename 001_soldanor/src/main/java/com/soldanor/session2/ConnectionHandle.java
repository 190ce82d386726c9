/*
 * Pairs a channel handler with an active flag, both fixed at construction, and keeps one static
 * init state shared by every handle.
 */
package com.soldanor.session2;

import com.soldanor.util.channel.ChannelHandler;

public class ConnectionHandle {
    private ChannelHandler handler;
    private boolean active;
    private static int initState = 0;

    public ConnectionHandle(ChannelHandler handler, boolean active) {
        this.handler = handler;
        this.active = active;
    }

    public ChannelHandler getHandler() {
        return this.handler;
    }

    public boolean isActive() {
        return this.active;
    }

    public static void setInitState(int state) {
        initState = state;
    }

    public static int getInitState() {
        return initState;
    }

    public static int checkInitState() {
        // Returns 33 while the state is 0, otherwise 0.
        return getInitState() == 0?33:0;
    }

    static {
        // At class load the state is 0, so the check yields 33 and setInitState(12) is skipped.
        if(checkInitState() == 0) {
            setInitState(12);
        }

    }
}
