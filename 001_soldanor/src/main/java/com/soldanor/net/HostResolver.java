package com.soldanor.net;

import com.soldanor.util.Lookup;

import java.net.InetAddress;
import java.net.UnknownHostException;

final class HostResolver implements Lookup<InetAddress,UnknownHostException> {
    
    @Override
    public InetAddress resolve(String host)
            throws UnknownHostException {
        // A literal IP address is parsed without a name lookup.
        return InetAddress.getByName(host);
    }

}
