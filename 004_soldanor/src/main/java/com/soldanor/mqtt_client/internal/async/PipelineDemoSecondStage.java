package com.soldanor.mqtt_client.internal.async;

/** Demo: turns the value into text. */
final class PipelineDemoSecondStage implements ThrowingFunction<Integer, String> {
    @Override
    public String apply(Integer value) {
        return String.valueOf(value);
    }
}
