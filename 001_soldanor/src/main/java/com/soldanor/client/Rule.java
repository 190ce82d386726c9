package com.soldanor.client;

import com.soldanor.net.channel.Channel;
import com.soldanor.net.channel.ChannelResponse;
import com.soldanor.session.Session;

/**
 * Decides whether a client may go on: a rule is written either on the session and the channel
 * it came on ({@link #check}) or on the response it is about to get ({@link #accepts}); a rule
 * written on the response only decides a check through it.
 */
interface Rule {

    default boolean check(ClientSession session, Channel channel, ClientRequest request, SessionContext context) {
        return accepts(context, null, null, session);
    }

    default boolean accepts(SessionContext ctx, ChannelResponse response, ResponseBuffer rsp, Session session) {
        return false;
    }
}
