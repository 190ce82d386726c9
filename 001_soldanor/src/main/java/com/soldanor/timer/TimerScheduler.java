package com.soldanor.timer;

/** The log of the timer tasks: errors thrown by the tasks it runs. */
final class TimerScheduler {
    private static final TimerScheduler logger = new TimerScheduler();

    static TimerScheduler getLogger() {
        return logger;
    }

    void logError(String tag, Throwable t) {
        LogManager.getLog().error(tag, t);
    }
}
