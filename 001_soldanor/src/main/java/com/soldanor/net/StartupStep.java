package com.soldanor.net;

import com.soldanor.util.Task;
import com.soldanor.util.TraceHandle;

/**
 * The step of the startup and session tasks: asks the task's server for its root. A session
 * task's step connects first (its task does not), a startup task's runs on the connection its task opened.
 */
class StartupStep extends Step {

    StartupStep(Task task, Connection connection, boolean connectFirst, TraceHandle trace) {
        super(task, connection, connectFirst, trace);
    }

    @Override
    String request() {
        return "GET / HTTP/1.1\r\nHost: " + task.getServerAddress() + "\r\nConnection: close\r\n\r\n";
    }
}
