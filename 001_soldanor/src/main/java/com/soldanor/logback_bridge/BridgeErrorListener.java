package com.soldanor.logback_bridge;

/** Told of the failures in dispatching log messages to the bridge clients. */
public interface BridgeErrorListener {
  void onError(String message, Throwable throwable);
}
