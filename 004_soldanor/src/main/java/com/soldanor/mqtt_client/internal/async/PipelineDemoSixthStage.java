package com.soldanor.mqtt_client.internal.async;

/** Demo: prints the failure of the pipeline. */
final class PipelineDemoSixthStage implements ErrorHandler {
    @Override
    public void onError(Throwable error) {
        System.out.println(error);
    }
}
