package com.soldanor.session;

import com.soldanor.init.ConfigReader;
import com.soldanor.registry.SingletonException;
import com.soldanor.registry.Singleton;

/** The settings of the registry of sessions, under the session element of the configuration; times in milliseconds. */
public class RegistryConfig extends Singleton {

    /** The prefix of the ids of this server's sessions. */
    public final String idSettings = ConfigReader.getString("session/id_prefix", "") == null ? "S"
            : ConfigReader.getString("session/id_prefix", "");

    /** Whether an unknown id is told apart when it was not made by this server. */
    public final boolean checkIdOrigin = ConfigReader.getBoolean("session/check_id_origin", "", true);

    /** How long a closed session is kept before it is freed. */
    public final long closeTimeout = ConfigReader.getLong("session/close_timeout_millis", 5000);

    /** How long a session nobody holds is kept open. */
    public final long unsubscribeTimeout = ConfigReader.getLong("session/timeout_millis", 60000);

    /** How long a session let go of with a delay stays held. */
    public final long unsubscribeDelay = ConfigReader.getLong("session/release_delay_millis", 0);

    public RegistryConfig() throws SingletonException {
        super();
    }
}
