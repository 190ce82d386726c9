package com.soldanor.server.settings;

import java.util.LinkedHashMap;
import java.util.Map;

import com.soldanor.init.ConfigReader;

/**
 * Settings of the whole server, read from its configuration once it is loaded.
 */
public final class ServerSettings {

    public static final ServerSettings current = new ServerSettings();

    /** The thread pool settings: the configuration's values under pools/, by their key below it. */
    public final Map<String, String> poolSettings = new LinkedHashMap<String, String>();

    private ServerSettings() {
        for (Map.Entry<String, String> e : ConfigReader.getConfigAsProperties(null).entrySet()) {
            if (e.getKey().startsWith("pools/")) {
                poolSettings.put(e.getKey().substring("pools/".length()), e.getValue());
            }
        }
    }
}
