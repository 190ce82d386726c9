package com.soldanor.logback;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.AppenderBase;

import com.soldanor.logback_bridge.BridgeClient;
import com.soldanor.logback_bridge.BridgeErrorListener;
import com.soldanor.logback_bridge.BridgeEvent;
import com.soldanor.logback_bridge.MyLevel;
import com.soldanor.logback_bridge.ProducerAppenderBridge;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

/** Dispatches log messages to the clients registered on the bridge.
 * <p> Log messages are first queued internally and then sent, by a
 * dedicated thread, to the current listeners of the bridge.
 * </p>
 * <p> Dispatch failures are notified to the error listener of the bridge.
 * A failure of the dispatcher thread itself makes the producer stop
 * accepting messages.
 * </p>
 */
public class ProducerAppender extends AppenderBase<ILoggingEvent> {
  /**
   * The bridge instance is looked up on every call, not cached.
   */
  private static ProducerAppenderBridge getBridge() {
    return ProducerAppenderBridge.getMyInstance();
  }
  /** Queue where the producer threads deposit log messages,
   * right before they are dispatched to the clients. */
  private final static LinkedList<ILoggingEvent> queue = new LinkedList<ILoggingEvent>();
  /** True if the dispatcher has failed and no more messages are accepted.
   * This field is protected by queue lock.
   */
  private static boolean failed = false;
  
  // The dispatcher thread is started once, on class initialization
  static {
    // The queue, the failed flag and this thread are static, so all ProducerAppender instances
    // share one dispatcher, started when the class loads.
    Thread dispatcher = new Thread("PRODUCER APPENDER") {
      @Override
      public void run() {
        // After a failure the loop calls dispatchEvents() again, so messages already queued are still
        // delivered; only new ones are refused.
        while (true) {
            try {
                while (true) {
                    dispatchEvents();
                }
            }
            catch (Throwable t) {
                // The flag is written under the queue lock, because append() reads it under the
                // same lock.
                synchronized(queue) {
                  // no more messages are accepted
                  failed = true;
                }
                logError("Failed to dispatch log messages; dispatching no longer available:", t);
            }
        }
      }
    };
    dispatcher.setDaemon(true);
    dispatcher.start();
  }
  
  /** Wraps a Logback event for the bridge clients. */
  public static class MyEvent implements BridgeEvent {
    private ILoggingEvent ref;
    private MyEvent(ILoggingEvent ref) {
      this.ref = ref;
    }
    
    /** Returns the message arguments, as an array. */
    public Object[] getArgumentArray() {
      return ref.getArgumentArray();
    }

    /** Returns the level of the message. */
    public MyLevel getLevel() {
      Level level = ref.getLevel();
      // Levels at or above ERROR, such as OFF, map to ERROR; anything below DEBUG, such as ALL,
      // maps to TRACE.
      if (level.isGreaterOrEqual(Level.ERROR)) {
        return MyLevel.ERROR;
      } else if (level.isGreaterOrEqual(Level.WARN)) {
        return MyLevel.WARN;
      } else if (level.isGreaterOrEqual(Level.INFO)) {
        return MyLevel.INFO;
      } else if (level.isGreaterOrEqual(Level.DEBUG)) {
        return MyLevel.DEBUG;
      } else {
        return MyLevel.TRACE;
      }
    }

    /** Returns the message string. */
    public String getMessage() {
      return ref.getMessage();
    }

    /** Returns a formatted string describing the throwable associated
     * with the message. */
    public String getThrowableMessage() {
      if (ref.getThrowableProxy() != null) {
        return ref.getThrowableProxy().getClassName()
               + ": " + ref.getThrowableProxy().getMessage();
      }
      else {
        return null;
      }
    }
    
    /** Returns the calling thread name. */
    public String getThreadName () {
      return ref.getThreadName();
    }
    
    /** Returns the timestamp of the message in millis. */
    public long getTimeStamp() {
      return ref.getTimeStamp();
    }
  }  

  /** Notifies an error message and an exception to the error listener
   * of the bridge, if any.
   */
  private static void logError(String msg, Throwable t) {
    BridgeErrorListener errorListener = getBridge().getErrorListener();
    if (errorListener != null) {
      errorListener.onError(msg, t);
    }
    else {
      // Without an error listener the error is dropped; the assert only fires when assertions are
      // enabled.
      assert false;
    }
  }
  
  /** Dispatches the queued messages, by waiting on the queue and
   * sending a MyEvent to the current clients; it never returns normally.
   * 
   * @thread PRODUCER APPENDER
   * */
  public static void dispatchEvents() {
    while (true) {
      ILoggingEvent loggingEvent;
      synchronized(queue) {
        // The loop guards against spurious wakeups and ignored interrupts, so removeFirst() never
        // runs on an empty queue.
        while (queue.isEmpty()) {
          try {
            queue.wait();
          }
          catch (InterruptedException ie) {
            // discard this interruption and go to sleep again
          }
        }
        // The event is taken under the lock but delivered outside it, so a slow client does not
        // block append() in logging threads.
        loggingEvent = queue.removeFirst();
      }

      ArrayList<BridgeClient> currListeners = getBridge().getCurrListeners();
      if (currListeners != null) {
        Iterator<BridgeClient> clients = currListeners.iterator();
        // A message that arrives when there are no listeners is dropped, not kept for later
        // clients.
        if (clients.hasNext()) {
          MyEvent event = new MyEvent(loggingEvent);
          // A throwable from one client also skips the remaining clients for this message.
          try {
            do {
              BridgeClient cl = clients.next();
              cl.onLoggingEvent(event);
            } while (clients.hasNext());
          }
          catch (Throwable t) {
            // fail for this message only
            logError("Failed to dispatch log message:", t);
          }
        }
        continue;
      }
      // Reached only when the bridge returns no listener list; with assertions disabled the
      // message is dropped and the loop goes on.
      assert false;
    }
  }
  
  // Called by Logback
  @Override
  protected void append(ILoggingEvent loggingEvent) {
    // determines the thread name while still on the calling thread
    loggingEvent.getThreadName();
    
    synchronized(queue) {
      if (! failed) {
        // The queue has no bound; it grows whenever producers outpace dispatch.
        queue.addLast(loggingEvent);
        queue.notifyAll();
      }
      // else discard the message
    }
  }
  
  // Called by Logback
  public void setName(String name) {
    this.name = name;
  }
}
