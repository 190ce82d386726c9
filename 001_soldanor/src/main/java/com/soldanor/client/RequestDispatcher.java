/*
 * Looks up the session named in an incoming message and passes the request, with that session, to
 * the router's session handler started through the pipeline. The error path instead runs the next
 * handler in the chain and closes the connection if it throws.
 */
package com.soldanor.client;

import com.soldanor.async.BaseHandler;
import com.soldanor.async.Pipeline;
import com.soldanor.async.StageOutcome;
import com.soldanor.client.auth.ProcessingException;
import com.soldanor.client.http.Exchange;
import com.soldanor.http.ParseContext;
import com.soldanor.http.StatusException;
import com.soldanor.net.channel.ChannelRequest;
import com.soldanor.session.Session;
import com.soldanor.util.ServingFailure;

import java.io.IOException;

class RequestDispatcher extends BaseHandler<RequestHandler> implements RequestHandler {
        final RequestRouter router;
        RequestDispatcher(RequestRouter router) {
          this.router = router;
        }
        
        @Override
        public StageOutcome handle(ChannelRequest request, ParseContext message, Exchange connection,
            Pipeline invoking) throws IOException, RequestException, StateException {
          
          Session session = Sessions.lookup(message.getSessionId(), true);
          // A missing session fails the assertion when assertions are on; otherwise it becomes a
          // RequestException.
          if (session == null) {
            assert false;
            throw new RequestException(false);
          }
          
          // Whatever outcome the session handler returns is passed back unchanged.
          return invoking.start(RequestRouter.getSessionHandler(router)).dispatchInSession(request,
                                                             message,
                                                             connection,
                                                             session,
                                                             invoking);
        }
        
        @Override
        public StageOutcome handleError(ChannelRequest request, ParseContext message,
            Exchange connection, Pipeline invoking) throws ClientException, ServingFailure, StatusException, IOException,
            RequestException, StateException, ProcessingException {
          
          try {
            try {
              // The next handler is expected to finish without producing an outcome.
              StageOutcome outcome = getNext().handle(request, message, connection, invoking);
              assert outcome == null;
            } catch (IOException | RuntimeException | Error e) {
              // close the connection if dispatching failed
              if (! connection.isClosed()) {
                connection.close();
              }
              // The original exception is rethrown after closing. Other checked exceptions pass
              // through without closing the connection.
              throw e;
            }
          } finally {
            // Runs on both normal and exceptional exit, checking that nothing is left pending or
            // unwritten.
            assert ! connection.isPending();
            assert ! connection.hasPendingWrites();
          }
          return null;
        }
      }
