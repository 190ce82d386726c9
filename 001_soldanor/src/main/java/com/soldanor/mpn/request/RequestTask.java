package com.soldanor.mpn.request;

import com.soldanor.mpn.BadRequestException;
import com.soldanor.mpn.DeviceStatusUpdate;
import com.soldanor.mpn.MpnRequest;
import com.soldanor.mpn.ProtocolException;
import com.soldanor.mpn.device.Notification;
import com.soldanor.mpn.device.Request;
import com.soldanor.mpn.device.RequestListener;
import com.soldanor.protocol.RequestDetails;
import com.soldanor.session.RequestSession;
import com.soldanor.subscription.SubscriptionRequest;

/**
 * One MPN request of a client session on its way through the registry. When it ends, the session
 * hears of it through requestDone and reads the result (or the error) here.
 */
public class RequestTask implements RequestListener {

    private final MpnRequest request;
    private final SubscriptionRequest subscriptionRequest;
    private final RequestDetails details;
    private long timeout;
    private RequestSession session;
    private volatile Notification result;
    private volatile Throwable error;

    private RequestTask(MpnRequest request, SubscriptionRequest subscriptionRequest, RequestDetails details) {
        this.request = request;
        this.subscriptionRequest = subscriptionRequest;
        this.details = details;
    }

    public static RequestTask create(MpnRequest request, SubscriptionRequest subscriptionRequest, RequestDetails details) {
        return new RequestTask(request, subscriptionRequest, details);
    }

    public void setTimeout(long millis) {
        this.timeout = millis;
    }

    public void submit(RequestProcessor processor, RequestSession session) {
        this.session = session;
        processor.process(this);
    }

    public MpnRequest getRequest() {
        return request;
    }

    public SubscriptionRequest getSubscriptionRequest() {
        return subscriptionRequest;
    }

    public RequestDetails getDetails() {
        return details;
    }

    RequestSession getSession() {
        return session;
    }

    long getTimeout() {
        return timeout;
    }

    /** The outcome of a request that succeeded, else null. */
    public Notification getResult() {
        return result;
    }

    /** Why the request failed (a ProtocolException carries the client's error code), else null. */
    public Throwable getError() {
        return error;
    }

    /** Ends a request refused before it reached the device manager. */
    void fail(Throwable error) {
        this.error = error;
        session.requestDone(this);
    }

    @Override
    public void onNotification(Request r, Notification notification) {
        result = notification;
    }

    @Override
    public void onSubscriptionUpdate(Request r, ProtocolException exception) {
        error = exception;
    }

    @Override
    public void onMessageUpdate(Request r, BadRequestException exception) {
        error = exception;
    }

    @Override
    public void onStatusUpdate(Request r, DeviceStatusUpdate update) {
        error = update;
    }

    @Override
    public void onFailure(Request r, Throwable throwable) {
        error = throwable;
    }

    @Override
    public void onComplete(Request r) {
        session.requestDone(this);
    }
}
