package com.soldanor.logback_bridge;

import java.util.ArrayList;

/**
 * Meeting point between the producer appender of the logging back end, which dispatches log
 * messages, and the server parts that listen to them.
 */
public class ProducerAppenderBridge {
  private static final ProducerAppenderBridge instance = new ProducerAppenderBridge();

  /** Replaced, never changed, so the dispatcher can iterate it without locking. */
  private volatile ArrayList<BridgeClient> listeners = new ArrayList<BridgeClient>();

  private volatile BridgeErrorListener errorListener;

  public static ProducerAppenderBridge getMyInstance() {
    return instance;
  }

  public synchronized void addListener(BridgeClient client) {
    ArrayList<BridgeClient> copy = new ArrayList<BridgeClient>(listeners);
    copy.add(client);
    listeners = copy;
  }

  public synchronized void removeListener(BridgeClient client) {
    ArrayList<BridgeClient> copy = new ArrayList<BridgeClient>(listeners);
    copy.remove(client);
    listeners = copy;
  }

  public ArrayList<BridgeClient> getCurrListeners() {
    return listeners;
  }

  public BridgeErrorListener getErrorListener() {
    return errorListener;
  }

  public void setErrorListener(BridgeErrorListener errorListener) {
    this.errorListener = errorListener;
  }
}
