package com.soldanor.f.listen;

/**
 * Told by a {@link SessionHandler} how long the session took to apply its last update, the
 * interval its flushes are paced by.
 */
interface FlushController {
  void setInterval(long interval);
}
