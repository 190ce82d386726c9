/*
 * Listens on one TCP port through a non-blocking selector and turns each accepted socket into a
 * running session. The constructor prepares TLS parameters and a worker pool for secure listeners,
 * then binds the socket; start launches the accept thread built in the constructor. acceptLoop
 * selects and accepts, and either queues a handshake task on the socket pool or calls
 * handleConnection inline. handleConnection wraps the channel in a TLS session or a plain channel
 * session and passes it to SessionRunner. Log texts come from lookupString, which decodes table
 * entries built by the static initializer and caches each one after its first use.
 */
package com.soldanor.net.channel;

import com.soldanor.init.LogLevel;
import com.soldanor.init.Logger;
import com.soldanor.net.ServiceLocator;
import com.soldanor.net.channel.nio.SelectorHandle;
import com.soldanor.net.channel.nio.WorkerPools;
import com.soldanor.net.channel.tls.EngineConfig;
import com.soldanor.net.channel.tls.TlsSession;
import com.soldanor.net.channel.tls.TlsTransport;
import com.soldanor.net.server.ConnectionException;
import com.soldanor.net.server.HandshakeCompletor;
import com.soldanor.net.server.HandshakeException;
import com.soldanor.net.server.RemotePeer;
import com.soldanor.net.server.SessionRunner;
import com.soldanor.util.Diagnostics;
import com.soldanor.util.SocketLog;
import com.soldanor.timer.TimingFactory;
import com.soldanor.util.timer.TimerContext;
import com.soldanor.timer.WorkerGroup;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Semaphore;

/**
 * One instance owns one listening ServerSocketChannel and one selector, both created in bindSocket
 * before the accept thread exists, and it reads them from the loop and from session setup.
 */
public class ConnectionAcceptor extends AbstractAcceptor {

  /**
   * Resolved once in the static initializer and shared by every session this class starts, secure
   * or plain.
   */
  private static final ChannelService channelService;
  /**
   * Null on non-secure listeners; handleConnection reads it only inside the flags.secure branch,
   * so the null is never dereferenced there.
   */
  private volatile ConnectionParams connectionParams;
  /**
   * Set by bindSocket; acceptLoop blocks on it and reads its selected-key set.
   */
  private volatile SelectorHandle selector;
  /**
   * Registered with the selector for OP_ACCEPT only, so every selected key should belong to this
   * channel, which acceptLoop asserts.
   */
  private volatile ServerSocketChannel serverChannel;
  private final TimingFactory registry = TimingFactory.getInstance();
  /**
   * Timer context created once per acceptor and handed to every select call in acceptLoop.
   */
  private final TimerContext context;
  /**
   * Null for plain listeners; for TLS listeners it is the pool that TlsSession receives and that
   * acceptLoop may throttle on.
   */
  private final WorkerGroup workerPool;
  private final Thread acceptThread;

  /**
   * Order matters here: TLS setup runs before bindSocket, and the thread object is built only
   * after binding succeeds, so a bind failure leaves the constructor with an IOException and no
   * thread.
   */
  public ConnectionAcceptor(ListenerSettings flags, Logger logger) throws IOException {
    super(flags);
    this.context = registry.newContext();

    // Handshake mode is only allowed together with header mode 0.
    assert (!flags.handshakeEnabled || (flags.headerMode == 0));

    final String threadName;

    if (flags.secure) {
      this.connectionParams = new ConnectionParams(flags, logger);

      sslLog.debug(lookupString(30849, 12573) + flags.tlsConfig.getProtocol() + lookupString(30907, 12604));

      // Runs before the socket is bound, so the TLS context is loaded before any connection can
      // arrive.
      new TlsContextLoader(this, flags).load(flags.tlsConfig);

      // Either client-auth flag selects the auth pool; with neither set the ordinary pool is used.
      this.workerPool = (flags.clientAuthRequested || flags.clientAuthRequired) ? WorkerPools.createAuthPool(logger)
          : WorkerPools.createPool(logger);
      threadName = lookupString(30905, -25142) + flags.name;
    } else {
      this.connectionParams = null;
      this.workerPool = null;
      threadName = lookupString(30885, -25254) + flags.name;
    }

    // The startup argument true makes a bind failure log at debug level before the IOException is
    // rethrown to the caller of the constructor.
    bindSocket(logger, threadName, true);

    this.acceptThread = new AcceptThread(this, threadName, flags, threadName);
  }

  @Override
  public void start() {
    acceptThread.start();
  }

  /**
   * Has no exit condition: it leaves only by an exception, such as the AcceptorException thrown
   * when select fails. The two optional semaphores start with zero permits and are handed to the
   * pools after each selected key.
   */
  void acceptLoop() throws AcceptorException {
    Semaphore socketWakeUpSemaphore = null;

    // Throttling on the socket pool is set up only when the flag is on and the pool reports a
    // session.
    if (flags.throttleOnSocketPool && SessionRunner.Pools.socketPool.hasSession()) {
      log.info(lookupString(30893, 2747) + flags.name + lookupString(30906, -8266)
          + SessionRunner.Pools.socketPool.name + lookupString(30886, -16907));

      socketWakeUpSemaphore = new Semaphore(0);
    }

    Semaphore threadWakeUpSemaphore = null;

    // Same pattern for the TLS worker pool, guarded by its own flag.
    if (flags.throttleOnTlsPool && workerPool.hasSession()) {
      log.info(lookupString(30896, 17394) + flags.name + lookupString(30889, 17016)
          + workerPool.name + lookupString(30902, 31762));

      threadWakeUpSemaphore = new Semaphore(0);
    }

    do {
      try {
        // An IOException from select is logged and turned into AcceptorException(FAILURE), which
        // ends the loop.
        selector.select(null, null, context);
      } catch (IOException ioe) {
        log.error(lookupString(30888, -1381) + flags.name + "", ioe);
        throw new AcceptorException(FAILURE);
      }

      // The selector adds ready keys to this set but does not remove them; the loop must clear it
      // after each pass.
      Set<?> selectedKeys = selector.getSelector().selectedKeys();

      for (Iterator<?> iter = selectedKeys.iterator(); iter.hasNext();) {
        final SelectionKey key = (SelectionKey) iter.next();

        // A key that is cancelled or not ready to accept is only logged as a warning and skipped.
        if (key.isValid() && key.isAcceptable()) {
          SocketChannel channel = null;

          try {
            ServerSocketChannel acceptorChannel =
                (ServerSocketChannel) key.channel();
            assert (acceptorChannel == serverChannel);
            // On a non-blocking ServerSocketChannel, accept returns null when no connection is
            // pending, which is why the null check below exists.
            channel = acceptorChannel.accept();
          } catch (IOException ioe) {
            // A failed accept goes to onAcceptError and continue moves to the next key, so the
            // throttling calls below are skipped for this key.
            onAcceptError(ioe);

            continue;
          }

          if (channel != null) {
            SocketLog.log(log, LogLevel.DEBUG, lookupString(30901, 19212), channel.socket());

            // Counts the open channel; every failure path in handleConnection calls channelClosed
            // to balance it.
            Diagnostics.instance.channelOpened(channel);

            // With a handshake, the work is submitted to the socket pool so that waiting on the
            // peer happens off the accept thread; without one, the connection is set up inline on
            // this thread.
            if (flags.handshakeEnabled) {
              SessionRunner.Pools.socketPool.submit(
              // the handshake runs on the socket pool
                  new AcceptTask(this, Diagnostics.instance.snapshot(),
                      lookupString(30908, -25203), true,
                      channel));
            } else {
              try {
                handleConnection(channel);
              } catch (ConnectionException se) {
                assert false;
              }
            }
          }
        } else {
          log.warn(lookupString(30894, -16465) + flags.name + "");
        }

        // Throttling runs after every selected key, accepted or not, so a busy pool slows down how
        // fast further connections are taken.
        if (socketWakeUpSemaphore != null) {
          SessionRunner.Pools.socketPool.acquirePermits(socketWakeUpSemaphore);
        }

        if (threadWakeUpSemaphore != null) {
          workerPool.acquirePermits(threadWakeUpSemaphore);
        }
      }

      // Without this clear, keys already handled would be returned again on the next pass.
      selectedKeys.clear();
    } while (true);
  }

  /**
   * Runs an optional handshake that may yield a RemotePeer and a buffer, then builds either a TLS
   * session or a plain one. Handshake failures and IOExceptions close the channel and return
   * without starting a session.
   */
  void handleConnection(SocketChannel channel)
      throws ConnectionException {
    BufferHandle bufferHandle = null;
    RemotePeer rp = null;
    try {
      if (flags.handshakeEnabled) {
        HandshakeCompletor handshakeCompletor = null;

        try {
          handshakeCompletor = new ChannelHandshakeCompletor(this, channel, channel);

          // The handshake is given flags.handshakeTimeout; a null result means it finished without
          // peer details, and later code then falls back to the socket's own address.
          rp = handshakeCompletor.complete(flags.handshakeTimeout);
          if (rp == null) {
            SocketLog.log(log, LogLevel.DEBUG, lookupString(30909, -4761), channel.socket());
          } else {
            SocketLog.log(log, LogLevel.DEBUG, lookupString(30880, 20883) + rp.getAddress()
                + lookupString(30910, 1353) + rp.getPort(), channel.socket());
          }

          // The buffer is read before dispose runs in the finally block, and it is passed on to
          // the transport or connection.
          bufferHandle = handshakeCompletor.getBuffer();
        } catch (HandshakeException e) {
          assert flags.handshakeEnabled;

          SocketLog.logSettings(log, lookupString(30883, -9574), flags, channel
              .socket());
          SocketLog.log(log, LogLevel.ERROR, lookupString(30881, 28607) + flags.name
              + lookupString(30882, 24403) + e, channel.socket());

          try {
            channel.close();
          } catch (Throwable t) {
            log.trace(lookupString(30891, 1835) + flags.name, t);
          }

          Diagnostics.instance.channelClosed();

          return;
        } finally {
          // Runs on success and on failure, but only if construction of the completor did not
          // throw.
          if (handshakeCompletor != null) {
            handshakeCompletor.dispose();
          }
        }
      }

      // Set to true once the secure branch has handed off the channel, so the plain branch below
      // runs only for non-secure listeners.
      boolean closed = false;

      if (flags.secure) {
        // Reads the volatile field once so all settings below come from the same object.
        ConnectionParams connParams = this.connectionParams;

        InetAddress remoteAddr = null;
        int remotePort = 0;

        // With usePeerAddress the peer from the handshake wins over the socket's remote address;
        // without it the transport gets a null address and port 0.
        if (flags.usePeerAddress) {
          if (rp != null) {
            remoteAddr = rp.getAddress();
            remotePort = rp.getPort();
          } else {
            remoteAddr = channel.socket().getInetAddress();
            remotePort = channel.socket().getPort();
          }
        }

        // Both client-auth flags and the shared SSL context from ConnectionParams go to the
        // transport.
        TlsTransport transport =
            new TlsTransport(channel, remoteAddr,
                remotePort, bufferHandle,
                flags.clientAuthRequested, flags.clientAuthRequired,
                connParams.sslContext);

        EngineConfig ssl = transport.getEngineConfig();

        // Each engine setting is overridden only when configured; a null leaves the engine's own
        // default.
        if (connParams.protocols != null) {
          ssl.setProtocols(connParams.protocols);
        }

        if (connParams.cipherSuites != null) {
          ssl.setCipherSuites(connParams.cipherSuites);
        }

        // A NoSuchMethodException from setCipherOrder is logged as a notice with its cause, and
        // setup continues.
        if (connParams.cipherOrder != null) {
          try {
            ssl.setCipherOrder(connParams.cipherOrder.booleanValue());
          } catch (NoSuchMethodException nsme) {
            assert nsme.getCause() != null;
            assert false;

            sslLog.notice(lookupString(30904, -301)
                + flags.name, nsme.getCause());
          }
        }

        // The session gets the TLS worker pool and a fresh diagnostics snapshot.
        TlsSession session =
            new TlsSession(transport, workerPool, rp, flags,
                Diagnostics.instance.snapshot());

        // The session is started before it is handed to SessionRunner.startSecure.
        session.start();

        SessionRunner.startSecure(rp, session, channelService);

        closed = true;
      }

      // Plain path: the connection keeps the handshake buffer, if any, and the session is
      // registered with Diagnostics before its runner starts.
      if (!closed) {
        ChannelConnection connection = new ChannelConnection(channel, bufferHandle);
        ChannelSession session = new ChannelSession(connection, rp, flags, null);
        Diagnostics.instance.sessionOpened(session);

        SessionRunner sessionManager = new SessionRunner(session, channelService);

        sessionManager.start();
      }
    } catch (IOException ioe) {
      // Any IOException during setup logs the settings and error, closes the channel and
      // decrements the open-channel count.
      SocketLog.logSettings(log, lookupString(30895, 1212), flags, channel.socket());
      SocketLog.log(log, LogLevel.ERROR, lookupString(30881, 28607) + flags.name
          + "", ioe, channel.socket());

      try {
        channel.close();
      } catch (Throwable t) {
        log.trace(lookupString(30890, 29397) + flags.name, t);
      }

      Diagnostics.instance.channelClosed();
    }
  }

  /**
   * Opens the server channel and its selector, binds, and registers for accepts. The startup flag
   * only picks the log level of a failure, debug at startup and error otherwise; the exception is
   * rethrown either way.
   */
  private void bindSocket(Logger logger,
      String threadName, boolean startup)
      throws IOException {
    logger.debug(lookupString(30911, -11931) + flags.name);

    try {
      serverChannel = ServerSocketChannel.open();

      // The selector is created before binding, so it exists even if the bind below fails.
      selector = new SelectorHandle(threadName, null, 0L, false, log);

      InetSocketAddress sa;

      // Without a host, InetSocketAddress(port) gives the wildcard address and the socket listens
      // on every local interface.
      if (flags.host != null) {
        sa = new InetSocketAddress(flags.host, flags.port);
      } else {
        sa = new InetSocketAddress(flags.port);
      }

      // flags.backlog caps the queue of connections the OS holds before accept picks them up.
      serverChannel.socket().bind(sa, flags.backlog);
      // Must come before register: registering a channel in blocking mode throws
      // IllegalBlockingModeException.
      serverChannel.configureBlocking(false);
      serverChannel.register(selector.getSelector(),
          SelectionKey.OP_ACCEPT);
    } catch (IOException ioe) {
      if (startup) {
        logger.debug(lookupString(30884, -6644)
            + flags.port + lookupString(30898, 9494)
            + flags.name, ioe);
      } else {
        logger.error(lookupString(30887, 21781)
            + flags.port + lookupString(30899, -6544)
            + flags.name + "", ioe);
      }

      throw ioe;
    }

    // The success message is logged only after binding and registration both succeed; secure
    // listeners get an extra prefix.
    logger
        .info(((flags.secure) ? lookupString(30892, 6001)
            : "")
            + lookupString(30900, 1311)
            + flags.name
            + lookupString(30897, -28652)
            + ((flags.host != null) ? flags.host : "")
            + ""
            + flags.port
            + lookupString(30903, 17401));
  }

  // decodes the table entry for the given id once and caches it
  private static String lookupString(int id, int pin) {
    String rs = null;
    // The id is XORed with 0x78a1 and cut to 16 bits to get a slot; for example 30881 gives 0 and
    // 30849 gives 32. Every id passed in must land in 0..32, or the array access throws.
    if (ConnectionAcceptor.decodedStrings[id = (id ^ 0x78a1) & 0xffff] == null) {
      // An empty slot returns an empty result and caches nothing, so it is checked again on every
      // call.
      if (ConnectionAcceptor.encodedStrings[id] == null) return "";
      final char[] res = ConnectionAcceptor.encodedStrings[id].toCharArray();
      int keyMask = 0;
      // The low byte of the first stored char picks a mask from a fixed table that gives one mask
      // for each byte value 0 to 255, with 255 handled by default.
      switch (res[0] & 0xFF) {
      case 0:
        keyMask = 223;
        break;
      case 1:
        keyMask = 152;
        break;
      case 2:
        keyMask = 56;
        break;
      case 3:
        keyMask = 225;
        break;
      case 4:
        keyMask = 79;
        break;
      case 5:
        keyMask = 186;
        break;
      case 6:
        keyMask = 234;
        break;
      case 7:
        keyMask = 253;
        break;
      case 8:
        keyMask = 4;
        break;
      case 9:
        keyMask = 213;
        break;
      case 10:
        keyMask = 91;
        break;
      case 11:
        keyMask = 61;
        break;
      case 12:
        keyMask = 28;
        break;
      case 13:
        keyMask = 11;
        break;
      case 14:
        keyMask = 194;
        break;
      case 15:
        keyMask = 205;
        break;
      case 16:
        keyMask = 115;
        break;
      case 17:
        keyMask = 119;
        break;
      case 18:
        keyMask = 202;
        break;
      case 19:
        keyMask = 192;
        break;
      case 20:
        keyMask = 49;
        break;
      case 21:
        keyMask = 25;
        break;
      case 22:
        keyMask = 76;
        break;
      case 23:
        keyMask = 138;
        break;
      case 24:
        keyMask = 252;
        break;
      case 25:
        keyMask = 198;
        break;
      case 26:
        keyMask = 100;
        break;
      case 27:
        keyMask = 240;
        break;
      case 28:
        keyMask = 173;
        break;
      case 29:
        keyMask = 215;
        break;
      case 30:
        keyMask = 70;
        break;
      case 31:
        keyMask = 143;
        break;
      case 32:
        keyMask = 72;
        break;
      case 33:
        keyMask = 188;
        break;
      case 34:
        keyMask = 23;
        break;
      case 35:
        keyMask = 233;
        break;
      case 36:
        keyMask = 37;
        break;
      case 37:
        keyMask = 14;
        break;
      case 38:
        keyMask = 204;
        break;
      case 39:
        keyMask = 211;
        break;
      case 40:
        keyMask = 246;
        break;
      case 41:
        keyMask = 151;
        break;
      case 42:
        keyMask = 22;
        break;
      case 43:
        keyMask = 90;
        break;
      case 44:
        keyMask = 176;
        break;
      case 45:
        keyMask = 118;
        break;
      case 46:
        keyMask = 196;
        break;
      case 47:
        keyMask = 144;
        break;
      case 48:
        keyMask = 217;
        break;
      case 49:
        keyMask = 87;
        break;
      case 50:
        keyMask = 250;
        break;
      case 51:
        keyMask = 101;
        break;
      case 52:
        keyMask = 169;
        break;
      case 53:
        keyMask = 81;
        break;
      case 54:
        keyMask = 94;
        break;
      case 55:
        keyMask = 158;
        break;
      case 56:
        keyMask = 114;
        break;
      case 57:
        keyMask = 6;
        break;
      case 58:
        keyMask = 167;
        break;
      case 59:
        keyMask = 107;
        break;
      case 60:
        keyMask = 124;
        break;
      case 61:
        keyMask = 24;
        break;
      case 62:
        keyMask = 116;
        break;
      case 63:
        keyMask = 122;
        break;
      case 64:
        keyMask = 190;
        break;
      case 65:
        keyMask = 10;
        break;
      case 66:
        keyMask = 208;
        break;
      case 67:
        keyMask = 36;
        break;
      case 68:
        keyMask = 3;
        break;
      case 69:
        keyMask = 33;
        break;
      case 70:
        keyMask = 157;
        break;
      case 71:
        keyMask = 156;
        break;
      case 72:
        keyMask = 135;
        break;
      case 73:
        keyMask = 137;
        break;
      case 74:
        keyMask = 104;
        break;
      case 75:
        keyMask = 117;
        break;
      case 76:
        keyMask = 209;
        break;
      case 77:
        keyMask = 189;
        break;
      case 78:
        keyMask = 232;
        break;
      case 79:
        keyMask = 0;
        break;
      case 80:
        keyMask = 39;
        break;
      case 81:
        keyMask = 255;
        break;
      case 82:
        keyMask = 29;
        break;
      case 83:
        keyMask = 177;
        break;
      case 84:
        keyMask = 13;
        break;
      case 85:
        keyMask = 108;
        break;
      case 86:
        keyMask = 175;
        break;
      case 87:
        keyMask = 200;
        break;
      case 88:
        keyMask = 133;
        break;
      case 89:
        keyMask = 15;
        break;
      case 90:
        keyMask = 154;
        break;
      case 91:
        keyMask = 97;
        break;
      case 92:
        keyMask = 174;
        break;
      case 93:
        keyMask = 164;
        break;
      case 94:
        keyMask = 2;
        break;
      case 95:
        keyMask = 112;
        break;
      case 96:
        keyMask = 9;
        break;
      case 97:
        keyMask = 96;
        break;
      case 98:
        keyMask = 197;
        break;
      case 99:
        keyMask = 123;
        break;
      case 100:
        keyMask = 75;
        break;
      case 101:
        keyMask = 98;
        break;
      case 102:
        keyMask = 105;
        break;
      case 103:
        keyMask = 149;
        break;
      case 104:
        keyMask = 73;
        break;
      case 105:
        keyMask = 145;
        break;
      case 106:
        keyMask = 206;
        break;
      case 107:
        keyMask = 58;
        break;
      case 108:
        keyMask = 219;
        break;
      case 109:
        keyMask = 231;
        break;
      case 110:
        keyMask = 248;
        break;
      case 111:
        keyMask = 195;
        break;
      case 112:
        keyMask = 159;
        break;
      case 113:
        keyMask = 8;
        break;
      case 114:
        keyMask = 32;
        break;
      case 115:
        keyMask = 163;
        break;
      case 116:
        keyMask = 110;
        break;
      case 117:
        keyMask = 141;
        break;
      case 118:
        keyMask = 126;
        break;
      case 119:
        keyMask = 130;
        break;
      case 120:
        keyMask = 166;
        break;
      case 121:
        keyMask = 180;
        break;
      case 122:
        keyMask = 31;
        break;
      case 123:
        keyMask = 181;
        break;
      case 124:
        keyMask = 155;
        break;
      case 125:
        keyMask = 46;
        break;
      case 126:
        keyMask = 191;
        break;
      case 127:
        keyMask = 243;
        break;
      case 128:
        keyMask = 222;
        break;
      case 129:
        keyMask = 254;
        break;
      case 130:
        keyMask = 224;
        break;
      case 131:
        keyMask = 82;
        break;
      case 132:
        keyMask = 18;
        break;
      case 133:
        keyMask = 67;
        break;
      case 134:
        keyMask = 172;
        break;
      case 135:
        keyMask = 216;
        break;
      case 136:
        keyMask = 92;
        break;
      case 137:
        keyMask = 199;
        break;
      case 138:
        keyMask = 147;
        break;
      case 139:
        keyMask = 249;
        break;
      case 140:
        keyMask = 178;
        break;
      case 141:
        keyMask = 102;
        break;
      case 142:
        keyMask = 218;
        break;
      case 143:
        keyMask = 183;
        break;
      case 144:
        keyMask = 45;
        break;
      case 145:
        keyMask = 69;
        break;
      case 146:
        keyMask = 235;
        break;
      case 147:
        keyMask = 184;
        break;
      case 148:
        keyMask = 187;
        break;
      case 149:
        keyMask = 106;
        break;
      case 150:
        keyMask = 68;
        break;
      case 151:
        keyMask = 227;
        break;
      case 152:
        keyMask = 77;
        break;
      case 153:
        keyMask = 131;
        break;
      case 154:
        keyMask = 83;
        break;
      case 155:
        keyMask = 42;
        break;
      case 156:
        keyMask = 50;
        break;
      case 157:
        keyMask = 210;
        break;
      case 158:
        keyMask = 214;
        break;
      case 159:
        keyMask = 7;
        break;
      case 160:
        keyMask = 237;
        break;
      case 161:
        keyMask = 85;
        break;
      case 162:
        keyMask = 134;
        break;
      case 163:
        keyMask = 74;
        break;
      case 164:
        keyMask = 84;
        break;
      case 165:
        keyMask = 44;
        break;
      case 166:
        keyMask = 226;
        break;
      case 167:
        keyMask = 136;
        break;
      case 168:
        keyMask = 207;
        break;
      case 169:
        keyMask = 179;
        break;
      case 170:
        keyMask = 140;
        break;
      case 171:
        keyMask = 139;
        break;
      case 172:
        keyMask = 34;
        break;
      case 173:
        keyMask = 64;
        break;
      case 174:
        keyMask = 220;
        break;
      case 175:
        keyMask = 142;
        break;
      case 176:
        keyMask = 88;
        break;
      case 177:
        keyMask = 17;
        break;
      case 178:
        keyMask = 128;
        break;
      case 179:
        keyMask = 35;
        break;
      case 180:
        keyMask = 244;
        break;
      case 181:
        keyMask = 60;
        break;
      case 182:
        keyMask = 16;
        break;
      case 183:
        keyMask = 161;
        break;
      case 184:
        keyMask = 245;
        break;
      case 185:
        keyMask = 63;
        break;
      case 186:
        keyMask = 95;
        break;
      case 187:
        keyMask = 221;
        break;
      case 188:
        keyMask = 171;
        break;
      case 189:
        keyMask = 40;
        break;
      case 190:
        keyMask = 182;
        break;
      case 191:
        keyMask = 53;
        break;
      case 192:
        keyMask = 57;
        break;
      case 193:
        keyMask = 52;
        break;
      case 194:
        keyMask = 127;
        break;
      case 195:
        keyMask = 47;
        break;
      case 196:
        keyMask = 20;
        break;
      case 197:
        keyMask = 93;
        break;
      case 198:
        keyMask = 109;
        break;
      case 199:
        keyMask = 236;
        break;
      case 200:
        keyMask = 170;
        break;
      case 201:
        keyMask = 121;
        break;
      case 202:
        keyMask = 146;
        break;
      case 203:
        keyMask = 162;
        break;
      case 204:
        keyMask = 54;
        break;
      case 205:
        keyMask = 80;
        break;
      case 206:
        keyMask = 26;
        break;
      case 207:
        keyMask = 43;
        break;
      case 208:
        keyMask = 71;
        break;
      case 209:
        keyMask = 1;
        break;
      case 210:
        keyMask = 247;
        break;
      case 211:
        keyMask = 150;
        break;
      case 212:
        keyMask = 228;
        break;
      case 213:
        keyMask = 103;
        break;
      case 214:
        keyMask = 132;
        break;
      case 215:
        keyMask = 55;
        break;
      case 216:
        keyMask = 153;
        break;
      case 217:
        keyMask = 203;
        break;
      case 218:
        keyMask = 113;
        break;
      case 219:
        keyMask = 89;
        break;
      case 220:
        keyMask = 78;
        break;
      case 221:
        keyMask = 230;
        break;
      case 222:
        keyMask = 168;
        break;
      case 223:
        keyMask = 48;
        break;
      case 224:
        keyMask = 238;
        break;
      case 225:
        keyMask = 129;
        break;
      case 226:
        keyMask = 30;
        break;
      case 227:
        keyMask = 51;
        break;
      case 228:
        keyMask = 59;
        break;
      case 229:
        keyMask = 229;
        break;
      case 230:
        keyMask = 99;
        break;
      case 231:
        keyMask = 120;
        break;
      case 232:
        keyMask = 193;
        break;
      case 233:
        keyMask = 241;
        break;
      case 234:
        keyMask = 86;
        break;
      case 235:
        keyMask = 242;
        break;
      case 236:
        keyMask = 27;
        break;
      case 237:
        keyMask = 62;
        break;
      case 238:
        keyMask = 65;
        break;
      case 239:
        keyMask = 38;
        break;
      case 240:
        keyMask = 21;
        break;
      case 241:
        keyMask = 125;
        break;
      case 242:
        keyMask = 12;
        break;
      case 243:
        keyMask = 111;
        break;
      case 244:
        keyMask = 201;
        break;
      case 245:
        keyMask = 5;
        break;
      case 246:
        keyMask = 148;
        break;
      case 247:
        keyMask = 66;
        break;
      case 248:
        keyMask = 185;
        break;
      case 249:
        keyMask = 160;
        break;
      case 250:
        keyMask = 239;
        break;
      case 251:
        keyMask = 41;
        break;
      case 252:
        keyMask = 19;
        break;
      case 253:
        keyMask = 165;
        break;
      case 254:
        keyMask = 212;
        break;
      default:
        keyMask = 251;
        break;
      }
      // Two starting keys come from the pin: its low byte and its second byte, each minus the
      // mask, wrapped into 0..255. For example pin 0x1234 with mask 0x40 gives 52-64=-12, so 244,
      // and 18-64=-46, so 210.
      int keyLow = (pin & 0xFF) - keyMask;
      if (keyLow < 0) {
        keyLow += 256;
      }
      int keyHigh = ((pin & 0xFFFF) >>> 8) - keyMask;
      if (keyHigh < 0) {
        keyHigh += 256;
      }
      // Even and odd positions use separate key chains. Each char is XORed with its chain's key,
      // and that key then changes based on the char it just produced.
      for (int i = 0; i < res.length; i++) {
        if (i % 2 == 0) {
          res[i] = (char) (res[i] ^ keyLow);
          // (k >>> 3 | k << 5) & 0xFF rotates the 8-bit key right by three before the XOR, so the
          // key always stays in 0..255.
          keyLow = ((keyLow >>> 3 | keyLow << 5) ^ res[i])
              & 0xFF;
        } else {
          res[i] = (char) (res[i] ^ keyHigh);
          keyHigh = ((keyHigh >>> 3 | keyHigh << 5) ^ res[i])
              & 0xFF;
        }
      }
      // The result is interned and stored, so later calls with the same id return the cached
      // string without decoding it again.
      ConnectionAcceptor.decodedStrings[id] = rs = new String(res).intern();
    } else {
      rs = ConnectionAcceptor.decodedStrings[id];
    }
    return rs;
  }
  /**
   * Filled by the static initializer, 33 slots indexed by the XORed id.
   */
  private static final String[] encodedStrings;
  /**
   * Cache with the same 33 slots, filled lazily by lookupString.
   */
  private static final String[] decodedStrings;

  static {
    // The array size matches decodedStrings, so every index lookupString can use is backed in both
    // arrays.
    final String[] strings = new String[33];
    int count = 0;
    // two blocks of length-prefixed chunks, each scrambled with its own seed
    String ds = "";
    int dl = ds.length();
    int ef = 23;
    int seed = 17;
    boolean lastBlock = false;
    // Starts at -1 because each pass increments it before taking the substring; on later chunks
    // that increment skips the length char.
    int sf = -1;
    // Each pass cuts one chunk of ef chars, unscrambles it into the next slot, then reads the
    // following chunk's length.
    while (dl > 0) {
      sf++;
      final char[] a = ds.substring(sf, sf + ef).toCharArray();
      int c = 0;
      do {
        int key;
        // The per-position key cycles through a table of seven values, chosen by c % 7.
        switch (c % 7) {
        case 0:
          key = 0x01;
          break;
        case 1:
          key = 0x55;
          break;
        case 2:
          key = 0x20;
          break;
        case 3:
          key = 0x4D;
          break;
        case 4:
          key = 0x24;
          break;
        case 5:
          key = 0x2E;
          break;
        default:
          key = 0x42;
          break;
        }
        // Each char is XORed with seed ^ key; for example seed 17 (0x11) with key 0x55 gives 0x44.
        a[c] = (char) (a[c] ^ (seed ^ key));
        c++;
      } while (c < a.length);
      strings[count++] = new String(a).intern();
      sf += ef;
      // If chars remain, the char at sf is the length of the next chunk.
      if (sf < dl) {
        ef = ds.charAt(sf);
      } else if (lastBlock) {
        break;
      } else {
        ds = "";
        dl = ds.length();
        ef = 6;
        seed = 26;
        lastBlock = true;
        sf = -1;
      }
    }
    // The decoded cache starts empty; slots are filled only when lookupString first asks for them.
    encodedStrings = strings;
    decodedStrings = new String[33];
    // Looked up after the string tables are assigned, so the ServiceLocator call can already rely
    // on them.
    channelService = ServiceLocator.lookup(ChannelService.class, log);
  }

}
