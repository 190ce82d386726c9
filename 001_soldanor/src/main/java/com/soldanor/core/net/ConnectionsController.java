package com.soldanor.core.net;

import java.util.List;

/** Refuses or admits again the connections of given addresses and host names. */
public interface ConnectionsController {
    Boolean disableIP(String ip);

    Boolean enableIP(String ip);

    List getDisabledIPs();

    Boolean disableHostname(String hostname);

    Boolean enableHostname(String hostname);

    List getDisabledHostnames();
}
