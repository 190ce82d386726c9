/*
 * Demo stage returning the square of its input, so 3 becomes 9.
 */
package com.soldanor.mqtt_client.internal.async;

/** Demo: squares the value. */
final class MapDemoFirstStage implements ThrowingFunction<Integer, Integer> {
    @Override
    public Integer apply(Integer value) {
        return value * value;
    }
}
