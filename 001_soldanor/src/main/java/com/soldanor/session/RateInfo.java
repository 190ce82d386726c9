package com.soldanor.session;

/** The rate a client asks its session's updates to come at, per second (0: no limit). */
public class RateInfo {
    private final double rate;

    public RateInfo(double rate) {
        this.rate = rate;
    }

    public double getRate() {
        return rate;
    }
}
