package com.soldanor.session2.buffer;

import com.soldanor.buffer.Ratio;
import com.soldanor.buffer.Throttle;

/** How a session's stream runs: the bandwidth it may use, its pacing, and the calibration of its clock to its peer's. */
public class StreamStatus {
    public volatile Ratio bandwidth;

    public volatile Throttle throttle;

    public final Calibration calibration = new Calibration();

    public StreamStatus(Ratio bandwidth, Throttle throttle) {
        this.bandwidth = bandwidth;
        this.throttle = throttle;
    }

    /** The peer's clock, from the last time it told: its time now is that time plus what has passed since. */
    public static final class Calibration {
        private volatile boolean calibrated;

        private volatile long offset;

        public void calibrate(long peerTime) {
            offset = peerTime - System.currentTimeMillis();
            calibrated = true;
        }

        public boolean isCalibrated() {
            return calibrated;
        }

        /** How far the peer's clock is ahead of this one (0 until calibrated). */
        public long getOffset() {
            return offset;
        }

        /** The peer's time now. */
        public long getSyncTime() {
            return System.currentTimeMillis() + offset;
        }
    }
}
