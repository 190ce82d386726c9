package com.soldanor.mqtt_extender.codec;

import java.util.Base64;

/**
 * Decodes the payloads that item names carry (a last will message, a message to publish) from
 * their Base64 text.
 */
public final class PayloadCodec {

  private static final PayloadCodec INSTANCE = new PayloadCodec();

  private PayloadCodec() {}

  public static PayloadCodec getInstance() {
    return INSTANCE;
  }

  public byte[] decode(String text) {
    return Base64.getDecoder().decode(text);
  }
}
