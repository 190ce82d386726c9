package com.soldanor.net;

import com.soldanor.http.ParseContext;
import com.soldanor.util.Diagnostics;
import com.soldanor.util.Task;

class PushTask extends Task {
    
    /**
     * The socket connection.
     */
    final Connection owner;
    
    /**
     * The parse context passed to the push step.
     */
    final ParseContext session;
    
    /**
     * The address passed to the push step.
     */
    final String address;
    
    /**
     * @param conn the socket connection.
     * @param parent the diagnostics context.
     * @param sess the parse context passed to the push step.
     */
    PushTask(final Connection conn, final Diagnostics parent,
            final String serverAddress, final boolean reversedForwarders, 
            final ParseContext sess, final String address) {
        
        super(parent, serverAddress, reversedForwarders);
        this.owner = conn;
        this.session = sess;
        this.address = address;
    }
    
    @Override
    public void run() {        
        // Each run builds a fresh push step from the stored connection, parse context and address.
        // It uses the diagnostics current at run time, not those given at construction.
        new PushStep(this, owner, session, address, Diagnostics.instance.current()).execute();
    }
    
}
