/*
 * Stage that attaches the error handler and returns the timeout stage.
 */
package com.soldanor.mqtt_client.internal.io;

import com.soldanor.mqtt_client.internal.async.ErrorHandler;

interface ReadStarter {

  Scheduler start(ErrorHandler callback);

}
