/*
 * Single-method contract turning a ByteBuffer into a WriteResult.
 */
package com.soldanor.mqtt_client.internal.io;

import java.nio.ByteBuffer;

interface FrameDecoder {

    WriteResult decode(ByteBuffer p);
}
