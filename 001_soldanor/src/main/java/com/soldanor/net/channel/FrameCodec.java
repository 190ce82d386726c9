package com.soldanor.net.channel;

import com.soldanor.init.Logger;

public class FrameCodec {

    private static final int DEFAULT_TIMEOUT = 1000;

    private static final Logger debugLog;

    private final ChannelConnection connection;
    private static final Logger errorLog;
    private static final boolean logEnabled;

    private PendingChunk pendingChunk = null;
    private SplitBuffers pendingSplit = null;
    static final boolean assertionsDisabled;

    private static final String[] encryptedStrings;
    private static final String[] decodedStrings;

  // Unpacks the encrypted string table, then sets up the loggers.
  static {
    String[] parts = new String[15];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    char partLength = '\b';
    int pos = -1;
    int key = 55;
    boolean secondPass = false;
    while (packedLength > 0) {
      pos++;
      char[] c = packed.substring(pos, pos + partLength).toCharArray();
      int k = 0;
      do {
        int mask;
        switch (k % 7) {
          case 0: mask = 48; break;
          case 1: mask = 58; break;
          case 2: mask = 43; break;
          case 3: mask = 14; break;
          case 4: mask = 39; break;
          case 5: mask = 76; break;
          default: mask = 68; break;
        }
        c[k] = (char) (c[k] ^ (key ^ mask));
        k++;
      } while (k < c.length);
      parts[count++] = new String(c).intern();
      if ((pos += partLength) < packedLength) {
        partLength = packed.charAt(pos);
        continue;
      }
      if (secondPass) {
        break;
      }
      packed = "";
      packedLength = packed.length();
      partLength = '\u000e';
      pos = -1;
      key = 112;
      secondPass = true;
    }
    encryptedStrings = parts;
    decodedStrings = new String[15];

    assertionsDisabled = !FrameCodec.class.desiredAssertionStatus();
    errorLog = Logger.getLogger(decrypt(-31797, 12953), decrypt(-31806, -9963), decrypt(-31803, 29775));
    logEnabled = !errorLog.isSilenced();
    debugLog = Logger.getLogger(decrypt(-31802, -26663), decrypt(-31805, 17648), decrypt(-31800, -26342));
  }

  // Decodes the string table entry selected by id; seed drives the key stream.
  private static String decrypt(int id, int seed)
  {
    int i2 = (id ^ 0xffff83c3) & 0xFFFF;
    if (decodedStrings[i2] == null) {
      if (encryptedStrings[i2] == null) return "";
      char[] c = encryptedStrings[i2].toCharArray();
      int m;
      switch (c[0] & 0xFF) {
        case 0: m = 3; break;
        case 1: m = 0; break;
        case 2: m = 25; break;
        case 3: m = 246; break;
        case 4: m = 12; break;
        case 5: m = 92; break;
        case 6: m = 129; break;
        case 7: m = 215; break;
        case 8: m = 109; break;
        case 9: m = 142; break;
        case 10: m = 58; break;
        case 11: m = 120; break;
        case 12: m = 14; break;
        case 13: m = 45; break;
        case 14: m = 234; break;
        case 15: m = 60; break;
        case 16: m = 16; break;
        case 17: m = 19; break;
        case 18: m = 177; break;
        case 19: m = 242; break;
        case 20: m = 70; break;
        case 21: m = 156; break;
        case 22: m = 186; break;
        case 23: m = 53; break;
        case 24: m = 169; break;
        case 25: m = 63; break;
        case 26: m = 237; break;
        case 27: m = 199; break;
        case 28: m = 159; break;
        case 29: m = 76; break;
        case 30: m = 121; break;
        case 31: m = 208; break;
        case 32: m = 74; break;
        case 33: m = 254; break;
        case 34: m = 209; break;
        case 35: m = 1; break;
        case 36: m = 100; break;
        case 37: m = 238; break;
        case 38: m = 7; break;
        case 39: m = 127; break;
        case 40: m = 201; break;
        case 41: m = 236; break;
        case 42: m = 157; break;
        case 43: m = 206; break;
        case 44: m = 221; break;
        case 45: m = 158; break;
        case 46: m = 187; break;
        case 47: m = 182; break;
        case 48: m = 128; break;
        case 49: m = 227; break;
        case 50: m = 28; break;
        case 51: m = 103; break;
        case 52: m = 115; break;
        case 53: m = 71; break;
        case 54: m = 90; break;
        case 55: m = 220; break;
        case 56: m = 214; break;
        case 57: m = 22; break;
        case 58: m = 83; break;
        case 59: m = 239; break;
        case 60: m = 145; break;
        case 61: m = 231; break;
        case 62: m = 20; break;
        case 63: m = 49; break;
        case 64: m = 139; break;
        case 65: m = 79; break;
        case 66: m = 123; break;
        case 67: m = 97; break;
        case 68: m = 44; break;
        case 69: m = 161; break;
        case 70: m = 166; break;
        case 71: m = 62; break;
        case 72: m = 173; break;
        case 73: m = 21; break;
        case 74: m = 181; break;
        case 75: m = 118; break;
        case 76: m = 81; break;
        case 77: m = 32; break;
        case 78: m = 198; break;
        case 79: m = 101; break;
        case 80: m = 69; break;
        case 81: m = 203; break;
        case 82: m = 5; break;
        case 83: m = 197; break;
        case 84: m = 137; break;
        case 85: m = 75; break;
        case 86: m = 110; break;
        case 87: m = 202; break;
        case 88: m = 153; break;
        case 89: m = 6; break;
        case 90: m = 249; break;
        case 91: m = 163; break;
        case 92: m = 112; break;
        case 93: m = 33; break;
        case 94: m = 24; break;
        case 95: m = 179; break;
        case 96: m = 105; break;
        case 97: m = 43; break;
        case 98: m = 59; break;
        case 99: m = 68; break;
        case 100: m = 210; break;
        case 101: m = 194; break;
        case 102: m = 117; break;
        case 103: m = 34; break;
        case 104: m = 144; break;
        case 105: m = 255; break;
        case 106: m = 190; break;
        case 107: m = 102; break;
        case 108: m = 113; break;
        case 109: m = 106; break;
        case 110: m = 98; break;
        case 111: m = 180; break;
        case 112: m = 88; break;
        case 113: m = 89; break;
        case 114: m = 155; break;
        case 115: m = 174; break;
        case 116: m = 253; break;
        case 117: m = 46; break;
        case 118: m = 30; break;
        case 119: m = 80; break;
        case 120: m = 91; break;
        case 121: m = 252; break;
        case 122: m = 78; break;
        case 123: m = 18; break;
        case 124: m = 176; break;
        case 125: m = 195; break;
        case 126: m = 204; break;
        case 127: m = 67; break;
        case 128: m = 61; break;
        case 129: m = 154; break;
        case 130: m = 47; break;
        case 131: m = 230; break;
        case 132: m = 241; break;
        case 133: m = 172; break;
        case 134: m = 152; break;
        case 135: m = 240; break;
        case 136: m = 84; break;
        case 137: m = 212; break;
        case 138: m = 96; break;
        case 139: m = 56; break;
        case 140: m = 125; break;
        case 141: m = 27; break;
        case 142: m = 188; break;
        case 143: m = 183; break;
        case 144: m = 224; break;
        case 145: m = 193; break;
        case 146: m = 196; break;
        case 147: m = 94; break;
        case 148: m = 39; break;
        case 149: m = 95; break;
        case 150: m = 10; break;
        case 151: m = 99; break;
        case 152: m = 29; break;
        case 153: m = 86; break;
        case 154: m = 248; break;
        case 155: m = 40; break;
        case 156: m = 245; break;
        case 157: m = 116; break;
        case 158: m = 87; break;
        case 159: m = 57; break;
        case 160: m = 207; break;
        case 161: m = 66; break;
        case 162: m = 2; break;
        case 163: m = 235; break;
        case 164: m = 48; break;
        case 165: m = 93; break;
        case 166: m = 64; break;
        case 167: m = 8; break;
        case 168: m = 140; break;
        case 169: m = 13; break;
        case 170: m = 185; break;
        case 171: m = 184; break;
        case 172: m = 73; break;
        case 173: m = 148; break;
        case 174: m = 233; break;
        case 175: m = 191; break;
        case 176: m = 50; break;
        case 177: m = 124; break;
        case 178: m = 164; break;
        case 179: m = 38; break;
        case 180: m = 147; break;
        case 181: m = 175; break;
        case 182: m = 217; break;
        case 183: m = 167; break;
        case 184: m = 55; break;
        case 185: m = 42; break;
        case 186: m = 228; break;
        case 187: m = 41; break;
        case 188: m = 37; break;
        case 189: m = 150; break;
        case 190: m = 218; break;
        case 191: m = 72; break;
        case 192: m = 23; break;
        case 193: m = 232; break;
        case 194: m = 108; break;
        case 195: m = 11; break;
        case 196: m = 151; break;
        case 197: m = 52; break;
        case 198: m = 205; break;
        case 199: m = 77; break;
        case 200: m = 9; break;
        case 201: m = 213; break;
        case 202: m = 165; break;
        case 203: m = 107; break;
        case 204: m = 119; break;
        case 205: m = 114; break;
        case 206: m = 132; break;
        case 207: m = 35; break;
        case 208: m = 170; break;
        case 209: m = 82; break;
        case 210: m = 229; break;
        case 211: m = 219; break;
        case 212: m = 211; break;
        case 213: m = 250; break;
        case 214: m = 135; break;
        case 215: m = 134; break;
        case 216: m = 171; break;
        case 217: m = 162; break;
        case 218: m = 65; break;
        case 219: m = 54; break;
        case 220: m = 126; break;
        case 221: m = 243; break;
        case 222: m = 216; break;
        case 223: m = 136; break;
        case 224: m = 15; break;
        case 225: m = 244; break;
        case 226: m = 149; break;
        case 227: m = 146; break;
        case 228: m = 223; break;
        case 229: m = 31; break;
        case 230: m = 251; break;
        case 231: m = 189; break;
        case 232: m = 226; break;
        case 233: m = 200; break;
        case 234: m = 141; break;
        case 235: m = 133; break;
        case 236: m = 85; break;
        case 237: m = 26; break;
        case 238: m = 143; break;
        case 239: m = 131; break;
        case 240: m = 168; break;
        case 241: m = 178; break;
        case 242: m = 247; break;
        case 243: m = 17; break;
        case 244: m = 160; break;
        case 245: m = 130; break;
        case 246: m = 138; break;
        case 247: m = 192; break;
        case 248: m = 111; break;
        case 249: m = 36; break;
        case 250: m = 122; break;
        case 251: m = 225; break;
        case 252: m = 51; break;
        case 253: m = 4; break;
        case 254: m = 222; break;
        default: m = 104; break;
      }
      int even = (seed & 0xFF) - m;
      if (even < 0) {
        even += 256;
      }
      int odd = ((seed & 0xFFFF) >>> 8) - m;
      if (odd < 0) {
        odd += 256;
      }
      for (int i = 0; i < c.length; i++) {
        if (i % 2 == 0) {
          c[i] = (char) (c[i] ^ even);
          even = ((even >>> 3 | even << 5) ^ c[i]) & 0xFF;
        } else {
          c[i] = (char) (c[i] ^ odd);
          odd = ((odd >>> 3 | odd << 5) ^ c[i]) & 0xFF;
        }
      }
      decodedStrings[i2] = new String(c).intern();
    }
    return decodedStrings[i2];
  }

  public FrameCodec(com.soldanor.net.channel.ChannelConnection connection) {
    super();
    this.pendingChunk = null;
    this.pendingSplit = null;
    this.connection = connection;
  }

  private com.soldanor.net.channel.ssl.ReadResult readFrame(com.soldanor.net.channel.BufferHandle buffer, boolean forUpgrade, int[] responseCode) throws java.io.IOException {
    int pendingPrefix;
    if (com.soldanor.net.channel.FrameCodec.debugLog.isEnabled()) {
      pendingPrefix = this.connection.available();
    } else {
      pendingPrefix = 0;
    }

    com.soldanor.net.channel.ssl.ReadResult frame = this.connection.writeFromBuffer(buffer, forUpgrade, responseCode);
    if (((!frame.closed) && com.soldanor.net.channel.FrameCodec.debugLog.isEnabled()) && (((this.connection.available() - pendingPrefix) > 0) || (buffer.byteBuffer().position() > 0)) && (pendingPrefix <= 0)) {
      com.soldanor.util.LogUtils.log(com.soldanor.net.channel.FrameCodec.debugLog, com.soldanor.init.Level.DEBUG, com.soldanor.net.channel.FrameCodec.decrypt(-31795, -3789), this.connection.getSocket());
    }
    if (buffer.byteBuffer().position() <= 0) {
      return frame;
    }
    if (!com.soldanor.net.channel.FrameCodec.assertionsDisabled) {
      if (frame.closed) {
        throw new AssertionError();
      }
      if (!this.connection.isFailed() && (!com.soldanor.net.channel.FrameCodec.assertionsDisabled)) {
        throw new AssertionError();
      }
    }
    buffer.byteBuffer().rewind();
    return frame;
  }

  private com.soldanor.net.channel.ssl.ReadResult tryRead(com.soldanor.net.channel.BufferHandle buffer, boolean forUpgrade) {
    try {
      if (com.soldanor.net.channel.FrameCodec.logEnabled) {
        if (this.connection.isEncrypted()) {
          com.soldanor.net.channel.FrameCodec.errorLog.write(com.soldanor.net.channel.FrameCodec.decrypt(-31801, 15283));
        }
      }

      com.soldanor.net.channel.ssl.ReadResult frame = this.readFrame(buffer, forUpgrade, null);

      if (com.soldanor.net.channel.FrameCodec.logEnabled) {
        if (this.connection.isEncrypted()) {
          com.soldanor.net.channel.FrameCodec.errorLog.write(com.soldanor.net.channel.FrameCodec.decrypt(-31808, 20967) + frame);
        }
      }
      return frame;
    } catch (java.io.IOException io_err) {
      com.soldanor.net.channel.FrameCodec.debugLog.writeError(com.soldanor.net.channel.FrameCodec.decrypt(-31807, -17656), io_err);
      return com.soldanor.net.channel.ssl.Results.readResult(true, false, null);
    } catch (Throwable thr) {
      com.soldanor.util.LogUtils.log(com.soldanor.net.channel.FrameCodec.debugLog, com.soldanor.init.Level.DEBUG, com.soldanor.net.channel.FrameCodec.decrypt(-31799, -27965), this.connection.getSocket());
      if (forUpgrade) {
        return com.soldanor.net.channel.ssl.Results.readResult(true, false, null);
      } else {
        return com.soldanor.net.channel.ssl.Results.readResult(false, false, null);
      }
    } finally {
      buffer.byteBuffer().clear();
    }
  }

  public com.soldanor.net.channel.ssl.ReadResult receive(com.soldanor.net.channel.BufferHandle buffer, boolean forUpgrade) {
    buffer.byteBuffer().clear();
    com.soldanor.net.channel.ssl.ReadResult frame = this.tryRead(buffer, forUpgrade);
    buffer.byteBuffer().flip();
    return frame;
  }

  public synchronized com.soldanor.net.channel.ssl.ReadResult receiveFrame(boolean forUpgrade) {
    boolean tracing = com.soldanor.net.channel.ListenerSettings.isTracing();
    com.soldanor.net.channel.BufferHandle buffer;

    try {
      buffer = this.connection.acquireWriteBuffer(100);
    } catch (java.io.IOException io_err) {
      buffer = (com.soldanor.net.channel.BufferHandle) null;
    }

    if (buffer != null) {
      com.soldanor.net.channel.ssl.ReadResult frame;
      try {
        if (!com.soldanor.net.channel.FrameCodec.assertionsDisabled) {
          if (buffer.byteBuffer().hasRemaining()) throw new AssertionError();
        }
        frame = this.receive(buffer, forUpgrade);

        if (!com.soldanor.net.channel.FrameCodec.assertionsDisabled) {
          if (buffer.byteBuffer().hasRemaining()) throw new AssertionError();
        }
      } finally {
        if (!com.soldanor.net.channel.FrameCodec.assertionsDisabled) {
          if (!buffer.isPending()) throw new AssertionError();
        }
        buffer.byteBuffer().clear();
        buffer.byteBuffer().flip();
        buffer.recycle(false);
      }
      if (!tracing) {
        return frame;
      }
    }
    if (forUpgrade) {
      return com.soldanor.net.channel.ssl.Results.readResult(true, false, null);
    } else {
      return com.soldanor.net.channel.ssl.Results.readResult(false, false, null);
    }
  }

  public com.soldanor.net.channel.ssl.ReadResult readResponse(boolean forUpgrade, int[] responseCode) throws java.io.IOException {
    com.soldanor.net.channel.ssl.ReadResult frame;
    com.soldanor.net.channel.BufferHandle buffer = com.soldanor.net.channel.BufferHandle.allocate(100, 4);
    try {
      if (com.soldanor.net.channel.FrameCodec.logEnabled) {
        if (this.connection.isEncrypted()) {
          com.soldanor.net.channel.FrameCodec.errorLog.write(com.soldanor.net.channel.FrameCodec.decrypt(-31793, 23397));
        }
      }
      frame = this.readFrame(buffer, forUpgrade, responseCode);

      if (com.soldanor.net.channel.FrameCodec.logEnabled) {
        if (this.connection.isEncrypted()) {
          com.soldanor.net.channel.FrameCodec.errorLog.write(com.soldanor.net.channel.FrameCodec.decrypt(-31794, -441) + frame);
        }
      }
      buffer.byteBuffer().clear();
      buffer.byteBuffer().flip();
      buffer.commit();
    } finally {
      buffer.close();
    }
    return frame;
  }

  public synchronized com.soldanor.net.channel.ssl.WriteResult accumulate(byte[] data, int dataLen) {
    boolean tracing = com.soldanor.net.channel.ListenerSettings.isTracing();
    if (!this.connection.isWriteComplete()) {
      byte[] tmpData;
      if (this.pendingChunk != null) {
        this.pendingChunk.append(data, dataLen);
        tmpData = this.pendingChunk.toBytes();
        dataLen = tmpData.length;
        data = tmpData;
        this.pendingChunk = null;
      }

      com.soldanor.net.channel.BufferHandle buffer;
      com.soldanor.net.channel.ssl.WriteResult frame;

      try {
        buffer = this.connection.acquireWriteBuffer(dataLen);
      } catch (java.io.IOException io_err) {
        this.pendingChunk = new PendingChunk(data, dataLen);
        return null;
      }

      boolean done = false;
      try {
        if (!com.soldanor.net.channel.FrameCodec.assertionsDisabled) {
          if (buffer.byteBuffer().hasRemaining()) throw new AssertionError();
        }
        buffer.byteBuffer().clear();
        buffer.byteBuffer().put(data, 0, dataLen);
        buffer.byteBuffer().flip();

        frame = this.connection.writeDirect(buffer.byteBuffer(), null);
        done = true;
      } catch (java.io.IOException io_err) {
        if (com.soldanor.net.channel.FrameCodec.debugLog.isDebug()) {
          com.soldanor.net.channel.FrameCodec.debugLog.write(com.soldanor.net.channel.FrameCodec.decrypt(-31804, 14628) + io_err.toString());
        }

        this.pendingChunk = new PendingChunk(data, dataLen);
        return null;
      } finally {
        if (!done) {
          this.connection.resetWriteBuffer();
          buffer.recycle(false);
        }
      }
      if (!com.soldanor.net.channel.FrameCodec.assertionsDisabled) {
        if (!done) throw new AssertionError();
      }

      if (!frame.closed) {
        int len = buffer.byteBuffer().remaining();
        buffer.byteBuffer().get(data, 0, len);

        this.pendingChunk = new PendingChunk(data, len);
      }
      buffer.recycle(false);
      return frame;
    }

    if (this.pendingChunk != null) {
      this.pendingChunk.append(data, dataLen);
      if (!tracing) {
        return null;
      }
    }
    this.pendingChunk = new PendingChunk(data, dataLen);
    return null;
  }

  public synchronized com.soldanor.net.channel.BufferHandle prepareInput(byte[] body, int bodyLen, byte[] prefix, int prefixLen) throws java.io.IOException {

    byte[] tmpData;
    if (this.pendingChunk != null) {
      this.pendingChunk.append(body, bodyLen);
      tmpData = this.pendingChunk.toBytes();
      bodyLen = tmpData.length;
      body = tmpData;
      this.pendingChunk = null;
    }

    this.pendingSplit = new SplitBuffers(body, bodyLen, prefix, prefixLen);
    com.soldanor.net.channel.BufferHandle writeBuffer = this.connection.acquireWriteBuffer(bodyLen + prefixLen);

    if (!com.soldanor.net.channel.FrameCodec.assertionsDisabled) {
      if (writeBuffer.byteBuffer().capacity() < (this.pendingSplit.bodyLength + this.pendingSplit.prefixLength)) throw new AssertionError();
    }
    return writeBuffer;
  }

  /**
  * Fills the buffer with the pending prefix, if any, followed by the pending body.
  * @param buffer
  */
  public synchronized void fillBuffer(com.soldanor.net.channel.BufferHandle buffer) {
    if (!com.soldanor.net.channel.FrameCodec.assertionsDisabled) {
      if (buffer.byteBuffer().capacity() < (this.pendingSplit.prefixLength + this.pendingSplit.bodyLength)) throw new AssertionError();
    }
    buffer.byteBuffer().clear();

    if (this.pendingSplit.prefixLength > 0) {
      buffer.byteBuffer().put(this.pendingSplit.prefix, 0, this.pendingSplit.prefixLength);
    }
    buffer.byteBuffer().put(this.pendingSplit.body, 0, this.pendingSplit.bodyLength);
    buffer.byteBuffer().flip();
    this.pendingSplit = null;
  }

  public synchronized com.soldanor.net.channel.ssl.WriteResult decodeFrom(com.soldanor.net.channel.BufferHandle buffer, int[] writeCount) throws java.io.IOException {
    boolean done = false;
    com.soldanor.net.channel.ssl.WriteResult frame;
    try {
      frame = this.connection.writeDirect(buffer.byteBuffer(), writeCount);
      done = true;
    } finally {
      if (!done) {
        this.release(buffer);
      }
    }
    if (!com.soldanor.net.channel.FrameCodec.assertionsDisabled) {
      if (!done) throw new AssertionError();
    }

    if (!frame.closed) {
      return frame;
    }

    // resolve incomplete output
    if (this.pendingChunk != null) {
      if (com.soldanor.net.channel.FrameCodec.logEnabled) {
        if (this.connection.isEncrypted()) {
          com.soldanor.net.channel.FrameCodec.errorLog.write(com.soldanor.net.channel.FrameCodec.decrypt(-31798, -1865));
        }
      }

      byte[] pendingData = this.pendingChunk.toBytes();
      this.pendingChunk = null;
      if (pendingData.length != 0) {
        if (!com.soldanor.net.channel.FrameCodec.assertionsDisabled) {
          if (buffer.byteBuffer().hasRemaining()) throw new AssertionError();
        }
        buffer.reserve(pendingData.length, 1);
        buffer.byteBuffer().clear();
        buffer.byteBuffer().put(pendingData);
        buffer.byteBuffer().flip();
        return com.soldanor.net.channel.ssl.Results.writeResult(false, frame.consumed(), frame.produced(), false);
      }
    }

    buffer.recycle(false);
    return frame;
  }

  /**
   * Releases the write buffer: the pending split is discarded if any and the
   * write buffer is reset.
   */
  public synchronized void release(com.soldanor.net.channel.BufferHandle buffer) {
    this.pendingSplit = null;
    this.connection.resetWriteBuffer();
    buffer.recycle(false);
  }

  public com.soldanor.net.channel.ssl.PollResult readWithTimeout(int[] writeCount) throws java.io.IOException {
    return this.connection.readMessage(writeCount, com.soldanor.net.channel.FrameCodec.DEFAULT_TIMEOUT);
  }

  public com.soldanor.l.util.ByteHolder decodeString(com.soldanor.net.channel.BufferHandle buffer) {
    com.soldanor.l.util.ByteHolder result = null;
    if (buffer != null) {
      if (buffer.byteBuffer().hasRemaining()) {
        result = new com.soldanor.l.util.ByteHolder(buffer.byteBuffer());
        if (!com.soldanor.net.channel.FrameCodec.assertionsDisabled) {
          if (buffer.byteBuffer().hasRemaining()) throw new AssertionError();
        }
      }

      buffer.recycle(false);
    }

    return result;
  }

}
