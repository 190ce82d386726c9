/*
 * Runs one non-blocking connection: it decodes incoming frames, queues sends, receives and control
 * work, and drives the close sequence. readInput and exchange pull frames through the FrameCodec
 * and set the shared DecodeResult's pending flag. They then act on the outcome's shutdown, send
 * and close requests in that order. send, exchange and control wrap their work in task objects and
 * submit them to the OutputQueue. scheduleSend and handleClose assume the connection is an
 * SslConnection, and handleClose reruns itself on the session's WorkerGroup when called from
 * another thread. Package-private static accessors expose private fields and methods to the rest
 * of the package.
 */
package com.soldanor.net.channel;

import com.soldanor.init.ConfigException;
import com.soldanor.init.ConfigReader;
import com.soldanor.init.Level;
import com.soldanor.init.Logger;
import com.soldanor.registry.Singleton;
import com.soldanor.net.channel.output.SendResult;
import com.soldanor.net.channel.ssl.FrameOutcome;
import com.soldanor.net.channel.ssl.HandshakeState;
import com.soldanor.net.channel.ssl.ReceiveOutcome;
import com.soldanor.net.channel.ssl.SslConnection;
import com.soldanor.net.config.ChannelConfig;
import com.soldanor.util.LogUtils;
import com.soldanor.util.concurrent.Timer;
import com.soldanor.timer.WorkerGroup;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class ChannelSession extends BaseChannelSession {
  
  /**
   * Filled once by the static initializer below, one chunk per slot, and read only by
   * decryptString by index.
   */
  private static final String[] encodedStrings;
  
  /**
   * Lazy cache parallel to encodedStrings, with the same 34 slots; a slot stays null until
   * decryptString first decodes it.
   */
  private static final String[] decodedStrings;
  
  //unpacks the string table: two packed strings made of length-prefixed, masked chunks
  static {
    // count is not bounds-checked, so the packed data must hold at most 34 chunks in total or the
    // store below throws ArrayIndexOutOfBoundsException.
    final String[] strings = new String[34];
    int count = 0;
    String packed = "";
    int packedLen = packed.length();
    // Only the first chunk of each packed string has a fixed length; every later length is read
    // from the char just before that chunk.
    int chunkLen = 30;
    int mask = 124;
    // pos starts at -1 so the pre-increment lands on 0 for the first chunk; on later rounds the
    // same increment steps over the length char that pos was left on.
    int pos = -1;
    boolean lastPart = false;
    
    while (packedLen > 0) {
      pos++;
      final char[] chars = packed.substring(pos, pos + chunkLen).toCharArray();
      
      int k = 0;
      // This is a do-while, so a chunk of length zero would still touch chars[0] and throw.
      do {
        int salt;
        // The salt cycles with period 7 over the char index, and each char is XORed with mask ^
        // salt; for the first char of the first part that is 124 ^ 36 = 88.
        switch (k % 7) {
          case 0 :  salt=36; break;
          case 1 :  salt=47; break;
          case 2 :  salt=118; break;
          case 3 :  salt=81; break;
          case 4 :  salt=6; break;
          case 5 :  salt=124; break;
          default :  salt=82; break;
        }
        chars[k] = (char) (chars[k] ^ (mask ^ salt));
        k++;
      } while (k < chars.length);
      
      strings[count++] = new String(chars).intern();
      
      // After pos moves past the chunk, any remaining data means the char at pos gives the next
      // chunk's length, and the loop continues in the same part.
      if ((pos += chunkLen) < packedLen) {
        chunkLen = packed.charAt(pos);
        continue;
      }
      
      // lastPart lets the loop take exactly two packed parts: once the second is exhausted it
      // stops.
      if (lastPart)
        break;
      
      // Switches to the second part with its own first-chunk length of 31 and mask of 63, and
      // resets pos to -1 for the same skip logic.
      lastPart = true;
      packed = "";
      packedLen = packed.length();
      chunkLen = 31;
      mask = 63;
      pos = -1;
    }
    
    encodedStrings = strings;
    decodedStrings = new String[34];
  }
  
  
  /**
   * Holds the pending send, receive and control tasks for this socket; most entry points assert
   * that no read or write task is pending before they start new work.
   */
  private final   OutputQueue           outputQueue;
  
  /**
   * Wraps the connection; it turns raw bytes into frames and owns the buffer handles that exchange
   * must release.
   */
  private final   FrameCodec            decoder;    
      
  /**
   * The same object the constructor hands to super, cast back; its pending flag is set by
   * readInput and cleared by exchange.
   */
  private final   DecodeResult          decodeResult;
  
  /**
   * One instance shared by every session; it is used only to guard the lazy creation of a
   * connection's expiry flag in scheduleSend.
   */
  private static final SessionLock          lock = Singleton.get(SessionLock.class, context);
      
  
  /**
   * May be null; in that case handleClose always runs on the calling thread.
   */
  private final   WorkerGroup           scheduler;  
  
  private final   ChannelConnection     conn;        
  
  
  /**
   * A single static timer shared by all sessions, used to run ExpireTask once a connection's
   * deadline is reached.
   */
  private static final Timer                   timer       = new Timer(decryptString(-24591, 16605));
  
  
  /**
   * Read from configuration at class load with a default of 1000 ms, and measured from the
   * connection's creation time in scheduleSend.
   */
  private static final long                    timeoutMillis = ConfigReader.getLong(decryptString(-24624, 11725), 1000);   
  
  
  protected    static final Logger      traceLogger = Logger.getLogger(decryptString(-24587, 22398),
                                                                  decryptString(-24593, 29665),
                                                                  decryptString(-24606, 8675));

  private static final Logger      debugLogger = Logger.getLogger(decryptString(-24603, -2696),
                                                              decryptString(-24595, 18976),
                                                              decryptString(-24623, -5798));
  
  /**
   * Fixed at class load; it is a static final, so later changes to the debug logger's state are
   * not seen.
   */
  private static final boolean     debugEnabled = ! debugLogger.isDisabled();
  
  boolean closed = false;
  
  
  /**
   * super runs first so getDecodeResult can return the DecodeResult built here; the channel is
   * made non-blocking before the queue and codec are built, and an IOException from
   * configureBlocking propagates to the caller.
   */
  public ChannelSession(ChannelConnection conn,
                        ChannelConfig    config, 
                        ListenerSettings            flags,
                        WorkerGroup      scheduler) throws IOException {
    super(new DecodeResult(conn), config, flags);
    
    this.decodeResult = (DecodeResult) getDecodeResult();             
    
    this.conn = conn;
    this.conn.getChannel().configureBlocking(false);   //switch socket to non blocking mode
    
    
    this.scheduler = scheduler;
    
    this.outputQueue = new OutputQueue(conn.getSocket());
    this.decoder = new FrameCodec(conn);
  }


  @Override
  public void close(boolean fromRemote, ErrorInfo e) throws IOException, ConfigException {
    
    LogUtils.log(traceLogger,
                 Level.TRACE,
                 decryptString(-24602, -19521),
                 conn.getSocket());
    
    try {
      
      // The pending send is aborted before the pending receive; each result is logged only when
      // the queue returns one.
      SendResult output = outputQueue.abortSend(decryptString(-24600, 6539), e);
      
      if (output != null)
        LogUtils.log(traceLogger,
                     Level.DEBUG,
                     decryptString(-24580, 10488) + output,
                     conn.getSocket());
      
      output = outputQueue.abortReceive(decryptString(-24585, 1730), e);
      
      if (output != null)
        LogUtils.log(traceLogger,
                     Level.DEBUG,
                     decryptString(-24608, -5300) + output,
                     conn.getSocket());
      
      outputQueue.clear();
      
      // An exception here still reaches the finally block, so conn.shutdown and super.close run
      // even when aborting or closing fails.
      conn.close2(fromRemote, e);   
      
    } finally {
      conn.shutdown();
      
      super.close(fromRemote, e);
    }
  }
  
  
  @Override
  public boolean isClosed() {
    // The result comes from super unchanged; the only extra step is a warning when super reports
    // closed but the socket itself is still open.
    final boolean allClosed = super.isClosed();
    
    if (allClosed) {
      if (! conn.getSocket().isClosed())
        LogUtils.log(traceLogger,
                     Level.WARN,
                     decryptString(-24583, -21550),
                     conn.getSocket());
    }
    
    return allClosed;
  }
  
  
  
  @Override
  public boolean readInput(WriteCallback callback) {
    
// Read once per call, this flag decides whether onData still runs after a failed frame.
final boolean SCIN = ListenerSettings.continueAfterError();
    
    if (debugEnabled) if (isTracing()) debugLogger.debug(decryptString(-24592, -32529));
    
    
    // These asserts run only with assertions enabled; they require that no output task or decode
    // is in flight when a read starts.
    assert !outputQueue.isReadPending() && !outputQueue.isWritePending();  //no concurrent tasks on output
    
    assert !decodeResult.isPending();                     //no concurrent tasks on decode result
    
    final boolean firstInputRead = callback.isFirstRead();
    
    final FrameOutcome outcome = decoder.receiveFrame(firstInputRead);
    
    // Bytes still buffered after a frame mean the connection carries more data, so the decode
    // result is marked reused.
    final boolean wasConnReused = conn.available() > 0;
    
    
    if (wasConnReused)
      decodeResult.markReused(false);
    
    if (debugEnabled) if (isTracing()) debugLogger.debug(decryptString(-24579, -26940) + outcome);
    
    
    // Pending is set before any callback runs and stays set when this method returns; exchange
    // clears it.
    decodeResult.setPending(true);
    
    if (outcome.failed) {
      // A failed outcome must leave an error on the connection; it is wrapped with this channel's
      // configured name and passed to onError.
      final ErrorInfo error = conn.getLastError();
      
      assert error != null;
      
      callback.onError(new ChannelException(decryptString(-24598, -3850) + getConfig().name, error));
    }
    
    //after an error, data is only reported when the flag asks for it
    if (! outcome.failed || SCIN) {
      callback.onData();
      
      if (callback.hasMore())
        callback.resume();
    }    
    
    // The requests are handled in a fixed order: shutdown, then send, then close.
    if (outcome.needsShutdown())   //shutdown request
      sendControl(Boolean.FALSE);
    
    if (outcome.needsSend())   //send request
      scheduleSend(Boolean.FALSE);
    
    
    if (outcome.needsClose())   //close request
      handleClose(false, false, null);
    
    // A finished outcome is asserted never to be a failed one, so onFinished never follows onError
    // in the same call.
    if (outcome.finished) {   //read is finished
      
      assert !outcome.failed;

      callback.onFinished();      
    }
    
    
    // Always false; results reach the caller only through the callback.
    return false;
  }
  
  
  
  @Override
  public boolean send(TimedResult callback) {
    assert !outputQueue.isReadPending() && !outputQueue.isWritePending();  //no concurrent tasks on output
    
    assert !decodeResult.isPending();                     //no concurrent tasks on decode result
    
    
    // The signal fires before the enabled check, so a waiting caller is woken even when output is
    // disabled.
    if (callback.isWaiting() && hasInput()) {
      callback.signal();
    }
    
    
    // Returns false without creating a task when output is disabled; otherwise the result is
    // whatever the queue returns on submission.
    if (! outputQueue.isEnabled()) {  //output disabled
      return false;
    }
    
    
    if (debugEnabled) if (isTracing()) debugLogger.debug(decryptString(-24605, 13963));
    
    
    // The callback is passed in both of its roles.
    final SendTask stask = new SendTask(this, conn.getChannel(), callback, callback);
    
    return outputQueue.submitSend(stask);
  }
  
  
  
  @Override
  public void resetOutput() {
    assert !outputQueue.isReadPending() && !outputQueue.isWritePending();  //no concurrent tasks on output
    
    assert !decodeResult.isPending();                     //no concurrent tasks on decode result
    
    
    // Disabled output makes the call a no-op; otherwise the queue is cleared and reuse is marked
    // when bytes remain buffered.
    if (! outputQueue.isEnabled())  //output disabled
      return;
    
    outputQueue.clear();
    
    
    if (conn.available() > 0)
    decodeResult.markReused(false);
  }
  
  
  @Override
  public boolean receive(byte[] inBuf, int inBufLen) {
    
    if (debugEnabled) if (isTracing()) debugLogger.debug(decryptString(-24597, -7740));
    
    
    // A null outcome returns false before decodeResult.update, so nothing is updated for that
    // call.
    final ReceiveOutcome outcome = decoder.accumulate(inBuf, inBufLen);
    
    
    if (outcome == null) {
      if (debugEnabled) if (isTracing()) debugLogger.debug(decryptString(-24596, 15384));
      
      return false;
    }
    
    
    if (debugEnabled) if (isTracing()) debugLogger.debug(decryptString(-24588, 16881) + outcome);
    
    
    decodeResult.update();
    
    
    // Here shutdown is requested with null, while readInput passes FALSE and exchange passes TRUE.
    if (outcome.shutdownRequested())   //shutdown request
      sendControl((Boolean) null);
    
    
    if (outcome.closeRequested()) {   //close request
      handleClose(false, false, null);
    }
    
    
    // True only when the accumulated outcome reports a complete frame.
    return outcome.complete;   //if finished
  }
  
  
  @Override
  public boolean receivePair(byte[] inBuf, int inBufLen, byte[] outBuf, int outBufLen) {
    assert inBuf != null;
    assert outBuf != null;
    
    // The non-short-circuit & means both buffers are always fed, even when the first returns
    // false; the result is true only if both complete.
    return receive(inBuf, inBufLen) & receive(outBuf, outBufLen);
  }
  
  
  @Override
  public boolean receiveInto(byte[] inBuf, int inBufLen, ReadCallback callback) {
    // A plain receive is an exchange with no output buffer and length 0.
    return exchange(null, 0, inBuf, inBufLen, callback);
  }
  
  
  @Override
  public boolean exchange(byte[] outBuf, int outBufLen, byte[] inBuf, int inBufLen, ReadCallback callback) {
    
    if (debugEnabled) if (isTracing()) debugLogger.debug(decryptString(-24584, 16477));
    
    
    // A write task may already be pending only while a decode is pending; a pending read is never
    // allowed.
    assert !outputQueue.isReadPending();
    
    assert !outputQueue.isWritePending() || decodeResult.isPending();
    
    
    
    BufferHandle buffers;
    IOException error = null;
    
    // An IOException from prepareInput is not thrown; buffers become null and the error travels to
    // the ReceiveTask instead.
    try {
      buffers = decoder.prepareInput(outBuf, outBufLen, inBuf, inBufLen);
    } catch (IOException ex) {
      buffers = null;
      
      error = ex;
    }
    
    
    boolean keepBuf = false;
    
    if (buffers != null) {
      boolean completed = false;
      
      try {
        assert ! buffers.getOutputBuffer().hasRemaining();   //no data to be written
        
        
        // Inline reading happens only when the queue has no error, no decode is pending and the
        // callback is a WriteCallback; in every other case only the ReceiveTask is submitted.
        final boolean canReadInput = ! outputQueue.hasError() && ! decodeResult.isPending() && (callback instanceof WriteCallback);
        
        
        if (canReadInput) {
          if (debugEnabled) if (isTracing()) debugLogger.debug(decryptString(-24590, -1410));
          
          
          final WriteCallback wcallback = (WriteCallback) callback;
          
          final boolean secondInputRead = wcallback.isFirstRead();
          
          final FrameOutcome nextInitial = decoder.receive(buffers, secondInputRead);
          
          assert ! buffers.getOutputBuffer().hasRemaining();   //no data to be written
          
          
          final boolean wasConnReused = conn.available() > 0;
          
          if (wasConnReused)
            decodeResult.markReused(false);
          
          
          if (debugEnabled) if (isTracing()) debugLogger.debug(decryptString(-24594, -29390) + nextInitial);
          
          
          // Clears the pending flag that readInput set, so the next read can start.
          decodeResult.setPending(false);
          
          // A failed frame keeps its buffers, which then go unreleased here and are handed to the
          // ReceiveTask with keepBuf true.
          keepBuf = nextInitial.failed;
          
          if (nextInitial.needsShutdown())   //shutdown request
            sendControl(Boolean.TRUE);
          
          if (nextInitial.needsSend()) {
            //no send is scheduled here
          }
          
          if (nextInitial.needsClose())   //close request
            handleClose(false, false, null);
          
          if (nextInitial.finished)
            wcallback.onFinished();
        }
        
        // On the normal path the buffers are released here unless kept; the finally block releases
        // them only when an exception escaped before completed was set.
        if (! keepBuf)
          decoder.release(buffers);
        
        completed = true;
      } finally {
        if (! completed)
          decoder.release(buffers);
      }
      
      assert completed;
      
      assert buffers.isComplete();
    }
    
    // The task receives the captured error, the buffers (null when prepareInput failed) and the
    // keepBuf flag.
    final ReceiveTask rtask = new ReceiveTask(this, conn.getChannel(), callback, error, buffers, keepBuf);
    
    return outputQueue.submitReceive(rtask);
  }
  
  
  
  @Override
  public boolean control(ControlRequest request) {
    if (debugEnabled) if (isTracing()) debugLogger.debug(decryptString(-24582, -15487));
    
    // Same precondition as writeDirect: no write pending, and a read pending only while a decode
    // is pending.
    assert !outputQueue.isWritePending();
    
    assert ! outputQueue.isReadPending() || decodeResult.isPending();
    
    
    final ControlTask ctask = new ControlTask(this, conn.getChannel(), request);
    
    return outputQueue.submitControl(ctask);
  }
  
  
  @Override
  public void writeDirect(byte[] outBuf) throws IOException {
    if (debugEnabled) if (isTracing()) debugLogger.debug(decryptString(-24586, 22615));
    
    
    assert !outputQueue.isWritePending();
    
    assert ! outputQueue.isReadPending() || decodeResult.isPending();
    
    
    // Writes at once on the connection without going through the queue; an IOException goes to the
    // caller.
    conn.write(outBuf);
  }
  


  @Override
  public boolean hasInput() {
    // True when the connection reports buffered bytes; send uses it to decide whether to signal.
    return conn.available() > 0;
  }
  
  
  
  private void scheduleSend(Boolean lastInputRead) {
    
// The flag is read per call; it decides whether an ExpireTask is actually scheduled once the
// expiry flag is claimed.
final boolean SCIN = ListenerSettings.scheduleExpiry();
    
    
    assert conn instanceof SslConnection;
    
    
    // This local shadows the field; this.conn is still used below for socket logging.
    final SslConnection conn = (SslConnection) this.conn;
    
    
    // Deadline is creation time plus timeoutMillis: created at 10000, timeout 1000, now 10400
    // gives a delay of 600 ms; now 11200 gives -200, which takes the elapsed branch.
    final long timeoutDelay = (conn.getCreationTime() + timeoutMillis) - System.currentTimeMillis();
    
    if (timeoutDelay <= 0) {   //timeout already elapsed
      debugLogger.debug(decryptString(-24601, 6586));
      
      // The elapsed case feeds an empty buffer through receive and ignores its result.
      if (! receive(new byte[0], 0))
        ;
      
      return;
    }
    
    
    // Double-checked creation under the shared lock gives each connection one AtomicBoolean that
    // all later calls share.
    if (conn.expiryScheduled == null)
      synchronized (lock) {
       if (conn.expiryScheduled == null)
         conn.expiryScheduled = new AtomicBoolean();
      }
    
    // Only the first caller wins the compareAndSet; the flag stays true even when SCIN is false,
    // so later calls do not schedule either.
    if (conn.expiryScheduled.compareAndSet(false, true)) {
      debugLogger.debug(decryptString(-24589, -8522));
      
      if (SCIN) {
        LogUtils.log(logger,
                     Level.DEBUG,
                     decryptString(-24604, 13458),
                     this.conn.getSocket());
        
        
        final ExpireTask task = new ExpireTask(this, conn);
        timer.schedule(task, timeoutDelay);
        
        return;
      }
    }
    
    // Reached when the expiry was already claimed or when SCIN is false.
    debugLogger.debug(decryptString(-24577, 29713));
  }
  
  
  private void handleClose(final boolean noMoreInput, 
                           final boolean fromRemote,
                                 Runnable onDone) {
    assert conn instanceof SslConnection;
    
    final SslConnection conn = (SslConnection) this.conn;
    
    // Off the scheduler thread, the same close is wrapped in a DeferredClose and submitted, and
    // the method returns at once; the work below then runs on the scheduler.
    if (scheduler != null && WorkerGroup.currentWorker() != scheduler) {
      final DeferredClose task = new DeferredClose(this, true, noMoreInput, fromRemote, onDone);
      scheduler.submit(task);
      return;
    }
    
    debugLogger.debug(decryptString(-24607, -12480));
    
    final SslConnection saved_conn = conn;
    
    HandshakeState state;
    
    
    // If closeEngine throws, the error is logged and the method returns without running onDone.
    try {
      state = saved_conn.closeEngine();
    } catch (IOException ex) {
      LogUtils.log(debugLogger,
                   Level.DEBUG,
                   decryptString(-24578, -19235),
                   this.conn.getSocket());
      
      return;
    }
    
    if (debugEnabled)
      debugLogger.debug(decryptString(-24599, 27997) + state);
    
    
    // Input is shut only when the engine state asks for it and input has not already ended; output
    // is sent only when asked and the close did not come from the remote side.
    final boolean closeInput = state.shouldShutdown() && ! noMoreInput;
    
    final boolean closeOutput = state.shouldSend() && ! fromRemote;
    
    if (closeInput) 
      sendControl((Boolean) null);
    
    if (closeOutput)
      scheduleSend((Boolean) null);
    
    // onDone runs only on the success path and on this thread.
    if (onDone != null)
      onDone.run();
  }
  
  
  private void sendControl(Boolean ok) {
    // When the queue has an error or a decode is pending, ok must be null or TRUE; this is checked
    // only with assertions, and the method otherwise only logs.
    if (outputQueue.hasError() || decodeResult.isPending())
      assert ok == null || ok;
    
    debugLogger.debug(decryptString(-24581, -16591));
  }
  
  
  
  /**
   * These package-private static helpers give other code in the package access to this session's
   * private fields and methods without exposing them publicly.
   */
  static boolean isDebugEnabled() {
    return debugEnabled;
  }
  
  static Logger getDebugLogger() {
    return debugLogger;
  }
  
  static FrameCodec getInputDecoder(final ChannelSession y) {
    return y.decoder;
  }
  
  /**
   * Returns the session's DecodeResult.
   */
  static DecodeResult getFlowController(final ChannelSession x) {
    return x.decodeResult;
  }
  
  static void runScheduleSend(final ChannelSession u, final Boolean y) {
    u.scheduleSend(y);
  }
  
  static void runHandleClose(final ChannelSession y, final boolean z, final boolean z2, final Runnable r) {
    y.handleClose(z, z2, r);
  }
  
  static OutputQueue getOutputQueue(final ChannelSession x) {
    return x.outputQueue;
  }
  
  static ChannelConnection getConnection(final ChannelSession u) {
    return u.conn;
  }  
  
  static void runSendControl(final ChannelSession x, final Boolean y) {
    x.sendControl(y);
  }
  
  
  
  //decodes a string of the table once and caches it
  private static String decryptString(final int I, final int ID) {

    char temp[];
    int i, j;

    // The first argument maps to a table index by XOR with 0xffff9ff0, keeping the low 16 bits;
    // for example -24591 is 0xFFFF9FF1, which gives index 1.
    int idx = (I ^ 0xffff9ff0) & 0xffff;
    if (decodedStrings[idx] == null) {
      // A null table slot returns an empty string and caches nothing, so every later call repeats
      // this check.
      if (encodedStrings[idx] == null) return "";
      temp = encodedStrings[idx].toCharArray();
      
      // The low byte of the first char picks j from a fixed 256-entry permutation; 255 falls to
      // the default case.
      switch (temp[0] & 0xff) {  
        case 0 :  j=150; break;
        case 1 :  j=67; break;
        case 2 :  j=137; break;
        case 3 :  j=211; break;
        case 4 :  j=61; break;
        case 5 :  j=214; break;
        case 6 :  j=121; break;
        case 7 :  j=116; break;
        case 8 :  j=223; break;
        case 9 :  j=230; break;
        case 10 :  j=151; break;
        case 11 :  j=36; break;
        case 12 :  j=145; break;
        case 13 :  j=227; break;
        case 14 :  j=85; break;
        case 15 :  j=2; break;
        case 16 :  j=170; break;
        case 17 :  j=65; break;
        case 18 :  j=228; break;
        case 19 :  j=160; break;
        case 20 :  j=233; break;
        case 21 :  j=217; break;
        case 22 :  j=182; break;
        case 23 :  j=73; break;
        case 24 :  j=22; break;
        case 25 :  j=130; break;
        case 26 :  j=164; break;
        case 27 :  j=107; break;
        case 28 :  j=238; break;
        case 29 :  j=117; break;
        case 30 :  j=126; break;
        case 31 :  j=152; break;
        case 32 :  j=111; break;
        case 33 :  j=97; break;
        case 34 :  j=234; break;
        case 35 :  j=132; break;
        case 36 :  j=157; break;
        case 37 :  j=76; break;
        case 38 :  j=236; break;
        case 39 :  j=162; break;
        case 40 :  j=20; break;
        case 41 :  j=39; break;
        case 42 :  j=3; break;
        case 43 :  j=18; break;
        case 44 :  j=252; break;
        case 45 :  j=207; break;
        case 46 :  j=167; break;
        case 47 :  j=68; break;
        case 48 :  j=98; break;
        case 49 :  j=106; break;
        case 50 :  j=6; break;
        case 51 :  j=58; break;
        case 52 :  j=183; break;
        case 53 :  j=192; break;
        case 54 :  j=101; break;
        case 55 :  j=155; break;
        case 56 :  j=180; break;
        case 57 :  j=92; break;
        case 58 :  j=88; break;
        case 59 :  j=72; break;
        case 60 :  j=110; break;
        case 61 :  j=247; break;
        case 62 :  j=29; break;
        case 63 :  j=248; break;
        case 64 :  j=91; break;
        case 65 :  j=80; break;
        case 66 :  j=25; break;
        case 67 :  j=205; break;
        case 68 :  j=38; break;
        case 69 :  j=52; break;
        case 70 :  j=57; break;
        case 71 :  j=40; break;
        case 72 :  j=215; break;
        case 73 :  j=255; break;
        case 74 :  j=140; break;
        case 75 :  j=171; break;
        case 76 :  j=45; break;
        case 77 :  j=108; break;
        case 78 :  j=47; break;
        case 79 :  j=93; break;
        case 80 :  j=173; break;
        case 81 :  j=253; break;
        case 82 :  j=28; break;
        case 83 :  j=135; break;
        case 84 :  j=244; break;
        case 85 :  j=142; break;
        case 86 :  j=189; break;
        case 87 :  j=154; break;
        case 88 :  j=191; break;
        case 89 :  j=221; break;
        case 90 :  j=9; break;
        case 91 :  j=103; break;
        case 92 :  j=104; break;
        case 93 :  j=112; break;
        case 94 :  j=12; break;
        case 95 :  j=225; break;
        case 96 :  j=120; break;
        case 97 :  j=7; break;
        case 98 :  j=239; break;
        case 99 :  j=148; break;
        case 100 :  j=82; break;
        case 101 :  j=147; break;
        case 102 :  j=30; break;
        case 103 :  j=146; break;
        case 104 :  j=70; break;
        case 105 :  j=193; break;
        case 106 :  j=109; break;
        case 107 :  j=69; break;
        case 108 :  j=125; break;
        case 109 :  j=195; break;
        case 110 :  j=156; break;
        case 111 :  j=27; break;
        case 112 :  j=37; break;
        case 113 :  j=81; break;
        case 114 :  j=222; break;
        case 115 :  j=66; break;
        case 116 :  j=74; break;
        case 117 :  j=226; break;
        case 118 :  j=15; break;
        case 119 :  j=55; break;
        case 120 :  j=56; break;
        case 121 :  j=199; break;
        case 122 :  j=203; break;
        case 123 :  j=134; break;
        case 124 :  j=35; break;
        case 125 :  j=48; break;
        case 126 :  j=83; break;
        case 127 :  j=206; break;
        case 128 :  j=185; break;
        case 129 :  j=158; break;
        case 130 :  j=204; break;
        case 131 :  j=198; break;
        case 132 :  j=1; break;
        case 133 :  j=177; break;
        case 134 :  j=16; break;
        case 135 :  j=251; break;
        case 136 :  j=202; break;
        case 137 :  j=149; break;
        case 138 :  j=131; break;
        case 139 :  j=138; break;
        case 140 :  j=165; break;
        case 141 :  j=124; break;
        case 142 :  j=190; break;
        case 143 :  j=201; break;
        case 144 :  j=122; break;
        case 145 :  j=241; break;
        case 146 :  j=50; break;
        case 147 :  j=10; break;
        case 148 :  j=17; break;
        case 149 :  j=181; break;
        case 150 :  j=43; break;
        case 151 :  j=249; break;
        case 152 :  j=136; break;
        case 153 :  j=42; break;
        case 154 :  j=139; break;
        case 155 :  j=194; break;
        case 156 :  j=100; break;
        case 157 :  j=105; break;
        case 158 :  j=4; break;
        case 159 :  j=90; break;
        case 160 :  j=179; break;
        case 161 :  j=159; break;
        case 162 :  j=46; break;
        case 163 :  j=62; break;
        case 164 :  j=186; break;
        case 165 :  j=115; break;
        case 166 :  j=94; break;
        case 167 :  j=174; break;
        case 168 :  j=187; break;
        case 169 :  j=218; break;
        case 170 :  j=95; break;
        case 171 :  j=133; break;
        case 172 :  j=163; break;
        case 173 :  j=144; break;
        case 174 :  j=75; break;
        case 175 :  j=232; break;
        case 176 :  j=123; break;
        case 177 :  j=89; break;
        case 178 :  j=161; break;
        case 179 :  j=87; break;
        case 180 :  j=237; break;
        case 181 :  j=220; break;
        case 182 :  j=34; break;
        case 183 :  j=128; break;
        case 184 :  j=210; break;
        case 185 :  j=224; break;
        case 186 :  j=184; break;
        case 187 :  j=243; break;
        case 188 :  j=216; break;
        case 189 :  j=245; break;
        case 190 :  j=231; break;
        case 191 :  j=54; break;
        case 192 :  j=44; break;
        case 193 :  j=24; break;
        case 194 :  j=79; break;
        case 195 :  j=33; break;
        case 196 :  j=246; break;
        case 197 :  j=32; break;
        case 198 :  j=213; break;
        case 199 :  j=114; break;
        case 200 :  j=86; break;
        case 201 :  j=168; break;
        case 202 :  j=143; break;
        case 203 :  j=188; break;
        case 204 :  j=84; break;
        case 205 :  j=113; break;
        case 206 :  j=41; break;
        case 207 :  j=254; break;
        case 208 :  j=14; break;
        case 209 :  j=119; break;
        case 210 :  j=242; break;
        case 211 :  j=212; break;
        case 212 :  j=8; break;
        case 213 :  j=127; break;
        case 214 :  j=21; break;
        case 215 :  j=229; break;
        case 216 :  j=172; break;
        case 217 :  j=240; break;
        case 218 :  j=64; break;
        case 219 :  j=169; break;
        case 220 :  j=141; break;
        case 221 :  j=99; break;
        case 222 :  j=11; break;
        case 223 :  j=118; break;
        case 224 :  j=235; break;
        case 225 :  j=208; break;
        case 226 :  j=219; break;
        case 227 :  j=178; break;
        case 228 :  j=23; break;
        case 229 :  j=196; break;
        case 230 :  j=19; break;
        case 231 :  j=5; break;
        case 232 :  j=209; break;
        case 233 :  j=200; break;
        case 234 :  j=166; break;
        case 235 :  j=175; break;
        case 236 :  j=78; break;
        case 237 :  j=250; break;
        case 238 :  j=59; break;
        case 239 :  j=102; break;
        case 240 :  j=26; break;
        case 241 :  j=53; break;
        case 242 :  j=129; break;
        case 243 :  j=96; break;
        case 244 :  j=60; break;
        case 245 :  j=77; break;
        case 246 :  j=63; break;
        case 247 :  j=197; break;
        case 248 :  j=13; break;
        case 249 :  j=51; break;
        case 250 :  j=31; break;
        case 251 :  j=153; break;
        case 252 :  j=49; break;
        case 253 :  j=71; break;
        case 254 :  j=0; break;
          default :  j=176; break;
      }

      // The two starting keys are the low and high bytes of the second argument minus j, wrapped
      // into 0..255; with 0x40DD and j = 150 they are 221 - 150 = 71 and 64 - 150 + 256 = 170.
      int _xor00 = (ID & 0xff) - j;
      if (_xor00 < 0)
        _xor00 += 256;
      int _xor01 = ((ID & 0xffff) >>> 8) - j;
      if (_xor01 < 0)
        _xor01 += 256;
      
      // Even positions use the first key and odd positions the second; after each char is XORed,
      // its key is rotated right 3 bits within a byte and mixed with the new char, so each char
      // depends on the one before it of the same parity.
      for (i = 0; i < temp.length; ++i) {
        if (i % 2 == 0) {  
        temp[i] ^=   _xor00;
        _xor00 = (_xor00 >>> 3 | _xor00 << 5) ^ temp[i];
        _xor00 &= 0xff;
        } else {
        temp[i] ^=  _xor01;
        _xor01 = (_xor01 >>> 3 | _xor01 << 5) ^ temp[i];
        _xor01 &= 0xff;
        }
      }
      // The decoded text is interned and cached, so later calls with the same index skip decoding.
      decodedStrings[idx] =  new String(temp).intern();   
    }
    return decodedStrings[idx];
  }

}
