package com.soldanor.mpn;

import com.soldanor.protocol.RequestDetails;
import com.soldanor.session.RequestSession;
import com.soldanor.subscription.SubscriptionRequest;

/**
 * Takes the MPN requests of the client sessions; the outcome reaches the session later.
 */
public interface MpnRequestHandler {

    void handleRequest(SubscriptionRequest rq, MpnRequest b, RequestSession r)
    throws MpnException, MpnServiceException;

    void handleRequest(SubscriptionRequest rq, RequestDetails tp, MpnRequest b, RequestSession r)
    throws MpnException, MpnServiceException;
}
