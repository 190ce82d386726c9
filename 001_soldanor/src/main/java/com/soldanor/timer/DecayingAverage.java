package com.soldanor.timer;

import com.soldanor.cache.SpinLock;

/**
 * Used to compute an average which gives more importance to recent samples.
 * 
 * It's based on a first-order recurrence relation.
 * 
 * To avoid loosing precision the time decay is not computed instantaneously, but
 * instead, whenever a new sample arrives, we compute the decay for the time interval
 * that elapsed since the last sample was inserted.
 */
final class DecayingAverage {
    
    private double weightedSum;
    private double weight;
    private long lastTime;

    private final SpinLock lock;
    private final SpinLock timeLock;
    
    public DecayingAverage(boolean mustSyncronize){
        this.weightedSum = 0;
        this.weight = 0;
        this.lastTime =  System.currentTimeMillis();
        if (mustSyncronize) {
            this.lock = new SpinLock();
            this.timeLock = new SpinLock();
        } else {
            this.lock = null;
            this.timeLock = null;
        }
    }
    
    //default values for decay time and time threshold
    private static final long decayMillis = 1000;
    private static final long smallLimit = 100;
    private static final long scale = 1000 * 1000;
    
    //below smallLimit a polynomial approximation of the exponential decay is used
    private final double decayFactor(long timeDiff) {
        if (timeDiff < smallLimit) {
            return (scale - decayMillis*timeDiff + timeDiff*timeDiff)/(double)scale;
        } else {
            return Math.exp(-(timeDiff/(double)decayMillis));
        }
    }
    
    private boolean decayTo(long now) {
        if (timeLock != null) {
            if (!timeLock.tryLock()) {
                return false;
            }
        }
        try {
            if (now > lastTime) {
                double factor = decayFactor(now - lastTime);
                if (lock != null)
                    lock.lock();
                weightedSum *= factor;
                weight *= factor;
                lastTime = now;
                if (lock != null)
                    lock.unlock();
            }
        } finally {
            if (timeLock != null)
                timeLock.unlock();
        }
        return true;
    }
    
    public void add(long t, long now) {
        if (!decayTo(now)) {
            //another thread is decaying; the sample is added without waiting
        }
        if (lock != null)
            lock.lock();
        weightedSum += t;
        weight++;
        if (lock != null)
            lock.unlock();
    }
    
    private void mergeFrom(DecayingAverage other){
        long now = System.currentTimeMillis();
        this.decayTo(now);
        other.decayTo(now);
        if (other.lock != null)
            other.lock.lock();
        double otherWeightedSum = other.weightedSum;
        double otherWeight = other.weight;
        if (other.lock != null)
            other.lock.unlock();
        if (this.lock != null)
            this.lock.lock();
        this.weightedSum += otherWeightedSum;
        this.weight += otherWeight;
        if (this.lock != null)
            this.lock.unlock();
    }
    
    public long average(){
        this.decayTo(System.currentTimeMillis());
        if (lock != null)
            lock.lock();
        double ws = weightedSum;
        double w = weight;
        if (lock != null)
            lock.unlock();
        return (long)(ws/w);
    }
    
    public void reset(){
        if (lock != null)
            lock.lock();
        weightedSum = 0;
        weight = 0;
        if (lock != null)
            lock.unlock();
    }
    
    static void merge(DecayingAverage into, DecayingAverage other){
        into.mergeFrom(other);
    }
}
