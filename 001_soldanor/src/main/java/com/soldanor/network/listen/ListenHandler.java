package com.soldanor.network.listen;

import com.soldanor.io.channel.IoCallback;

/** Does the next step of a connection's work, reliably or on a best-effort basis. */
public interface ListenHandler {

    /** Returns true when done at once, false when the callback will tell how it came out. */
    boolean handle(boolean reliable, IoCallback callback);
}
