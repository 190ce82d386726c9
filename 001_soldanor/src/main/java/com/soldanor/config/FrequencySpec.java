package com.soldanor.config;

/** A configured maximum rate: a number of units per second, "unlimited", or not given at all. */
public final class FrequencySpec {
    private final Double value;
    private final boolean unlimited;

    public FrequencySpec(Double value, boolean unlimited) {
        this.value = value;
        this.unlimited = unlimited;
    }

    /** The rate per second; null when unlimited or not given. */
    public Double getValue() {
        return value;
    }

    public boolean isUnlimited() {
        return unlimited;
    }
}
