package com.soldanor.io.channel;

import java.io.IOException;

/** Told how an asynchronous write came out. */
public interface IoCallback {

    void onCompleted();

    /** Whether the writer may be made to wait (onBlocked) when the connection cannot take more now. */
    boolean isBlocking();

    void onBlocked();

    void onFailure(Throwable error);

    void onIoError(IOException error);
}
