/*
 * Runs one device registration as a Message. Within a single store transaction it calls the
 * manager's registration step and commits; it then passes the result's text and flag, together
 * with the request, to the manager's execute step. A protocol, store or runtime failure is logged,
 * the transaction is rolled back if one was begun, and the Request is told, which lets its
 * listener hear the outcome once.
 */
package com.soldanor.mpn.device;

import com.soldanor.mpn.DeviceStatusUpdate;
import com.soldanor.mpn.ProtocolException;
import com.soldanor.mpndb.DatabaseException;
import com.soldanor.mpndb.MpnDbException;
import com.soldanor.mpndb.Transaction;
import com.soldanor.mpndb.enums.PlatformType;
import com.soldanor.timer.Message;

/**
 * Finds or stores the device of a (platform, application, token) request, then hands the request
 * on, keyed by the device id, to a SubscriptionTask.
 */
class RegisterDeviceTask extends Message {

    final MpnDeviceManager manager;
    final Request request;
    final PlatformType platformType;
    final String applicationId;
    final String deviceToken;

    RegisterDeviceTask(MpnDeviceManager manager, boolean messageFlag, Request request, PlatformType platformType,
            String applicationId, String deviceToken) {
        super(messageFlag);
        this.manager = manager;
        this.request = request;
        this.platformType = platformType;
        this.applicationId = applicationId;
        this.deviceToken = deviceToken;
    }

    @Override
    public void process() {
        Transaction transaction = null;
        try {
            // Begin sits inside the try, so a failing begin still ends the request with an error;
            // in that case the transaction stays null and no rollback is tried.
            transaction = MpnDeviceManager.getStore(manager).begin();
            DetailedNotification registered = MpnDeviceManager.callRegisterDevice(manager, transaction, request);
            MpnDeviceManager.getStore(manager).commit(transaction);
            MpnDeviceManager.callExecuteRequest(manager, registered.text, registered.flag, request);
        } catch (ProtocolException | MpnDbException | DatabaseException | RuntimeException e) {
            MpnDeviceManager.getLogger().error("Request " + request.getId() + " for " + platformType + " device of "
                + applicationId + " failed: " + e.getMessage(), e);
            if (transaction != null) {
                try {
                    MpnDeviceManager.getStore(manager).rollback(transaction);
                } catch (Throwable ignored) {
                }
            }
            // Protocol and runtime errors reach setError as they are; store errors are wrapped in
            // a DeviceStatusUpdate with a "Store failure" message.
            request.setError(e instanceof ProtocolException || e instanceof RuntimeException ? e
                : new DeviceStatusUpdate("Store failure: " + e.getMessage(), e));
        }
    }
}
