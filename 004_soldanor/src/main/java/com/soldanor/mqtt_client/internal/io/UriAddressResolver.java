/*
 * Builds a socket address from the URI's host and port, which resolves the host name. A URI
 * without a port gives -1, which the InetSocketAddress constructor rejects.
 */
package com.soldanor.mqtt_client.internal.io;

import com.soldanor.mqtt_client.internal.async.ThrowingFunction;

import java.net.InetSocketAddress;
import java.net.URI;

class UriAddressResolver implements ThrowingFunction<URI, InetSocketAddress> {

  private final IoChannelManager owner;

  UriAddressResolver(IoChannelManager owner) {
    this.owner = owner;
  }

  @Override
  public InetSocketAddress apply(URI uri) {
    return new InetSocketAddress(uri.getHost(), uri.getPort());
  }

}
