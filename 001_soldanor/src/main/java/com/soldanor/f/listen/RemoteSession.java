/*
 * Declares the one chained stage that connects a client session for a request under given listener
 * settings and rate, finishing through the Pipeline; SessionManager exposes an implementation as
 * its callbacks field.
 */
package com.soldanor.f.listen;

import com.soldanor.async.ChainableStage;
import com.soldanor.async.Pipeline;
import com.soldanor.async.StageMethod;
import com.soldanor.async.StageOutcome;
import com.soldanor.client.ClientRequest;
import com.soldanor.client.ClientSession;
import com.soldanor.net.channel.ListenerSettings;
import com.soldanor.session.RateInfo;
import com.soldanor.session2.StreamException;
import com.soldanor.util.SessionFailure;

import java.io.IOException;

public interface RemoteSession extends ChainableStage<RemoteSession> {
  @StageMethod
  StageOutcome connect(
    ListenerSettings flags, 
    ClientSession client, 
    ClientRequest request, 
    RateInfo rate, 
    Pipeline complete) throws StreamException, IOException, SessionFailure;
}
