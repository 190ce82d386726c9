package com.soldanor.n;

/** Event statistics of the server, held by {@link JmxBeans}. */
class EventStats {
}
