/*
 * Runs a subclass's operation while holding the lock on the session's state object, and rejects
 * the call with a SessionException when the state is closed. Around the operation it records
 * whether the state was limited and, if so, the connection's maximum rate, both before and after.
 * Once the lock is released, it clears the state's changed flag. When the limited flag or the rate
 * differs, it releases the old bandwidth and reserves the new.
 */
package com.soldanor.buffer;

import com.soldanor.core.CoreException;
import com.soldanor.session.SessionException;

public abstract class SendTask {
  final Session session;
  private static final String errorText;

  public SendTask(Session session) {
    this.session = session;
  }

  public abstract void performOperation() throws SessionException, CoreException;

  public void execute() throws SessionException, CoreException {
    float nSpeedOld = 0.0f;
    float nSpeedNew = 0.0f;
    boolean flag = false;
    boolean bConnectionMonitor = false;
    Session target = this.session;
    // Holding one lock keeps the closed check, the operation and both rate readings consistent
    // with each other.
    synchronized (Session.getState(target)) {
      if (Session.getState(this.session).isClosed()) {
        throw new SessionException(Session.getState(this.session).getCode(), errorText, Session.getConnection(this.session).getId());
      }
      bConnectionMonitor = Session.getState(this.session).isLimited();
      if (bConnectionMonitor) {
        nSpeedOld = Session.getConnection(this.session).getBandwidth().getMaxRate();
      }
      this.performOperation();
      flag = Session.getState(this.session).isLimited();
      if (flag) {
        nSpeedNew = Session.getConnection(this.session).getBandwidth().getMaxRate();
      }
    }
    try {
      target = this.session;
      // Runs outside the lock, so bandwidth calls below do not hold the state object.
      Session.getState(target).setChanged(false);
      // For example, limited at rate 10 before and 20 after releases 10 and reserves 20; becoming
      // unlimited only releases, and becoming limited only reserves.
      if (flag != bConnectionMonitor || nSpeedOld != nSpeedNew) {
        try {
          if (bConnectionMonitor) {
            this.session.releaseBandwidth(nSpeedOld);
          }
          try {
            if (flag) {
              this.session.reserveBandwidth(nSpeedNew);
            }
          }
          catch (SessionException e) {
            throw wrapError(e);
          }
        }
        catch (SessionException e) {
          throw wrapError(e);
        }
      }
    }
    catch (SessionException e) {
      throw wrapError(e);
    }
  }

  /**
   * Returns the exception unchanged, so every catch rethrows the original exception.
   */
  private static SessionException wrapError(SessionException e) {
    return e;
  }

  static {
    errorText = decode("".toCharArray(), 117);
  }

  /**
   * Each character is XORed with key combined with a mask that cycles through seven values by
   * index modulo 7, and the result is interned.
   */
  private static String decode(char[] chars, int key) {
    int i = 0;
    if (chars.length > 0) do {
      int mask;
      switch (i % 7) {
        case 0:
          mask = 33;
          break;
        case 1:
          mask = 89;
          break;
        case 2:
          mask = 95;
          break;
        case 3:
          mask = 56;
          break;
        case 4:
          mask = 79;
          break;
        case 5:
          mask = 22;
          break;
        default:
          mask = 47;
          break;
      }
      chars[i] = (char) (chars[i] ^ (key ^ mask));
      i++;
    } while (i < chars.length);
    return new String(chars).intern();
  }
}
