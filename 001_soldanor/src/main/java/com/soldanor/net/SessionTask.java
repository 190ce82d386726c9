package com.soldanor.net;

import com.soldanor.util.Diagnostics;
import com.soldanor.util.Task;

class SessionTask extends Task {

    /**
     * The socket connection.
     */
    final Connection owner;

    /**
    * @param conn the socket connection.
    * @param parent the diagnostics context.
    */
    SessionTask(final Connection conn, final Diagnostics parent, final String serverAddress, final boolean reversedForwarders) {
        super(parent, serverAddress, reversedForwarders);
        owner = conn;
    }

    @Override
    public void run() {
        // Unlike the startup task, no check or connect happens here, and the step gets true rather
        // than false.
        new StartupStep(this, owner, true, Diagnostics.instance.current()).execute();
    }

}
