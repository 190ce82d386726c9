package com.soldanor.net;

import com.soldanor.init.StartupInfo;

public abstract class AbstractHandler extends StartupInfo {
    
    /** The response reader. */
    final SocketResponseReader context;

    /**
     * @param parent the response reader.
     */
    public AbstractHandler(final SocketResponseReader parent) {
        // Subclasses reach the response reader through this package-visible field.
        this.context = parent;
    }
}
