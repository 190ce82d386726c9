package com.soldanor.net;

import com.soldanor.http.ParseContext;
import com.soldanor.util.Task;
import com.soldanor.util.TraceHandle;

import java.nio.charset.StandardCharsets;

/** The step of a push task: connects and forwards a parsed request, with its body, to the address on the task's server. */
class PushStep extends Step {

    private final ParseContext request;

    private final String address;

    PushStep(Task task, Connection connection, ParseContext request, String address, TraceHandle trace) {
        super(task, connection, true, trace);
        this.request = request;
        this.address = address;
    }

    @Override
    String request() {
        String body = request.getBody();
        return request.getRequestType() + " " + address + " HTTP/1.1\r\nHost: " + task.getServerAddress()
            + "\r\nContent-Length: " + body.getBytes(StandardCharsets.ISO_8859_1).length
            + "\r\nConnection: close\r\n\r\n" + body;
    }
}
