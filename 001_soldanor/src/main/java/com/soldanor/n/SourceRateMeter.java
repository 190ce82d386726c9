/*
 * RateMeter whose sampled value is the count of the counter that StatsGroup.getCounter returns for
 * the given group.
 */
package com.soldanor.n;

/**
 * Standard source rate meter.
 */
class SourceRateMeter extends RateMeter {

    final StatsGroup source;

    SourceRateMeter(StatsGroup source) {

        this.source = source;
    }

    @Override
    public long readCurrent() {
        return StatsGroup.getCounter(source).getCount();
    }
}
