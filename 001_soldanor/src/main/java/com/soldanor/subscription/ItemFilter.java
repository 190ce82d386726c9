package com.soldanor.subscription;

import com.soldanor.client.ParameterBase;
import com.soldanor.g.cache.Subscription;
import com.soldanor.table.internal.AbstractRequestHandler;
import com.soldanor.util.SafeString;

/**
 * The options a subscription request gives one item group (the parameters named after it): the buffer size,
 * the maximum frequency ("unfiltered" for none), the snapshot and, where the request allows it, the range of
 * the group's items. They are applied to the group's subscription once its items are resolved.
 */
public class ItemFilter {
    /** Which checks the metadata adapter makes on the subscription: DEFAULT, those of the session. */
    public enum Scope {
        DEFAULT
    }

    private static final String UNFILTERED = "unfiltered";

    private final Integer bufferSize;
    private final Double maxFrequency;
    private final Boolean unfiltered;
    private final Boolean snapshot;
    private final Integer start;
    private final Integer end;

    public ItemFilter(ParameterBase params, SubscriptionRequest request, String name, boolean allowRange)
            throws ProtocolException {
        bufferSize = ParameterUtils.getInteger(params, "buffer_size" + name, false);
        SafeString frequency = params.getValue("max_frequency" + name);
        if (frequency != null && frequency.matches(UNFILTERED)) {
            unfiltered = Boolean.TRUE;
            maxFrequency = null;
        } else {
            unfiltered = null;
            maxFrequency = ParameterUtils.getDouble(params, "max_frequency" + name);
        }
        SafeString value = params.getValue("snapshot" + name);
        snapshot = value == null ? null : Boolean.valueOf(value.matches("true"));
        start = allowRange ? ParameterUtils.getInteger(params, "start" + name, false) : null;
        end = allowRange ? ParameterUtils.getInteger(params, "end" + name, false) : null;
    }

    /** True when the request takes only a range of the group's items. */
    public boolean hasPattern() {
        return start != null || end != null;
    }

    /** Applies the options to the subscription, with the limits the metadata adapter sets for the session. */
    public void apply(SubscriptionRequest request, Subscription subscription) throws KeyNotFoundException {
        try {
            if (start != null) {
                subscription.setStartIndex(start.intValue());
            }
            if (end != null) {
                subscription.setEndIndex(end.intValue());
            }
            subscription.applyFrequencyLimit(request, bufferSize, null);
            subscription.setItemFrequency(request, maxFrequency, unfiltered);
            if (snapshot != null) {
                subscription.setSnapshot(snapshot.booleanValue());
            }
        } catch (RequestException | com.soldanor.table.internal.ItemFilter | AbstractRequestHandler e) {
            throw refusal(e);
        }
    }

    /** A refusal by the checks keeps its code; a failure of the metadata adapter is an adapter error. */
    public static KeyNotFoundException refusal(Exception e) {
        if (e instanceof KeyNotFoundException) {
            return (KeyNotFoundException) e;
        }
        ErrorCode code = e instanceof RequestException ? ((RequestException) e).getErrorCode() : ErrorCode.ADAPTER_ERROR;
        KeyNotFoundException refusal = new KeyNotFoundException(e.getMessage(), code);
        refusal.initCause(e);
        return refusal;
    }
}
