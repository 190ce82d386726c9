/*
 * Runs each MPN request of a RequestTask. It parses the request, rebuilds subscription requests
 * for the session, then arms a time-out on the shared timer and hands the request to the device
 * manager. A request whose parsing or building throws ends through task.fail and never reaches the
 * manager.
 */
package com.soldanor.mpn.request;

import java.util.Timer;

import com.soldanor.init.Logger;
import com.soldanor.mpn.MpnRequest;
import com.soldanor.mpn.PushRequest;
import com.soldanor.mpn.device.MpnDeviceManager;
import com.soldanor.mpn.device.Request;
import com.soldanor.mpn.device.RequestParser;
import com.soldanor.mpn.registry.MpnRegistry;

/**
 * Parses the registry's requests and hands them to its device manager, each with its time-out.
 */
public class RequestProcessor {

    private static final Logger log = Logger.getLogger("soldanor.mpn.request");

    private final RequestParser parser;

    private final MpnDeviceManager manager;

    private final Timer timer;

    public RequestProcessor(MpnRegistry registry) {
        this.parser = new RequestParser(registry);
        this.manager = new MpnDeviceManager(registry);
        // This is a daemon thread named after the registry instance, so it never keeps the JVM
        // alive.
        this.timer = new Timer("MPN request timeouts " + registry.getInstanceId(), true);
    }

    void process(RequestTask task) {
        MpnRequest r = task.getRequest();
        Request request;
        try {
            PushRequest push = parser.parseRequest(r.getSubscriptionSetup(), r.getParameters());
            // Only subscription requests are rebuilt, with the session's id and the task's
            // subscription request.
            if (push.isSubscriptionRequest()) {
                push = parser.buildRequest(task.getSession().getSessionId(), task.getSubscriptionRequest(),
                    r.getSubscriptionSetup(), push, log);
            }
            request = new Request(push, task.getSubscriptionRequest(), r.getSubscriptionSetup(), task);
        } catch (Exception e) {
            log.debug("MPN request refused: " + e.getMessage(), e);
            task.fail(e);
            return;
        }
        // The timer and the task's timeout are attached before the manager sees the request.
        request.submit(timer, task.getTimeout());
        manager.processRequest(request);
    }

    public void shutdown() {
        // The manager closes first, then cancelling the timer drops any pending time-outs.
        manager.close();
        timer.cancel();
    }
}
