/*
 * Timer task that asks the shared dispatcher to deliver its key again at normal priority.
 */
package com.soldanor.f.listen;

import com.soldanor.net.errors.DeliveryException;
import com.soldanor.session2.buffer.Priority;

import java.util.TimerTask;

class RetryTask extends TimerTask {
    final String key;

    final SessionAdapter adapter;
  
    RetryTask(SessionAdapter adapter, String key) {
      this.adapter = adapter;
      this.key = key;
    }

    @Override
    public void run() {
      // Swallowing DeliveryException keeps it from escaping run, which would end the Timer's
      // thread and its other tasks.
      try {
        SessionAdapter.getDispatcher().dispatch(key, Priority.NORMAL.level(), true);
      } 
      catch (DeliveryException ignored) {
        // ignored
      }
    }
    
  }
