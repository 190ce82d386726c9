package com.soldanor.mqtt_client.internal.async;

/**
 * The start of a pipeline, already done with its value.
 */
class InitialStep<T> extends PipelineNode<T, T> {

    InitialStep(AsyncRunner runner, T value) {
        super(runner, null);
        complete(value);
    }
}
