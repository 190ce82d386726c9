package com.soldanor.subscription;

/** Why a subscription or push request was refused, as told to the client. */
public enum ErrorCode {
    ADAPTER_ERROR,
    BINDING_NOT_FOUND,
    CACHE_ERROR,
    COMMAND_FIELD_MISSING,
    DUPLICATE,
    EMPTY_SUBSCRIPTION,
    EXPIRED,
    FILTER_NOT_ALLOWED,
    INVALID_DEVICE_STATUS,
    INVALID_FIELD_REFERENCE,
    INVALID_NOTIFICATION_FORMAT,
    INVALID_PLATFORM,
    INVALID_STATE,
    INVALID_SUBSCRIPTION,
    INVALID_TRIGGER_EXPRESSION,
    ITEMS_ERROR,
    KEY_FIELD_MISSING,
    MODE_NOT_ALLOWED,
    NOTIFICATION_FORMAT_PARSE_ERROR,
    NOT_ACTIVE,
    PLATFORM_NOT_ALLOWED,
    PROTOCOL_ERROR,
    RAW_NOT_ALLOWED,
    REGISTRY_UNAVAILABLE,
    SCHEMA_ERROR,
    SCHEMA_ITEMS_ERROR,
    SESSION_CLOSED,
    STALE,
    TIMED_OUT,
    UNAUTHORIZED_APPLICATION,
    UNAVAILABLE,
    UNFILTERED_CONFLICT,
    UNFILTERED_NOT_ALLOWED,
    UNKNOWN_APPLICATION,
    UNKNOWN_DEVICE,
    UNKNOWN_PLATFORM,
    UNSUPPORTED_MODE,
    UNSUPPORTED_PLATFORM,
    VALUE_TOO_LONG;

    /** Short text of the cause, sent along with the code. */
    public final String description = name().toLowerCase().replace('_', ' ');

    /** The code of several messages of a sequence that expired together (count of them). */
    public static ErrorCode forExpired(int count) {
        return EXPIRED;
    }
}
