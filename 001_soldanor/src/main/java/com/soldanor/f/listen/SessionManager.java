/*
 * Owns one streaming session: the constructor builds a StreamEngine through the EngineFactory,
 * keeps it as the bridge, and wraps its channel in a SessionState. startSession and stopSession
 * drive the state and bridge, and applyUpdate hands each update to the bridge and feeds the time
 * it took to the handler's flush interval. Package static accessors expose the options, clock,
 * state, bridge and pending queue to other classes of this package.
 */
package com.soldanor.f.listen;

import com.soldanor.core.ConnectionInfo;
import com.soldanor.core.ConstraintException;
import com.soldanor.init.ConfigReader;
import com.soldanor.init.DebugSwitch;
import com.soldanor.init.Logger;
import com.soldanor.net.channel.ErrorInfo;
import com.soldanor.net.channel.ListenerSettings;
import com.soldanor.session.EngineFactory;
import com.soldanor.session.SessionBridge;
import com.soldanor.session.direct.DirectBridge;
import com.soldanor.session2.SessionStartException;
import com.soldanor.buffer.Ratio;
import com.soldanor.session2.buffer.SessionFactory;
import com.soldanor.buffer.SlotRegistry;
import com.soldanor.session2.buffer.StreamStatus;
import com.soldanor.buffer.Throttle;
import com.soldanor.util.SafeString;
import com.soldanor.util.TimeUtils;

public class SessionManager {
  
  public final RemoteSession callbacks = new RemoteSessionAdapter(this, null);
  
  private final SessionBridge bridge;

  private final SessionState sessionState;

  private final RequestOptions options;
  
  private final SafeString clock;
  
  private final PendingQueue pendingQueue = new ManagerPendingQueue(this, null);
  

  private static final long timeoutMs;

  private static final Logger registry;

  public SessionManager(
    SessionFactory factory, 
    EngineFactory decorator,
    ListenerSettings sessionParams, 
    ConnectionInfo info, 
    boolean implicitTid,
    RequestOptions options, 
    long minInterval, 
    long maxInterval,  
    SafeString include) {

    DebugSwitch[] initializers = SessionHandler.getInitializers();

    // Best-effort options make the throttle non-reliable; the window and wait timeout are
    // normalized before reaching the Throttle together with the two interval bounds.
    boolean reliable = !options.isBestEffort();
    long requestWindow = TimeUtils.normalize(sessionParams.requestWindow);
    long waitTimeout = TimeUtils.normalize(sessionParams.waitTimeout);
    StreamStatus consumer = new StreamStatus(new Ratio(info.getBandwidth()), new Throttle(info, minInterval, requestWindow, waitTimeout, maxInterval, reliable));
    StreamEngine engine = decorator.createEngine(info, implicitTid, options, consumer);
    this.bridge = engine;
    // Direct mode is enabled only when the bridge's mode asks for it, the connection supports it,
    // and the bridge is a DirectBridge; otherwise the bridge stays as built.
    if (bridge.getMode().isDirect() && info.supportsDirect()) {
      if (bridge instanceof DirectBridge) {   
          ((DirectBridge)bridge).enableDirect();        
      }  
    }    
    this.sessionState = new SessionState(factory, engine.getChannel());
    this.options = options;
    this.clock = SafeString.limit(include, 1000);
    bridge.setPolicy(factory.getPolicy());
    // Replacing the shared initializers with a non-null array makes every
    // StreamSession.processUpdate mark its engine dirty, not just on rebinds.
    if (DebugSwitch.isEnabled()) {
      SessionHandler.setInitializers(new DebugSwitch[2]);
    }
  }
 
  public final String getServerName() {
    return sessionState.connection.getServerName();
  }
  
  public final boolean isConnected() {
    return sessionState.connection.isConnected();
  }
  
  public StreamStatus getStatus() {
    return bridge.getStatus();
  }

  public ErrorInfo getSessionInfo() {
    return sessionState.getSessionInfo();
  }
  
  public final void startSession(Long timestamp, boolean fresh)
      throws SessionStartException, ConstraintException {

    sessionState.start(new StartListener(this, null), bridge.getMode(), bridge.getStatus(), timestamp, fresh);
  }

  /**
   * Stops the session state before the bridge and returns the flag the state reported.
   */
  public final boolean stopSession() {
    
    boolean inflight = sessionState.stop(); 
    bridge.stop();
    return inflight;
  }
  private void applyUpdate(SlotRegistry update) {
    
    // In strict sync mode the calibrated sync time is used only if its distance
    // from the reference time is within the configured limit
    // (1400 ms by default, -1 meaning no limit).
    long estimateTime = -1;
    // Example: sync time 10000 and reference time 11000 give a drift of 1000, within the default
    // limit, so 10000 is passed on; a drift of 2000 leaves -1 for the bridge.
    if (options.isStrictSync()) {
      assert bridge.getStatus().calibration.isCalibrated(); // NB requires time calibration for this sync mode
      long syncTime = bridge.getStatus().calibration.getSyncTime();
      long drift = TimeUtils.abs(TimeUtils.diff(syncTime, options.getReferenceTime()));
      if (drift <= timeoutMs || timeoutMs == -1) {
        estimateTime = syncTime;
      }
    }
    
    // Report the time spent applying the update
    long timestamp = options.currentTime();
    bridge.applyUpdate(update, estimateTime);
    long time = options.currentTime();
    long interval = TimeUtils.diff(time, timestamp);   
    // The measured interval, e.g. 20 minus 12 gives 8, goes through the handler to the flush
    // controller ConnectTask installed; before that task runs, setFlushInterval throws
    // NullPointerException.
    sessionState.handler.setFlushInterval(interval);
  }
  
  static RequestOptions getRequestOptions(SessionManager session) {
    return session.options;
  }
  
  static SafeString getClock(SessionManager session) {
    return session.clock;
  }

  static SessionState getSessionStateOf(SessionManager session) {
    return session.sessionState;
  }

  static SessionBridge getBridge(SessionManager session) {
    return session.bridge;
  }

  static PendingQueue getPendingQueue(SessionManager manager) {
    return manager.pendingQueue;
  }

  static void applyUpdate(SessionManager controller, SlotRegistry update) {
    controller.applyUpdate(update);
  }
  
  static Logger getRegistry() {
    return registry;
  }
  
  static {
    // Builds the two names from the encoded table in str, then uses the first as the config key
    // for timeoutMs and the second as the logger name.
    String[] strings = new String[2];
    int i = 0;
    String str = "";
    int n = "".length();
    char c = 26;
    int m = -1;
    loop: while (true) {
      if (str.length() == 0) break; // the string table was left empty
      char[] ac = (str.substring(++m, m + c)).toCharArray();
      int k = 0;
      do {
        ac[k] ^= 0x12 ^ (switch (k % 7) {
            case 0 -> 52;
            case 1 -> 126;
            case 2 -> 97;
            case 3 -> 54;
            case 4 -> 87;
            case 5 -> 48;
            default -> 115;
        });
        k++;
      } while (k < ac.length);
      strings[i++] = new String(ac).intern();
      m += c;
      if (m < n) {
        c = ((str.charAt(m)));
      } else {
        break loop;
      }
    }
    timeoutMs = ConfigReader.getLong(strings[0], 1400L);
    registry = Logger.getLogger(strings[1]);
  }
}
