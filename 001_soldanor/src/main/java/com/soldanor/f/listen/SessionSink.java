package com.soldanor.f.listen;

import com.soldanor.session2.RequestException;
import com.soldanor.util.SessionFailure;

import java.io.IOException;

/**
 * Takes the ends and failures of a low level session that a {@link SessionHandler} passes on.
 */
interface SessionSink {
  void onStop();

  void onRequestError(RequestException exc);

  void onThrowable(Throwable exc);

  void onSessionError(SessionFailure err);

  void onIoError(IOException exc);
}
