package com.soldanor.mqtt_client.internal.async;

/** Demo: ends the line printed by the timing stage. */
final class TimedRunFinalStage implements Runnable {
    @Override
    public void run() {
        System.out.println();
    }
}
