package com.soldanor.mqtt_client.internal.async;

/** Demo: fails the pipeline, to show the error stage. */
final class PipelineDemoFifthStage implements ThrowingTask {
    @Override
    public void execute() {
        throw new IllegalStateException();
    }
}
