/*
 * Demo stage printing the string produced by the previous stage.
 */
package com.soldanor.mqtt_client.internal.async;

/** Demo: prints the text. */
final class PipelineDemoThirdStage implements ThrowingConsumer<String> {
    @Override
    public void accept(String value) {
        System.out.println(value);
    }
}
