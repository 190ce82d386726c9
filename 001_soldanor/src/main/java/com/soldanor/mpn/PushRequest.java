/*
 * Holds the parameters of one MPN request in final fields, built only through four static
 * factories, each of which fixes the DeviceCommand and fills just the fields that command uses,
 * leaving the rest null or false. forDeviceActivation is the only factory that sets platform,
 * application and tokens; the other three identify the device by deviceId. Consumers branch on
 * getRequestType or isSubscriptionRequest and read the getters, and getDescription builds a log
 * line from the type and the identifying ids.
 */
package com.soldanor.mpn;

import java.util.Map;

import com.soldanor.mpn.device.DeviceCommand;

/**
 * The parameters of one MPN request, as parsed from the client's call.
 */
public class PushRequest {

    private final DeviceCommand requestType;
    private final String platformType;
    private final String applicationId;
    private final String deviceToken;
    private final String newDeviceToken;
    private final String deviceId;
    private final String subscriptionId;
    private final boolean modeMerge;
    private final Map<String, Object> notificationFormat;
    private final String triggerExpression;
    private final String subscriptionStatus;
    private final String triggerTimestamp;

    /**
     * Private, so every instance comes from one of the factories below, which keeps the request
     * type consistent with the fields that are set.
     */
    private PushRequest(DeviceCommand requestType, String platformType, String applicationId, String deviceToken,
            String newDeviceToken, String deviceId, String subscriptionId, boolean modeMerge,
            Map<String, Object> notificationFormat, String triggerExpression, String subscriptionStatus,
            String triggerTimestamp) {
        this.requestType = requestType;
        this.platformType = platformType;
        this.applicationId = applicationId;
        this.deviceToken = deviceToken;
        this.newDeviceToken = newDeviceToken;
        this.deviceId = deviceId;
        this.subscriptionId = subscriptionId;
        this.modeMerge = modeMerge;
        this.notificationFormat = notificationFormat;
        this.triggerExpression = triggerExpression;
        this.subscriptionStatus = subscriptionStatus;
        this.triggerTimestamp = triggerTimestamp;
    }

    /**
     * Registers a device, or moves it to newDeviceToken when that is given.
     */
    public static PushRequest forDeviceActivation(String platformType, String applicationId, String deviceToken,
            String newDeviceToken) {
        return new PushRequest(DeviceCommand.RegisterDevice, platformType, applicationId, deviceToken,
            newDeviceToken, null, null, false, null, null, null, null);
    }

    /**
     * The raw Map is stored as a Map<String, Object> without any check, so callers must pass a map
     * with String keys.
     */
    @SuppressWarnings("unchecked")
    public static PushRequest forSubscription(boolean modeMerge, String deviceId, String subscriptionId,
            Map notificationFormat, String triggerExpression) {
        // Only this factory sets modeMerge, notificationFormat and triggerExpression, and only
        // requests built here make isSubscriptionRequest return true.
        return new PushRequest(DeviceCommand.ActivateSubscription, null, null, null, null, deviceId,
            subscriptionId, modeMerge, notificationFormat, triggerExpression, null, null);
    }

    public static PushRequest forSubscriptionStatus(String deviceId, String subscriptionId, String status) {
        // The status string is stored as given, under DeactivateSubscriptions; nothing here checks
        // it against a set of allowed values.
        return new PushRequest(DeviceCommand.DeactivateSubscriptions, null, null, null, null, deviceId,
            subscriptionId, false, null, null, status, null);
    }

    public static PushRequest forDevice(String deviceId) {
        // Carries only the device id, under ResetBadge.
        return new PushRequest(DeviceCommand.ResetBadge, null, null, null, null, deviceId, null, false, null, null,
            null, null);
    }

    public DeviceCommand getRequestType() {
        return requestType;
    }

    public boolean isSubscriptionRequest() {
        return requestType == DeviceCommand.ActivateSubscription;
    }

    public String getPlatformType() {
        return platformType;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getNewDeviceToken() {
        return newDeviceToken;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    /**
     * True when an equal subscription of the device is to be reused rather than a new one made.
     */
    public boolean isModeMerge() {
        return modeMerge;
    }

    public Map<String, Object> getNotificationFormat() {
        return notificationFormat;
    }

    public String getTriggerExpression() {
        return triggerExpression;
    }

    public String getSubscriptionStatus() {
        return subscriptionStatus;
    }

    public String getTriggerTimestamp() {
        return triggerTimestamp;
    }

    /**
     * What the request is about, for the log.
     */
    public String getDescription() {
        // A request with a deviceId is named by its device, any other by its token: ResetBadge for
        // device d1 gives "ResetBadge of device d1", while a RegisterDevice request with token t9
        // gives "RegisterDevice of token t9"; ", subscription s" is appended only when
        // subscriptionId is set.
        return requestType + (deviceId != null ? " of device " + deviceId : " of token " + deviceToken)
            + (subscriptionId != null ? ", subscription " + subscriptionId : "");
    }
}
