package com.soldanor.session2.buffer;

import com.soldanor.buffer.SlotRegistry;
import com.soldanor.init.Logger;
import com.soldanor.interfaces.metadata.NotificationException;
import com.soldanor.registry.internal.MetadataServiceException;
import com.soldanor.session.api.ControlSession;
import com.soldanor.table.internal.Diagnostics;

import java.security.Principal;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * A client session as the registry of sessions keeps it: its id, its owner, its control, the metadata adapter
 * told of its start and end, and, once closed, the cause of the close. What runs for the session is told of the close.
 */
public class Subscription {
    private static final Logger logger = Logger.getLogger("com.soldanor.sessions");

    private final Principal owner;
    private final Diagnostics metadata;
    private final ControlSession control;
    private final List<Consumer<SlotRegistry>> closeListeners = new CopyOnWriteArrayList<>();
    private String id;
    private SlotRegistry slot;
    private String details;
    private boolean removed;
    private boolean disposed;

    /** A session to be added, with the id the client asked for (null for a new one). */
    public Subscription(String id, Principal owner, Diagnostics metadata, ControlSession control) {
        this.id = id;
        this.owner = owner;
        this.metadata = metadata;
        this.control = control;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Principal getOwner() {
        return owner;
    }

    public Diagnostics getMetadataAdapter() {
        return metadata;
    }

    public ControlSession getControl() {
        return control;
    }

    /** Runs the listener with the cause when the session is closed. */
    public void onClose(Consumer<SlotRegistry> listener) {
        closeListeners.add(listener);
    }

    public synchronized boolean isClosed() {
        return slot != null;
    }

    /** The cause of the close, or null while open. */
    public synchronized SlotRegistry getSlot() {
        return slot;
    }

    public synchronized String getDetails() {
        return details;
    }

    /**
     * Closes the session for the cause, unless closed already (false then): what runs for it is told, unless
     * quiet. The details tell the cause, and whether the client asked for the close or it came on a retry.
     */
    public boolean close(SlotRegistry cause, boolean byClient, boolean quiet, boolean retry) {
        synchronized (this) {
            if (slot != null) {
                return false;
            }
            slot = cause;
            details = " (" + cause + (byClient ? ", asked by the client" : "") + (retry ? ", on retry" : "") + ")";
        }
        if (!quiet) {
            for (Consumer<SlotRegistry> listener : closeListeners) {
                listener.accept(cause);
            }
        }
        return true;
    }

    /** The session was taken off the registry. */
    public synchronized void setRemoved(boolean removed) {
        this.removed = removed;
    }

    /** Frees a session taken off the registry: the metadata adapter is told it ended (once). */
    public void dispose() {
        synchronized (this) {
            if (!removed || disposed) {
                return;
            }
            disposed = true;
        }
        try {
            metadata.notifySession(id);
        } catch (NotificationException | MetadataServiceException e) {
            logger.warn("Metadata adapter failed on the end of session " + id, e);
        }
    }
}
