/*
 * A Rule whose accepts method returns true for every session context, channel response, response
 * buffer and session; defaultPolicy holds a shared instance.
 */
package com.soldanor.client;

import com.soldanor.session.Session;
import com.soldanor.net.channel.ChannelResponse;

class AcceptAllPolicy implements Rule {

    public static Rule defaultPolicy = new AcceptAllPolicy();
    
    public AcceptAllPolicy() {}
    
    @Override
    public boolean accepts(SessionContext ctx, ChannelResponse response, ResponseBuffer rsp, Session session) {
        return true;
    }
}
