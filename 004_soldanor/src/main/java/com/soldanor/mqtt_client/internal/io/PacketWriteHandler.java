package com.soldanor.mqtt_client.internal.io;

import com.soldanor.mqtt_client.client.ClientException;
import com.soldanor.mqtt_client.buffer.PacketBuffer;
import com.soldanor.mqtt_client.packet.ControlPacket;

import java.nio.channels.CompletionHandler;

/**
 * Handler for read completions on the connection channel.
 * Decodes the received bytes into packets and hands them to the
 * {@link Connection} object.
 * 
 */
final class PacketWriteHandler implements CompletionHandler<Integer, PacketBuffer> {

  private static final String ILLEGAL_STATE_MESSAGE = decode("");

  private final Connection connection;

  PacketWriteHandler(Connection connection) {
    this.connection = connection;
  }

  // Reverses the XOR encoding of an embedded literal.
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 7) {
        case 0:
          key = 6;
          break;
        case 1:
          key = 113;
          break;
        case 2:
          key = 38;
          break;
        case 3:
          key = 109;
          break;
        case 4:
          key = 82;
          break;
        case 5:
          key = 2;
          break;
        default:
          key = 61;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
  
  @Override
  public void completed(Integer result, PacketBuffer byteBufferWrapper) {
  
    if (result < 0) {
      // The peer closed the channel.
      connection.handleError(ClientException.peerClosed());
      return;
    } else {
      // Ready to decode data received.
      byteBufferWrapper.flip();
      
      // Decode all packets from the receving buffer, one at a time.
      
      // Keep reference to the packet to be processed.
      ControlPacket completedPacket = null;
      
      // Decode and process decoded packets until there aren't other full packets to be decoded
      // or there has been an error, or the Connection is closed.
      boolean nextIteration = true;
      
      // Keep track of receive data for reading operation completion.
      boolean processed = false;
      
      while (nextIteration) {
        ReadResult result0 = connection.decoder.decode(byteBufferWrapper);
        switch (result0.getState()) {
          
          case COMPLETED:
  
            completedPacket = result0.getPacket();
            connection.packetHandler.handle(completedPacket);
            processed = true;
            break;
            
          case NEED_DATA:
            
            // Read data (again) from the channel
            byteBufferWrapper.compact();
            nextIteration = false;
            processed = true;
            break;
            
          case RETRY:
            // The operation code, interrupted from a previous call to
            // `decode()`, is re-tried with the buffer bytes received during
            // the current call.
            nextIteration = false;
            processed = true;
            break;
            
          case NEED_WRITE:
            // This state should never occur in response to a decoding attempt.
            connection.handleError(ClientException.wrap(
                new IllegalStateException(ILLEGAL_STATE_MESSAGE + result0)));
            nextIteration = false;
            processed = false;
            break;
            
          case CLOSED:
            connection.handleError(ClientException.peerClosed());
            nextIteration = false;
            processed = false;
            break;
            
          case ERROR:
            
            connection.handleError(result0.getError());
            nextIteration = false;
            processed = false;
            break;
        }
      }
      if (processed) {
        connection.continueReading();
      }
    }
  }
  
  @Override
  public void failed(Throwable exc, PacketBuffer byteBufferWrapper) {

    // Release the busy flag of the connection
    connection.busy.set(false);
    connection.handleError(exc);
  }
}
