package com.soldanor.client;

import com.soldanor.async.BaseHandler;
import com.soldanor.async.Pipeline;
import com.soldanor.async.StageOutcome;
import com.soldanor.client.transport.Connection;
import com.soldanor.client.transport.RequestMessage;
import com.soldanor.net.channel.ClientRequest;
import com.soldanor.session.Session;

import java.io.IOException;

class RequestDispatcher extends BaseHandler<RequestHandler> implements RequestHandler {
        final RequestRouter router;
        RequestDispatcher(RequestRouter router) {
          this.router = router;
        }
        
        @Override
        public StageOutcome dispatch(ClientRequest request, RequestMessage message, Connection connection,
            Pipeline invoking) throws IOException, RequestException, StateException {
          
          Session session = Sessions.lookup(message.getSessionId(), true);
          if (session == null) {
            // A missing session should never happen: with assertions on it fails here, otherwise
            // it surfaces as a RequestException.
            assert false;
            throw new RequestException(false);
          }
          
          return invoking.start(RequestRouter.getSessionHandler(router)).dispatchInSession(request,
                                                             message,
                                                             connection,
                                                             session,
                                                             invoking);
        }
        
        @Override
        public StageOutcome dispatchOrClose(ClientRequest request, RequestMessage message,
            Connection connection, Pipeline invoking) throws IOException, RequestException, StateException {
          
          try {
            try {
              // RequestException and StateException are not caught below, so they leave the
              // connection open; only I/O, runtime and Error failures close it.
              StageOutcome outcome = getNext().dispatch(request, message, connection, invoking);
              // The next handler must finish the request itself and return null.
              assert outcome == null;
            } catch (IOException | RuntimeException | Error e) {
              // close the connection if dispatching failed
              if (! connection.isClosed()) {
                connection.close();
              }
              // Rethrow after closing so the caller still sees the failure.
              throw e;
            }
          } finally {
            // Holds on success and failure alike.
            assert ! request.getStatus().isPending();
            assert ! connection.hasPendingWrites();
          }
          return null;
        }
      }
