/*
 * Runs each dispatched task by handing it to the wrapped ExecutorService, so when and on which
 * thread it runs is up to that executor.
 */
package com.soldanor.mqtt_extender.hooks;

import java.util.concurrent.ExecutorService;

  class ExecutorDispatcher implements TaskDispatcher {

    ExecutorService executor;

    public ExecutorDispatcher(ExecutorService executor) {
      this.executor = executor;
    }

    @Override
    public void dispatch(final Runnable r) {
      this.executor.execute(r);
    }

  }
