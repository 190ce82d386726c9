/*
 * Callback interface through which a session reports readiness, progress, activity changes, slot
 * updates, errors and request outcomes, and through which messages are sent, optionally forcing a
 * rebind.
 */
package com.soldanor.session2;

import com.soldanor.dispatch.Message;
import com.soldanor.session.api.SessionRequest;
import com.soldanor.buffer.SlotRegistry;
import com.soldanor.util.ServingFailure;

import java.io.IOException;

public interface SessionListener {

    void send(Message message, boolean forceRebind);

    void onReady();

    /**
     * Progress comes as a count against a total, both longs, not as a fraction.
     */
    void onProgress(long current, long total);

    void onActiveChanged(boolean active);

    void onUpdate(SlotRegistry registry);

    void onData(ServingFailure flags);

    void onOpen();

    void start();

    void onIOError(IOException error);

    void onError(Throwable error);

    void onRequestResult(SessionRequest request, boolean success);

    void onRequest(SessionRequest request);
}
