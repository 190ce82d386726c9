/*
 * Failure handler, built on the dispatcher passed to its base class, that ignores the event,
 * failure, filter and thrown objects and only calls notifyFailure on the listener
 * Owner.getListener returns for its owner.
 */
package com.soldanor.buffer;

import com.soldanor.core.SessionEvent;
import com.soldanor.util.ServingFailure;
import com.soldanor.lib.util.ErrorHandlerBase;
import com.soldanor.table.internal.ItemFilter;

class ErrorFlusher extends ErrorHandlerBase<SessionEvent, ServingFailure, ItemFilter> {
  final Owner owner;
  
  ErrorFlusher( Owner owner, Dispatcher databus) {
    super( databus);
    this.owner = owner;
  }

  @Override
  public void onFailure( SessionEvent e, ServingFailure f, ItemFilter c, RuntimeException r, Error u) {
    Owner.getListener( this.owner).notifyFailure();
  }
}
