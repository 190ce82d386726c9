/*
 * MpnRequest subtype that passes a name and subscription setup unchanged to its superclass.
 */
package com.soldanor.operations;

import com.soldanor.subscription.SubscriptionSetup;
import com.soldanor.mpn.MpnRequest;

public class NamedRequest extends MpnRequest {

    public NamedRequest(String name, SubscriptionSetup action) {
        super(name, action);
    }

}
