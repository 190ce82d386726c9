package com.soldanor.mqtt_client.internal.io;

import com.soldanor.mqtt_client.buffer.PacketBuffer;
import com.soldanor.mqtt_client.packet.ControlPacket;
import com.soldanor.mqtt_client.packet.ControlPacketImpl;
import com.soldanor.mqtt_client.packet.ControlPacketType;
import com.soldanor.mqtt_client.packet.ProtocolException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

class PacketDecoder {

  protected final ByteArrayOutputStream bodyBuffer = new ByteArrayOutputStream();
  
  private volatile boolean more = true; // "more" remaining length bytes
  private byte currentByte; // remaining length byte currently processed
  private long remainingLength = 0; // remaining length as number
  private int multiplier = 1; // multiplier used for each length byte
  private boolean malformedLength = false; // too many remaining length bytes
  
  // Multiplier of the last (fourth) byte allowed for the remaining length
  private static final int MAX_MULTIPLIER = 128 * 128 * 128;
  
  protected ControlPacketType packetType = null;
  private ControlPacket packet = null;

  /**
   * Decode bytes from a buffer into a packet.
   * 
   * @param bufferWrapper
   *          container for the bytes to be decoded
   * @return a result holding the decoded packet, or telling that more data is
   *         needed or that the decoding failed
   * 
   */
  public final ReadResult decode(PacketBuffer bufferWrapper) {

    return readFrom(bufferWrapper);
  }
  
  // A TLS decoder may still hold decrypted packets when the buffer is empty, so the check is here.
  protected ReadResult readFrom(PacketBuffer bufferWrapper) {

    if (!bufferWrapper.hasRemaining()) {
      return ReadResult.needData;
    }
    return decodeBuffer(bufferWrapper.getBuffer());  
  }

  protected final ReadResult decodeBuffer(ByteBuffer buffer) {
    
    try {
      // Read the fixed header
      boolean fixedHeaderRead = readPacketType(buffer)
          && readRemainingLength(buffer);
      // Note that the above statement *must* be evaluated sequentially, in the
      // order presented in the code, for them to be processed in a synchronous
      // ways and then complete the reading of the fixed header.

      if (malformedLength) {
        return new ReadResult(new IOException("Malformed remaining length"));
      }

      // Read the remain bytes of the packet
      boolean bodyRead = false;
      if (fixedHeaderRead) {
        bodyRead = readBody(buffer);
      }

      if (bodyRead) {
        
        // One packet has been decoded; it is ready
        // to be processed by the request thread
        return new ReadResult(takePacket());
        
      } else {
        
        return ReadResult.needData;
      }
    } catch (ProtocolException error) {

      return new ReadResult(error);
    }
  }

  private boolean readPacketType(final ByteBuffer buffer) throws ProtocolException {
    
    if (packetType != null) {
      
      // The packet type has just been read. Return
      // immediately, to continue the decoding process.
      return true;
    }    
    // Input byte
    byte b = 0x00;
    if (buffer.remaining() < 1) {
      // There isn't enough data into the provided buffer.
      return false;
    }
  
    // Read a byte from the local buffer
    b = buffer.get();
    
    // Store the byte into the packet buffer
    bodyBuffer.write(b);
    
    // Decode the packet type from the first byte
    packetType = ControlPacketType.fromHeader(b);

    // Return: the packet type has been read.
    return true;
  }

  private boolean readRemainingLength(final ByteBuffer bufferWrapper) {

    if (!more) {
      // The remaining length has just been read.
      return true;
    }

    while (more) {
      
      if (multiplier > MAX_MULTIPLIER) {
        // The remaining length is encoded with at most four bytes.
        malformedLength = true;
        return false;
      }
      
      if (!bufferWrapper.hasRemaining()) {
        // Not enough byte in the local buffer. The remaining length decoding
        // must be completed (or resumed) later.
        return false;
      }
  
      // Auxiliary field
      currentByte = bufferWrapper.get();
      
      remainingLength = remainingLength + (currentByte & 0x7F) * multiplier;
      multiplier *= 128;
      more = ((currentByte & 0x80) != 0);
    }
    
    if (!more) {

      // The decoding is complete
      try {
        
        bodyBuffer.write(ControlPacketImpl.encodeRemainingLength(remainingLength));
      
      } catch (IOException e) {
        // Not thrown by ByteArrayOutputStream
      }
    }
    // Return: the remaining length has been read.
    return !more;
  }

  private boolean readBody(final ByteBuffer bufferWrapper)
      throws ProtocolException {
    
    if (packet != null) {
      
      // The packet has just been read. Return
      // immediately, to continue the decoding process.
      return true;
    }
    
    // The decoding of the remaining length ended, so the number of
    // expected/remaining bytes (i.e., the remaining length) is known.
    boolean bodyRead = true;
    int toRead;

    int bufferLength = bufferWrapper.remaining();
    if (remainingLength > bufferLength) {
      toRead = bufferLength;
      remainingLength -= bufferLength;
      bodyRead = false;

    } else {

      toRead = (int) remainingLength;
    }

    if (toRead > 0) { // Only true when remainingLength > 0

      byte[] data = new byte[toRead];
      bufferWrapper.get(data);

      try {
        
        bodyBuffer.write(data);
      
      } catch (IOException e) {
        // Not thrown by ByteArrayOutputStream
      }
    }

    if (bodyRead) { // No more bytes to read
                    
      packet = packetType.decode(bodyBuffer.toByteArray());

    }

    // Return: all the packet body bytes have been read.
    return bodyRead;
  }
  
  private ControlPacket takePacket() {
    ControlPacket completedPacket = packet;
    packet = null;
    packetType = null;
    remainingLength = 0;
    currentByte = 0x00;
    multiplier = 1;
    more = true;
    malformedLength = false;
    bodyBuffer.reset();
    return completedPacket;
  }

}
