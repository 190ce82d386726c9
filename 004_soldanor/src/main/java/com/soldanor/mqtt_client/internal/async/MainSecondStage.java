/*
 * Demo stage printing each integer it receives to standard output.
 */
package com.soldanor.mqtt_client.internal.async;

/** Demo: prints the value. */
final class MainSecondStage implements ThrowingConsumer<Integer> {
    @Override
    public void accept(Integer value) {
        System.out.println(value);
    }
}
