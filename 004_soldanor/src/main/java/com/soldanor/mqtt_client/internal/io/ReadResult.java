/*
 * Outcome of one decode attempt: COMPLETED carries the decoded packet, ERROR carries the
 * exception, and the remaining states are shared instances without a packet.
 */
package com.soldanor.mqtt_client.internal.io;

import com.soldanor.mqtt_client.packet.ControlPacket;

public final class ReadResult extends IoResult {

  private ControlPacket packet;

  public ReadResult(ControlPacket cp) {
    super(ResultState.COMPLETED);
    this.packet = cp;
  }
  
  public ReadResult(Exception error) {
    super(error);
  }

  private ReadResult(ResultState state) {
    super(state);
  }
  
  /**
   * Null for every state but COMPLETED.
   */
  public ControlPacket getPacket() {
    return packet;
  }
  
  public static ReadResult needData = new ReadResult(ResultState.NEED_DATA);
  public static ReadResult retry = new ReadResult(ResultState.RETRY);
  public static ReadResult closed = new ReadResult(ResultState.CLOSED);

}
