/*
 * Demo stage adding one to its input, so 41 becomes 42.
 */
package com.soldanor.mqtt_client.internal.async;

/** Demo: increments the value. */
final class PipelineDemoFirstStage implements ThrowingFunction<Integer, Integer> {
    @Override
    public Integer apply(Integer value) {
        return value + 1;
    }
}
