package com.soldanor.buffer;

/**
 * Callbacks for activation, for deactivation and for changes to an active flag.
 */
public interface StateListener {
    void onActivate();

    void onActiveChanged(boolean active);

    void onDeactivate();
}
