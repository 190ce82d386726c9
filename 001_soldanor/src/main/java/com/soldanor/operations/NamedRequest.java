package com.soldanor.operations;

import com.soldanor.core.RequestAction;
import com.soldanor.mpn.MpnRequest;

public class NamedRequest extends MpnRequest {

    public NamedRequest(String name, RequestAction action) {
        super(name, action);
    }

}
