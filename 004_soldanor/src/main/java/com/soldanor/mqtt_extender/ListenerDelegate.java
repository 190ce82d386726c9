package com.soldanor.mqtt_extender;

import com.soldanor.mqtt_extender.data.DataListener;

/** The listener a {@link DataListenerAdapter} hands the data on to. */
interface ListenerDelegate extends DataListener {
}
