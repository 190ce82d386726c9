package com.soldanor.h.d.loader;

import com.soldanor.init.ConfigReader;

/**
 * Tells whether mobile push notifications (MPN) are enabled in the server's configuration
 * (mpn/enabled, N by default): then the loader adds the built-in cache adapters and links the
 * cache data adapter into every adapter set.
 */
public final class SecurityChecker {

    private SecurityChecker() {
    }

    public static boolean isEnabled() {
        return ConfigReader.getFlag("mpn/enabled", "", false);
    }
}
