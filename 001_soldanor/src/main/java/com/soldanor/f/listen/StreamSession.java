/*
 * Session handler backed by a StreamEngine: requests are wrapped with the handler's client session
 * and put on the engine's request queue, and time translation chains the engine's client-time
 * conversion with the queue's own time base. Control messages set the engine position, apply the
 * control, then pass the handler to processUpdate, which keeps its timestamp for resumeLast.
 */
package com.soldanor.f.listen;

import com.soldanor.init.DebugSwitch;
import com.soldanor.session2.Handler;
import com.soldanor.session2.StreamException;
import com.soldanor.session.api.SessionCallback;
import com.soldanor.util.TimeUtils;

public abstract class StreamSession extends SessionHandler {

  
  /**
   * Starts at 0, so resumeLast before any update moves the engine to position 0.
   */
  private long lastTimestamp = 0;

  final StreamEngine engine;
  
  protected StreamSession(StreamEngine engine) {
    this.engine = engine;
  
  }
  
  /**
   * A null handler always marks the engine dirty; otherwise it is marked on a rebind, and also
   * whenever the shared initializers array is non-null.
   */
  protected final void processUpdate(Handler handler) {

    DebugSwitch[] initializers = SessionHandler.getInitializers();

    // Keep the highest timestamp received so far
    if (handler != null) {
      long timestamp = handler.getTimestamp();      
      if (TimeUtils.isAfter(timestamp, lastTimestamp)) {
        lastTimestamp = timestamp;
      }
      if (handler.isRebind()) {
        StreamEngine.markDirty(engine, true);
      }
      if (initializers == null) {
        return;
      }
    }

    StreamEngine.markDirty(engine, true);
  }

  @Override
  public boolean enqueueRequest(SessionCallback callback) {

    // An expired engine context triggers a schedule call before queueing; offerRequest skips this
    // check.
    if (TimeUtils.isExpired(StreamEngine.context(engine))) {
      StreamEngine.schedule(engine, false, 0L);
    }
    return engine.requestQueue.enqueue(false, new QueuedRequest(callback, getClientSession()));
  }

  @Override
  public boolean offerRequest(SessionCallback callback) {
    return engine.requestQueue.offer(new QueuedRequest(callback, getClientSession()));
  }

  @Override
  public void applyControl(Handler handler) throws StreamException {

    engine.setPosition(handler.getTimestamp());
    engine.applyControl(handler.getControl());
    processUpdate(handler);

  }

  @Override
  public void flushQueue() {
    engine.requestQueue.flush();
  }

  @Override
  public long translateFromServer(long sessionTime) {
    long clientTime = engine.toClientTime(sessionTime);
    return engine.requestQueue.toQueueTime(clientTime);
  }

  @Override
  public long translateToServer(long serverTime) {

    // Reverses translateFromServer: queue time goes back to client time first, then the engine
    // converts it to server time.
    long clientTime = engine.requestQueue.fromQueueTime(serverTime);
    return engine.toServerTime(clientTime);
  }

  @Override
  public long computeDelta(long time) {
    return engine.computeDelta(time);
  }

  @Override
  public void resumeLast() throws StreamException {
    engine.setPosition(lastTimestamp);
  }

  @Override
  public void setPosition(long time) throws StreamException {
    engine.setPosition(time);
  }

}
