package com.soldanor.f.buffer;

import com.soldanor.subscription.ErrorCode;
import com.soldanor.kernel.StatusCode;
import com.soldanor.session.SessionListener;
import com.soldanor.session.api.ControlSession;

/**
 * Listener bound to a single slot of a {@link TaskBuffer}: every notification
 * it receives is stored, as a task, in that slot of the parent buffer, which
 * runs the tasks later on.
 */
class SlotListener implements SessionListener {
    /**
     * Parent buffer.
     */
    final TaskBuffer buffer;
    
    /**
     * Position of the slot in the parent buffer.
     */
    final int slotIndex;
    
    SlotListener(TaskBuffer buffer, int slotIndex) {
        this.buffer = buffer;
        this.slotIndex = slotIndex;
    }

    /**
     * This implementation is empty.
     */
    @Override
    public void notifyEvent(ControlSession event) {
    }

    /**
     * This implementation is empty.
     */
    @Override
    public void notifyFailure(StatusCode statusCode, String statusMessage) {
    }
    
    /**
     * This implementation always returns false.
     */
    @Override
    public boolean isConnected() {
        return false;
    }
    
    /**
     * This implementation stores the notification in the slot.
     */
    @Override
    public void notifyEnd(String cause) {
        final String causeY = cause;
        synchronized (buffer) {
            buffer.getTasks()[slotIndex] = new EndTask(this, causeY);
        }
    }

    /**
     * This implementation stores the notification in the slot.
     */
    @Override
    public void notifyReady(String sessionId) {
        final String sessionIdY = sessionId;
        synchronized (buffer) {
            buffer.getTasks()[slotIndex] = new ReadyTask(this, sessionIdY);
        }
    }

    /**
     * This implementation stores the notification in the slot.
     */
    @Override
    public void notifyError(ErrorCode item, String message) {
        final ErrorCode itemY = item;
        final String messageY = message;
        synchronized (buffer) {
            buffer.getTasks()[slotIndex] = new UpdateTask(this, itemY, messageY);
        }
    }

    /**
     * This implementation redirects to an error notification.
     */
    @Override
    public void notifySubscribed(String name, ErrorCode item, String message) {
        this.notifyError(item, message);
    }

    /**
     * This implementation stores the notification in the slot.
     */
    @Override
    public void notifyStateChanged(String name, boolean active) {
        final String nameY = name;
        final boolean activeY = active;
        synchronized (buffer) {
            buffer.getTasks()[slotIndex] = new StateTask(this, nameY, activeY);
        }
    }
}
