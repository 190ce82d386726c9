/*
 * Single-method contract that turns bytes in a ByteBuffer into a ReadResult.
 */
package com.soldanor.mqtt_client.internal.io;

import java.nio.ByteBuffer;

interface ByteDecoder {

  ReadResult decode(ByteBuffer buffer);

}
