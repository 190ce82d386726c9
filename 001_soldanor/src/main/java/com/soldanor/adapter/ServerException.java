package com.soldanor.adapter;

import com.soldanor.f.listen.ClientException;

/** A failure of the server side while serving a client's request. */
public class ServerException extends ClientException {
    public ServerException(String message) {
        super(message);
    }
}
