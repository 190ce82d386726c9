/*
 * Base of read and write results: a state, plus an exception that only the error constructor sets,
 * always together with the ERROR state.
 */
package com.soldanor.mqtt_client.internal.io;

public abstract class IoResult {

  public static boolean verbose = false;

  protected final ResultState state;
  protected Exception error;
  
  protected IoResult(ResultState state) {
    this.state = state;
  }
  
  public IoResult(Exception error) {
    this.error = error;
    this.state = ResultState.ERROR;
  }

  public ResultState getState() {
    return state;
  }

  public Exception getError() {
    return error;
  }
  
  @Override
  public String toString() {
    return state.toString();
  }
}
