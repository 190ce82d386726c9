/*
 * A ModeMatcher built with a null fourth argument that reports whether a subscription mode is
 * Mode.DISTINCT; a null mode yields false.
 */
package com.soldanor.mqtt_extender.convert;

import com.soldanor.interfaces.metadata.Mode;

final class DistinctModeChecker extends ModeMatcher {

    DistinctModeChecker(String name, int ordinal, String value) {
        super(name, ordinal, value, null);
    }

    public boolean isDistinct(Mode subscriptionMode) {
        return Mode.DISTINCT.equals(subscriptionMode);
    }

}
