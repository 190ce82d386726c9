/*
 * Failure handler tied to a SubscribeTask that expects no event, flags or filter (asserted when
 * assertions are on) and resets its dispatcher for a RuntimeException and again for an Error, so
 * passing both resets it twice and passing neither does nothing.
 */
package com.soldanor.buffer;

import com.soldanor.core.SessionEvent;
import com.soldanor.util.ServingFailure;
import com.soldanor.lib.util.ErrorHandlerBase;
import com.soldanor.table.internal.ItemFilter;

class ErrorHandler extends ErrorHandlerBase<SessionEvent, ServingFailure, ItemFilter> {

  final SubscribeTask target;
  
  ErrorHandler( SubscribeTask rs, Dispatcher databus) {
    super( databus);
    this.target = rs;
  }

  @Override
  public void onFailure( SessionEvent event, ServingFailure flags, ItemFilter itemFilter, RuntimeException re, Error e) {
    assert event == null && flags == null && itemFilter == null;
    if ( re != null) {
      getDispatcher().reset();
    }
    if ( e != null) {
      getDispatcher().reset();
    }
  }
}
