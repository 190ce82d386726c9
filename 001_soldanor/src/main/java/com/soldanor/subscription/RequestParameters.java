/*
 * Carries the push notification parameters of one request as independent fields of raw SafeString
 * values: each setter stores what it gets without parsing or checking it, and each getter returns
 * that value as stored, so a caller must treat any getter's result as possibly null.
 */
package com.soldanor.subscription;

import com.soldanor.util.SafeString;

/** The push notification parameters of a client request, each null when the request does not give it. */
public class RequestParameters {
    /**
     * Every field starts null, and only its own setter changes it; no field depends on another.
     */
    private SafeString operation;
    private SafeString platform;
    private SafeString applicationId;
    private SafeString deviceToken;
    /**
     * Held apart from deviceToken, so one request can carry both the current token and the one
     * that replaces it.
     */
    private SafeString newDeviceToken;
    private SafeString deviceId;
    private SafeString subscriptionId;
    private SafeString mergeFlag;
    private SafeString notificationFormat;
    private SafeString status;
    private SafeString triggerExpression;

    public SafeString getOperation() {
        return operation;
    }

    /**
     * Overwrites any earlier value, and the setters below work the same way; passing null makes
     * the parameter read as not given again.
     */
    public void setOperation(SafeString operation) {
        this.operation = operation;
    }

    public SafeString getPlatform() {
        return platform;
    }

    public void setPlatform(SafeString platform) {
        this.platform = platform;
    }

    public SafeString getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(SafeString applicationId) {
        this.applicationId = applicationId;
    }

    public SafeString getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(SafeString deviceToken) {
        this.deviceToken = deviceToken;
    }

    public SafeString getNewDeviceToken() {
        return newDeviceToken;
    }

    public void setNewDeviceToken(SafeString newDeviceToken) {
        this.newDeviceToken = newDeviceToken;
    }

    public SafeString getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(SafeString deviceId) {
        this.deviceId = deviceId;
    }

    public SafeString getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(SafeString subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public SafeString getMergeFlag() {
        return mergeFlag;
    }

    public void setMergeFlag(SafeString mergeFlag) {
        this.mergeFlag = mergeFlag;
    }

    public SafeString getNotificationFormat() {
        return notificationFormat;
    }

    public void setNotificationFormat(SafeString notificationFormat) {
        this.notificationFormat = notificationFormat;
    }

    public SafeString getStatus() {
        return status;
    }

    public void setStatus(SafeString status) {
        this.status = status;
    }

    /**
     * Returned exactly as stored; this class does not parse or evaluate the expression.
     */
    public SafeString getTriggerExpression() {
        return triggerExpression;
    }

    public void setTriggerExpression(SafeString triggerExpression) {
        this.triggerExpression = triggerExpression;
    }
}
