package com.soldanor.init;

import com.soldanor.logback_bridge.MyLevel;

/** Levels of the server's log messages, from the most to the least severe. */
public enum Level {
    FATAL(MyLevel.ERROR), ERROR(MyLevel.ERROR), WARN(MyLevel.WARN), INFO(MyLevel.INFO),
    DEBUG(MyLevel.DEBUG), TRACE(MyLevel.TRACE);

    final MyLevel bridgeLevel;

    Level(MyLevel bridgeLevel) {
        this.bridgeLevel = bridgeLevel;
    }

    static Level of(MyLevel level) {
        return level == null ? null : values()[level.ordinal() + 1];
    }
}
