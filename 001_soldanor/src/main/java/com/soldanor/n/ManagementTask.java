/*
 * Callable that builds a ManagementServer from a name, a port and optional settings, then starts
 * it with the stored logger and returns null.
 */
package com.soldanor.n;

import com.soldanor.init.Logger;
import com.soldanor.management_base.ManagementServer;
import com.soldanor.management_base.ManagementSettings;

import java.util.concurrent.Callable;

/**
 * Task that starts a management server with the first of the given settings, if any.
 */
final class ManagementTask implements Callable<Void> {

    final ManagementSettings[] targets;

    final String name;

    final int port;

    final Logger context;

    ManagementTask(ManagementSettings[] targets, String name, int port, Logger context) {
        this.targets = targets;
        this.name = name;
        this.port = port;
        this.context = context;
    }

    @Override
    public Void call() throws Exception {
        // A null targets array gives null settings. Otherwise only the first element is used, and
        // with assertions on, an empty array fails.
        ManagementSettings target = null;
        if (targets != null) {
            assert targets.length >= 1;
            target = targets[0];
        }
        ManagementServer mbr = new ManagementServer(name, port, target);

        mbr.start(context);

        return null;
    }

}
