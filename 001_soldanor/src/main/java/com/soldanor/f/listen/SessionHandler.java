/*
 * Abstract session handler whose stop and error callbacks all forward to a separate SessionSink,
 * while subclasses supply request queueing, control handling, time translation and positioning.
 * The sink, flush controller and client session are private and set only through the package
 * static helpers, which is how ConnectTask installs the controller. setFlushInterval and each
 * callback dereference their target, so the controller or sink must be set first or a
 * NullPointerException follows.
 */
package com.soldanor.f.listen;

import com.soldanor.init.DebugSwitch;
import com.soldanor.client.SimpleAccessLevel;
import com.soldanor.session.api.SessionCallback;
import com.soldanor.session2.Handler;
import com.soldanor.session2.RequestException;
import com.soldanor.session2.StreamException;
import com.soldanor.util.SessionFailure;

import java.io.IOException;

/**
 * Base class used to extend a low level session implementation.
 */
public abstract class SessionHandler implements SessionSink {
  
  private SessionSink sink;
  
  private FlushController controller;
  
  private SimpleAccessLevel clientSession;
  
  static {
    if (getInitializers() != null) { 
      SessionHandler.setInitializers(new DebugSwitch[4]);
    }
  }
  
  private void setSink(SessionSink sink) {
    this.sink = sink;
  
  }
  
  private void setClientSession(SimpleAccessLevel session) {
    this.clientSession = session;
  }

  @Override
  public void onStop() {
    sink.onStop();    
  }
  @Override
  public void onRequestError(RequestException exc) {
    sink.onRequestError(exc);
  }
  @Override
  public void onThrowable(Throwable exc) {
    sink.onThrowable(exc);
  }
  @Override
  public void onSessionError(SessionFailure err) {
    sink.onSessionError(err);
  }
  @Override
  public void onIoError(IOException exc) {
    sink.onIoError(exc);
  }
  
  private void setController(FlushController controller) {
    this.controller = controller;
  }
  
  /**
   * SessionManager.applyUpdate calls this with the measured duration of its last update, which
   * passes straight to the controller.
   */
  public void setFlushInterval(long frequency) {
    controller.setInterval(frequency);
  }
  
  public SimpleAccessLevel getClientSession() {
    return clientSession;
  }
  
  /**
   * Package-level entry points that set the private fields from other classes here, such as
   * ConnectTask.
   */
  static void setController(SessionHandler handler, FlushController controller) {
    handler.setController(controller);
  }
  
  static void setClientSession(SessionHandler handler, SimpleAccessLevel user) {
    handler.setClientSession(user);
  }
  
  static void setSink(SessionHandler handler, SessionSink sink) {
    handler.setSink(sink);
  }
  
  /** Queues a request for the session; false if it is refused. */
  public abstract boolean enqueueRequest(SessionCallback callback);

  /** Queues a request only if the session can take it now. */
  public abstract boolean offerRequest(SessionCallback callback);

  /** Applies what the peer tells: its time, its pacing, a rebind. */
  public abstract void applyControl(Handler handler) throws StreamException;

  public abstract void flushQueue();

  public abstract long translateFromServer(long sessionTime);

  public abstract long translateToServer(long serverTime);

  public abstract long computeDelta(long time);

  /** Puts the stream back where the peer last told it was. */
  public abstract void resumeLast() throws StreamException;

  public abstract void setPosition(long time) throws StreamException;

  /**
   * Shared by every handler; SessionManager replaces it with a two-slot array when DebugSwitch is
   * enabled, and StreamSession.processUpdate checks whether it is null.
   */
  private static DebugSwitch[] initializers;

  
  public static void setInitializers(DebugSwitch[] initializers) {
    SessionHandler.initializers = initializers;
  }

  
  public static DebugSwitch[] getInitializers() {
    return initializers;
  }
}
