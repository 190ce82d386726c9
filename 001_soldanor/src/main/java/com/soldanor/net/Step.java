package com.soldanor.net;

import com.soldanor.init.Logger;
import com.soldanor.util.Task;
import com.soldanor.util.TraceHandle;

import java.io.IOException;

/**
 * One exchange of a task with its remote server, under the operation that was current when the task
 * ran: connects first when asked to, sends the step's request and logs the first line of the answer.
 * The connection is closed and the operation ended afterwards.
 */
abstract class Step {

    private static final Logger log = Logger.getLogger("soldanor.net");

    final Task task;

    final Connection connection;

    private final boolean connectFirst;

    private final TraceHandle trace;

    Step(Task task, Connection connection, boolean connectFirst, TraceHandle trace) {
        this.task = task;
        this.connection = connection;
        this.connectFirst = connectFirst;
        this.trace = trace;
    }

    void execute() {
        try {
            if (connectFirst) {
                if (!Connection.connect(connection)) {
                    return;
                }
                Connection.prepare(connection);
            }
            log.info(connection + " answered: " + connection.exchange(request()));
        } catch (IOException e) {
            log.warn(connection + " did not answer: " + e);
        } finally {
            connection.close();
            if (trace != null) {
                trace.close();
            }
        }
    }

    /** The request sent, as HTTP/1.1 text. */
    abstract String request();
}
