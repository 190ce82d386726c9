/*
 * ServerException subtype that only passes a message to its parent constructor.
 */
package com.soldanor.g.cache;

import com.soldanor.init.ServerException;

public class CacheException extends ServerException {

    public CacheException(String message) {
        super(message);
    }
}
