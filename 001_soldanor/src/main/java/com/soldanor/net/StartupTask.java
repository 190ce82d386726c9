package com.soldanor.net;

import com.soldanor.init.StartupException;
import com.soldanor.util.Diagnostics;
import com.soldanor.util.Task;

class StartupTask extends Task {
    
    /**
     * The socket connection.
     */
    final Connection owner;
    
    /**
    * @param conn the socket connection.
    * @param parent the diagnostics context.
    */
    StartupTask(final Connection conn, final Diagnostics parent, final String serverAddress, final boolean reversedForwarders) {
        super(parent, serverAddress, reversedForwarders);
        owner = conn;
    }
    
    /**
     * Connects to the remote socket and, if that succeeds, runs the startup step.
     */
    @Override
    public void run() {
        boolean connected = false;
        // Markers are read before connecting; later, their presence alone decides whether the
        // final stop is skipped.
        final String[] markers = Markers.get();
        try {
            Diagnostics.instance.check();            
            connected = Connection.connect(owner);
        } catch (StartupException xx) {} // a failed check leaves connected false
          
        if (connected) {
            Connection.prepare(owner);
            final Step startupStep = new StartupStep(this, owner, false, Diagnostics.instance.current());
            startupStep.execute();
            // the final stop is skipped only when markers are present
            if (markers != null) {
                return;
            }
        }
        // Reached when not connected, or when connected without markers; if this check throws,
        // stop is not called.
        try {
            Diagnostics.instance.check();
            Diagnostics.instance.stop();
        } catch (StartupException xx) {
            throw xx;
        }
    }
}
