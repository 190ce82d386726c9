package com.soldanor.mpn;

import com.soldanor.subscription.ErrorCode;

/**
 * The MPN service cannot take the request now (stopped, disabled, unknown platform...).
 */
public class MpnServiceException extends ProtocolException {

    public MpnServiceException(String message, ErrorCode errorCode) {
        super(message, errorCode);
    }

    public String getReason() {
        return getMessage();
    }
}
