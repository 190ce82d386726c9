package com.soldanor.mpn;

import com.soldanor.g.cache.ItemGroup;
import com.soldanor.session.SessionInfo;
import com.soldanor.subscription.ErrorCode;

/**
 * A subscription request of a session refused, with the code (and, from a metadata adapter's
 * refusal, its own code and message) the client is told; names the item group it concerns.
 */
public class RequestException extends Exception {

    private final SessionInfo session;
    private final ErrorCode errorCode;
    private final int clientCode;
    private final String clientMessage;
    private ItemGroup group;

    public RequestException(SessionInfo session, String message, ErrorCode errorCode) {
        super(message);
        this.session = session;
        this.errorCode = errorCode;
        this.clientCode = 0;
        this.clientMessage = null;
    }

    public RequestException(SessionInfo session, String message, int clientCode, String clientMessage) {
        super(message);
        this.session = session;
        this.errorCode = null;
        this.clientCode = clientCode;
        this.clientMessage = clientMessage;
    }

    public void setGroup(ItemGroup group) {
        this.group = group;
    }
}
