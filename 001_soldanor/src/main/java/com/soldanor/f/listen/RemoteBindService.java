/*
 * Declares two stage operations that bind and unbind a SessionManager's stream for a client
 * context. Each takes the Pipeline to complete and returns a StageOutcome, and the two differ in
 * one flag: strict for binding, persist for unbinding.
 */
package com.soldanor.f.listen;

import com.soldanor.async.ErrorMapper;
import com.soldanor.async.Exported;
import com.soldanor.async.Observed;
import com.soldanor.async.Pipeline;
import com.soldanor.async.StageOutcome;
import com.soldanor.client.LimitExceededException;
import com.soldanor.client.RequestRejectedException;
import com.soldanor.client.access.AccessException;
import com.soldanor.net.errors.ConnectionException;
import com.soldanor.session.ClientContext;
import com.soldanor.session2.StreamException;
import com.soldanor.util.SessionFailure;

import java.io.IOException;

public interface RemoteBindService extends ErrorMapper<RemoteBindService> {
  @Exported
  StageOutcome bindStream(
    ClientContext user, 
    SessionManager session, 
    boolean strict, 
    Pipeline complete) throws RequestRejectedException, ProtocolException, AccessException, LimitExceededException,
      StreamException, IOException, SessionFailure, ConnectionException;

  /**
   * Declares the same exceptions as bindStream except LimitExceededException, and is marked
   * Observed rather than Exported.
   */
  @Observed
  StageOutcome unbindStream(
    ClientContext user, 
    SessionManager session, 
    boolean persist,
    Pipeline complete) throws RequestRejectedException, ProtocolException, AccessException, StreamException,
      IOException, SessionFailure, ConnectionException;
}
