/*
 * Callbacks for the events of a request: a notification, a subscription, message or status update,
 * a failure, and completion; each method receives the request it concerns.
 */
package com.soldanor.mpn.device;

import com.soldanor.mpn.BadRequestException;
import com.soldanor.mpn.DeviceStatusUpdate;
import com.soldanor.mpn.ProtocolException;

public interface RequestListener {
    void onNotification(Request request, Notification notification);

    void onSubscriptionUpdate(Request request, ProtocolException exception);

    void onMessageUpdate(Request request, BadRequestException exception);

    void onStatusUpdate(Request request, DeviceStatusUpdate update);

    void onFailure(Request request, Throwable throwable);

    void onComplete(Request request);
}
