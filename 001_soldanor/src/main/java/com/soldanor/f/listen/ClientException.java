/*
 * Exception that carries only a detail message, handed to BaseException.
 */
package com.soldanor.f.listen;

import com.soldanor.init.BaseException;

public class ClientException extends BaseException {

  public ClientException(String exceptionDetails) {
    super(exceptionDetails);
  }

}
