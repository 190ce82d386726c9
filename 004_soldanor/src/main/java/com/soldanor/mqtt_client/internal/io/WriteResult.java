/*
 * Outcome of a write step: an error, or one of three shared states. WriteOp returns needWrite
 * while its completion buffer still holds bytes.
 */
package com.soldanor.mqtt_client.internal.io;

public final class WriteResult extends IoResult {

  public WriteResult(Exception error) {
    super(error);
  }
  
  private WriteResult(ResultState state) {
    super(state);
  }

  public static WriteResult needWrite = new WriteResult(ResultState.NEED_WRITE);
  public static WriteResult completed = new WriteResult(ResultState.COMPLETED);
  public static WriteResult closed = new WriteResult(ResultState.CLOSED);
}
