/*
 * Opens the session's connection after installing a ConnectTaskController on its handler, so
 * setFlushInterval has a controller to reach. Open failures go to onThirdError for
 * RequestException and to onSecondError for SessionFailure, matching the third and second type
 * arguments.
 */
package com.soldanor.f.listen;

import com.soldanor.async2.ScopedTask3;
import com.soldanor.session2.RequestException;
import com.soldanor.util.Diagnostics;
import com.soldanor.util.SessionFailure;
import com.soldanor.util.TraceSession;

import java.io.IOException;

class ConnectTask extends ScopedTask3<IOException, SessionFailure, RequestException> {
  
  final SessionConnector outer;
  
  ConnectTask(SessionConnector connector, TraceSession scope, String name) {
    super(scope, name);
    this.outer = connector;
  }

  @Override
  public void run() {
    SessionHandler.setController(outer.session.handler, new ConnectTaskController(this));
    try {
      outer.session.connection.open(outer.session.handler, true);
    }
    catch (RequestException exc) {
      onThirdError(exc);
    }
    catch (SessionFailure e) {
      onSecondError(e);
    }
    Diagnostics.CONTEXT.clear();
  } 

  /**
   * Each fail helper casts its argument to its slot's type, so a mismatched exception throws
   * ClassCastException.
   */
  static void failFirst(ConnectTask task, Exception e) {
    task.onFirstError((IOException) e);
  }

  static void failSecond(ConnectTask task, Exception e) {
    task.onSecondError((SessionFailure) e);
  }

  static void failThird(ConnectTask task, Exception e) {
    task.onThirdError((RequestException) e);
  }
}
