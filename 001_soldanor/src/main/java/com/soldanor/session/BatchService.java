package com.soldanor.session;

/** Sends the updates the items of a session have ready, as messages on its stream. */
public interface BatchService {
    void flush(ClientState client);
}
