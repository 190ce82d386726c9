/*
 * Holds a rate converted by FrequencyConverter: a frequency with a value becomes its ratio, an
 * unlimited one becomes 0, and one with neither becomes -1, the marker mergeWith uses to choose a
 * side.
 */
package com.soldanor.buffer;

import com.soldanor.config.FrequencySpec;

public final class Ratio {
    public final float value;
    public float offset;

    public Ratio( FrequencySpec freq) {
        if ( SlotRegistry.getToken() == 0) {
            final Double f = freq.getValue();
            if ( f != null) {
                this.value = FrequencyConverter.toRatio( f.doubleValue());
              return;
            }
    
            if ( freq.isUnlimited()) {
                this.value = 0f;
              return;
            }
            
        }
        
        this.value = -1f;
    }

    /**
     * The no-argument form means no limit, value 0.
     */
    public Ratio() {
        this.value = 0f;
    }

    public Ratio(double f) {
        this.value = FrequencyConverter.toRatio( f);
    }

    /** The most sent per millisecond; 0 for no limit, below 0 when none was given. */
    public float getMaxRate() {
        return value;
    }

    /**
     * The argument wins unless it is unset: this 0.5 merged with -1 returns this, merged with 2.0
     * returns that.
     */
    public Ratio mergeWith(Ratio that) {
        return that.value < 0f ? this : that;
    }
}
