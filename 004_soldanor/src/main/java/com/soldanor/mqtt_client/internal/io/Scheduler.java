/*
 * Last stage of the connect pipeline; it takes a timeout and its unit.
 */
package com.soldanor.mqtt_client.internal.io;

import java.util.concurrent.TimeUnit;

interface Scheduler {

  void schedule(long timeout, TimeUnit unit);

}
