/*
 * Declares the subscribe and unsubscribe stage operations, which take identical arguments: the
 * client context, the request options, two flags and the Pipeline to complete, each returning a
 * StageOutcome.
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
import com.soldanor.client.items.ItemException;
import com.soldanor.core.ConfigurationException;
import com.soldanor.core.ConstraintException;
import com.soldanor.net.errors.ConnectionException;
import com.soldanor.session.ClientContext;
import com.soldanor.session2.SessionStartException;
import com.soldanor.session2.StreamException;
import com.soldanor.util.ServingFailure;
import com.soldanor.util.IllegalValueException;
import com.soldanor.util.ServiceException;
import com.soldanor.util.SessionFailure;
import com.soldanor.util.TransportException;

import java.io.IOException;

public interface RemoteStreamService extends ErrorMapper<RemoteStreamService> {
  /**
   * Subscribe is Exported and names thirteen exception types in its throws clause.
   */
  @Exported
  StageOutcome subscribe(
    ClientContext user, 
    RequestOptions request, 
    boolean averageStats,
    boolean pullEagerly, 
    Pipeline complete) throws RequestRejectedException, ConfigurationException, AccessException, ClientException,
      LimitExceededException, IOException, SessionFailure, ProtocolException, ConnectionException, ItemException,
      ServingFailure, StreamException, ServiceException;

  /**
   * Unsubscribe is Observed and declares every exception subscribe does plus
   * IllegalValueException, ConstraintException, SessionStartException and TransportException, so
   * code calling both needs handlers for the wider set.
   */
  @Observed
  StageOutcome unsubscribe(
    ClientContext user, 
    RequestOptions request, 
    boolean averageStats,
    boolean pullEagerly, 
    Pipeline complete) throws RequestRejectedException, IllegalValueException, ConfigurationException, AccessException,
      ClientException, ConstraintException, LimitExceededException, SessionStartException, StreamException, IOException,
      ProtocolException, SessionFailure, ConnectionException, ItemException, TransportException, ServingFailure, ServiceException;
}
