/*
 * Exception with a message and optional cause; getReason always returns null in this class, so a
 * reason exists only where a subclass overrides it.
 */
package com.soldanor.f.listen;

import com.soldanor.init.BaseException;

public class ProtocolException extends BaseException {

  public ProtocolException(String exceptionDetails) {
    super(exceptionDetails);
  }

  public ProtocolException(String exceptionDetails, Throwable cause) {
    super(exceptionDetails, cause);
  }

  public String getReason() {
    return null;
  }

}
