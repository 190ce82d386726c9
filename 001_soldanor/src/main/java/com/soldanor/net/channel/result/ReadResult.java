/*
 * Pairs a buffer of received bytes with its ReadStatus; the package factory Results.read builds
 * it.
 */
package com.soldanor.net.channel.result;

import com.soldanor.net.channel.BufferHandle;
import com.soldanor.net.channel.ssl.PollResult;

public class ReadResult extends PollResult {

    ReadResult(BufferHandle buffer, ReadStatus status) {
        super(buffer, status);
    }
}
