/*
 * Demo stage returning twice its input, so 21 becomes 42.
 */
package com.soldanor.mqtt_client.internal.async;

/** Demo: doubles the value. */
final class MainFirstStage implements ThrowingFunction<Integer, Integer> {
    @Override
    public Integer apply(Integer value) {
        return value * 2;
    }
}
