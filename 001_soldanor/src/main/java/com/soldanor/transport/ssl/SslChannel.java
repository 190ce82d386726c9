/*
 * Runs a server-side TLS session over a non-blocking SocketChannel by driving an SSLEngine through
 * three buffers: netInBuffer collects raw TLS records from the socket, netOutBuffer holds wrapped
 * records waiting to be sent, and appInBuffer receives decrypted application data. A caller builds
 * the object with create(), then calls doHandshake() on each selector event until it returns true,
 * then uses read() and write(), and finally shutdown() until it returns true and closeChannel().
 * Between calls netInBuffer stays in fill mode (its position is the count of buffered bytes), and
 * netOutBuffer stays flipped (hasRemaining() means traffic is still pending). User-facing messages
 * and the logger names come from a static string table unpacked by the static initializer and
 * resolved lazily by decryptString().
 */
package com.soldanor.transport.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLEngineResult.HandshakeStatus;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;

import com.soldanor.init.Logger;

/** Encodes and decodes data sent over TLS on a non-blocking socket channel. */
public final class SslChannel {

    /**
     * Assigned at the end of the static initializer, after both string tables exist, because its
     * arguments are resolved through decryptString().
     */
    static private final Logger log;

    /**
     * Switched to non-blocking mode in the constructor, so every read and write here may move
     * fewer bytes than requested, including none.
     */
    final private SocketChannel channel;

    /**
     * Created once per connection and always set to server mode.
     */
    private final SSLEngine engine;

    /**
     * Minimum free room that ensureAppInCapacity() requires in appInBuffer before each unwrap; set
     * in create() and refreshed from the session whenever unwrap reports BUFFER_OVERFLOW.
     */
    private int appBufferSize;

    /**
     * Session packet size; used for the first netInBuffer and netOutBuffer allocations and
     * refreshed on BUFFER_UNDERFLOW to decide whether netInBuffer must grow.
     */
    private int packetBufferSize;

    /** TLS traffic read from the channel, before engine unwrap. */
    private ByteBuffer netInBuffer;

    /** TLS traffic destinated to the channel, after engine wrap. */
    private ByteBuffer netOutBuffer;
    
    /** Application data received over TLS, after engine unwrap. */
    private ByteBuffer appInBuffer;

    /**
     * Every allocation and enlargement of the three buffers goes through this object, and the
     * buffer it returns replaces the field.
     */
    private final BufferAllocator allocator;

    /**
     * Zero-length source for wrap calls that must only emit handshake or closure records; since it
     * never has remaining bytes, sharing one static instance does not change it.
     */
    private static ByteBuffer emptyBuffer = ByteBuffer.allocate(0);

    /**
     * Status last recorded by doHandshake(); it starts at NEED_UNWRAP because a TLS server first
     * waits for the client's opening message. runDelegatedTasks() does not update this field
     * itself, so doHandshake() assigns its result.
     */
    private SSLEngineResult.HandshakeStatus handshakeStatus;

    /**
     * Set to true if TLS is established and OK. False until engine
     * handshaking has not reached status FINISHED.
     */
    private boolean handshakeDone;

    /**
     * Set to true when closure of outbound data stream is scheduled. Used
     * also to check that no data are passed to <code>write()</code> when
     * channel has been closed.
     */
    private volatile boolean outboundClosed = false;

    /** Calling stack of the closure, recorded only when debug logging is enabled. */
    private volatile Exception closeReason = null;

    /**
     * Packed table of 21 strings filled by the static initializer; entries are only read through
     * decryptString().
     */
    private static final String[] encodedStrings;
    /**
     * Per-index cache of results from decryptString(); each slot is computed at most once and then
     * reused.
     */
    private static final String[] decodedStrings;

    static {
        // Unpacks the encoded string table: two blobs of length-prefixed segments
        int[] mask = { 4, 45, 86, 126, 34, 59, 10 };
        // One slot per packed string; count is the next free slot.
        String[] strings = new String[21];
        int count = 0;
        String blob = "";
        int blobLength = blob.length();
        // Length of the first segment; each later segment length is read from the character that
        // follows the previous segment.
        int segmentLength = 18;
        int key = 24;
        boolean lastBlob = false;
        // Starts at -1 because the loop increments pos before reading, which also steps over each
        // length character on later turns.
        int pos = -1;
        while (blobLength > 0) {
            pos++;
            // Takes exactly segmentLength characters; a length character that points past the blob
            // end would throw StringIndexOutOfBoundsException.
            char[] chars = blob.substring(pos, pos + segmentLength).toCharArray();
            int j = 0;
            do {
                // Each character is XORed with the blob key combined with a mask entry that cycles
                // every seven positions.
                chars[j] = (char) (chars[j] ^ (key ^ mask[j % 7]));
                j++;
            } while (j < chars.length);
            // Interning lets equal decoded strings share one instance.
            strings[count++] = new String(chars).intern();
            pos += segmentLength;
            // A character left after the segment gives the next segment length, so the loop
            // continues in the same blob.
            if (pos < blobLength) {
                segmentLength = blob.charAt(pos);
                continue;
            }
            // After the second blob is exhausted the table is complete.
            if (lastBlob) {
                break;
            }
            // Switches to the second blob, which has its own first segment length and key, and
            // restarts its position at -1.
            lastBlob = true;
            blob = "";
            blobLength = blob.length();
            segmentLength = 19;
            key = 91;
            pos = -1;
        }
        encodedStrings = strings;
        decodedStrings = new String[21];
        // Runs last because decryptString() reads both tables assigned just above.
        log = Logger.getLogger(decryptString(6791, -10384),
                decryptString(6800, -27933), decryptString(6808, 5308));
    }

    /**
     * Maps n to a table index by XOR with a fixed value and a 16-bit mask, e.g. 6791 ^ 6804 gives
     * 19 and 6804 gives 0; every call in this class lands in 0..20. A cached result is returned
     * directly; an empty table slot yields the empty string. Otherwise t supplies two per-string
     * seeds that unpack the stored characters.
     */
    private static String decryptString(int n, int t) {
        n = n ^ 6804;
        n = n & 0xffff;
        if (decodedStrings[n] == null) {
            if (encodedStrings[n] == null) return "";
            char[] ch = encodedStrings[n].toCharArray();
            int k = 0;
            // The low byte of the first stored character selects k from a fixed table; the default
            // branch covers the one value not listed.
            switch (ch[0] & 0xff) {
            case 0:
                k = 74;
                break;
            case 1:
                k = 195;
                break;
            case 2:
                k = 166;
                break;
            case 3:
                k = 16;
                break;
            case 4:
                k = 186;
                break;
            case 5:
                k = 86;
                break;
            case 6:
                k = 82;
                break;
            case 7:
                k = 144;
                break;
            case 8:
                k = 244;
                break;
            case 9:
                k = 81;
                break;
            case 10:
                k = 4;
                break;
            case 11:
                k = 135;
                break;
            case 12:
                k = 155;
                break;
            case 13:
                k = 35;
                break;
            case 14:
                k = 147;
                break;
            case 15:
                k = 237;
                break;
            case 16:
                k = 5;
                break;
            case 17:
                k = 184;
                break;
            case 18:
                k = 137;
                break;
            case 19:
                k = 126;
                break;
            case 20:
                k = 104;
                break;
            case 21:
                k = 183;
                break;
            case 22:
                k = 65;
                break;
            case 23:
                k = 255;
                break;
            case 24:
                k = 67;
                break;
            case 25:
                k = 163;
                break;
            case 26:
                k = 164;
                break;
            case 27:
                k = 94;
                break;
            case 28:
                k = 103;
                break;
            case 29:
                k = 68;
                break;
            case 30:
                k = 9;
                break;
            case 31:
                k = 48;
                break;
            case 32:
                k = 250;
                break;
            case 33:
                k = 6;
                break;
            case 34:
                k = 232;
                break;
            case 35:
                k = 45;
                break;
            case 36:
                k = 109;
                break;
            case 37:
                k = 220;
                break;
            case 38:
                k = 161;
                break;
            case 39:
                k = 59;
                break;
            case 40:
                k = 71;
                break;
            case 41:
                k = 39;
                break;
            case 42:
                k = 11;
                break;
            case 43:
                k = 36;
                break;
            case 44:
                k = 187;
                break;
            case 45:
                k = 102;
                break;
            case 46:
                k = 226;
                break;
            case 47:
                k = 12;
                break;
            case 48:
                k = 224;
                break;
            case 49:
                k = 60;
                break;
            case 50:
                k = 142;
                break;
            case 51:
                k = 37;
                break;
            case 52:
                k = 120;
                break;
            case 53:
                k = 211;
                break;
            case 54:
                k = 223;
                break;
            case 55:
                k = 214;
                break;
            case 56:
                k = 238;
                break;
            case 57:
                k = 32;
                break;
            case 58:
                k = 229;
                break;
            case 59:
                k = 172;
                break;
            case 60:
                k = 210;
                break;
            case 61:
                k = 236;
                break;
            case 62:
                k = 201;
                break;
            case 63:
                k = 215;
                break;
            case 64:
                k = 175;
                break;
            case 65:
                k = 92;
                break;
            case 66:
                k = 174;
                break;
            case 67:
                k = 188;
                break;
            case 68:
                k = 234;
                break;
            case 69:
                k = 89;
                break;
            case 70:
                k = 124;
                break;
            case 71:
                k = 153;
                break;
            case 72:
                k = 252;
                break;
            case 73:
                k = 185;
                break;
            case 74:
                k = 106;
                break;
            case 75:
                k = 112;
                break;
            case 76:
                k = 131;
                break;
            case 77:
                k = 176;
                break;
            case 78:
                k = 239;
                break;
            case 79:
                k = 121;
                break;
            case 80:
                k = 55;
                break;
            case 81:
                k = 125;
                break;
            case 82:
                k = 213;
                break;
            case 83:
                k = 177;
                break;
            case 84:
                k = 146;
                break;
            case 85:
                k = 136;
                break;
            case 86:
                k = 160;
                break;
            case 87:
                k = 182;
                break;
            case 88:
                k = 84;
                break;
            case 89:
                k = 56;
                break;
            case 90:
                k = 64;
                break;
            case 91:
                k = 0;
                break;
            case 92:
                k = 101;
                break;
            case 93:
                k = 251;
                break;
            case 94:
                k = 132;
                break;
            case 95:
                k = 105;
                break;
            case 96:
                k = 228;
                break;
            case 97:
                k = 58;
                break;
            case 98:
                k = 114;
                break;
            case 99:
                k = 139;
                break;
            case 100:
                k = 87;
                break;
            case 101:
                k = 200;
                break;
            case 102:
                k = 52;
                break;
            case 103:
                k = 107;
                break;
            case 104:
                k = 148;
                break;
            case 105:
                k = 43;
                break;
            case 106:
                k = 230;
                break;
            case 107:
                k = 207;
                break;
            case 108:
                k = 203;
                break;
            case 109:
                k = 29;
                break;
            case 110:
                k = 197;
                break;
            case 111:
                k = 83;
                break;
            case 112:
                k = 205;
                break;
            case 113:
                k = 69;
                break;
            case 114:
                k = 62;
                break;
            case 115:
                k = 44;
                break;
            case 116:
                k = 169;
                break;
            case 117:
                k = 191;
                break;
            case 118:
                k = 198;
                break;
            case 119:
                k = 111;
                break;
            case 120:
                k = 133;
                break;
            case 121:
                k = 79;
                break;
            case 122:
                k = 54;
                break;
            case 123:
                k = 63;
                break;
            case 124:
                k = 154;
                break;
            case 125:
                k = 240;
                break;
            case 126:
                k = 73;
                break;
            case 127:
                k = 28;
                break;
            case 128:
                k = 129;
                break;
            case 129:
                k = 150;
                break;
            case 130:
                k = 219;
                break;
            case 131:
                k = 171;
                break;
            case 132:
                k = 218;
                break;
            case 133:
                k = 118;
                break;
            case 134:
                k = 225;
                break;
            case 135:
                k = 119;
                break;
            case 136:
                k = 72;
                break;
            case 137:
                k = 222;
                break;
            case 138:
                k = 116;
                break;
            case 139:
                k = 227;
                break;
            case 140:
                k = 33;
                break;
            case 141:
                k = 235;
                break;
            case 142:
                k = 245;
                break;
            case 143:
                k = 127;
                break;
            case 144:
                k = 7;
                break;
            case 145:
                k = 108;
                break;
            case 146:
                k = 99;
                break;
            case 147:
                k = 196;
                break;
            case 148:
                k = 243;
                break;
            case 149:
                k = 100;
                break;
            case 150:
                k = 2;
                break;
            case 151:
                k = 93;
                break;
            case 152:
                k = 156;
                break;
            case 153:
                k = 122;
                break;
            case 154:
                k = 53;
                break;
            case 155:
                k = 66;
                break;
            case 156:
                k = 157;
                break;
            case 157:
                k = 38;
                break;
            case 158:
                k = 61;
                break;
            case 159:
                k = 212;
                break;
            case 160:
                k = 217;
                break;
            case 161:
                k = 50;
                break;
            case 162:
                k = 75;
                break;
            case 163:
                k = 242;
                break;
            case 164:
                k = 149;
                break;
            case 165:
                k = 128;
                break;
            case 166:
                k = 47;
                break;
            case 167:
                k = 1;
                break;
            case 168:
                k = 173;
                break;
            case 169:
                k = 20;
                break;
            case 170:
                k = 14;
                break;
            case 171:
                k = 19;
                break;
            case 172:
                k = 24;
                break;
            case 173:
                k = 206;
                break;
            case 174:
                k = 193;
                break;
            case 175:
                k = 85;
                break;
            case 176:
                k = 209;
                break;
            case 177:
                k = 91;
                break;
            case 178:
                k = 40;
                break;
            case 179:
                k = 151;
                break;
            case 180:
                k = 178;
                break;
            case 181:
                k = 95;
                break;
            case 182:
                k = 130;
                break;
            case 183:
                k = 96;
                break;
            case 184:
                k = 22;
                break;
            case 185:
                k = 194;
                break;
            case 186:
                k = 17;
                break;
            case 187:
                k = 98;
                break;
            case 188:
                k = 199;
                break;
            case 189:
                k = 88;
                break;
            case 190:
                k = 51;
                break;
            case 191:
                k = 27;
                break;
            case 192:
                k = 179;
                break;
            case 193:
                k = 162;
                break;
            case 194:
                k = 247;
                break;
            case 195:
                k = 216;
                break;
            case 196:
                k = 233;
                break;
            case 197:
                k = 49;
                break;
            case 198:
                k = 141;
                break;
            case 199:
                k = 18;
                break;
            case 200:
                k = 113;
                break;
            case 201:
                k = 249;
                break;
            case 202:
                k = 90;
                break;
            case 203:
                k = 168;
                break;
            case 204:
                k = 97;
                break;
            case 205:
                k = 192;
                break;
            case 206:
                k = 204;
                break;
            case 207:
                k = 23;
                break;
            case 208:
                k = 145;
                break;
            case 209:
                k = 117;
                break;
            case 210:
                k = 231;
                break;
            case 211:
                k = 189;
                break;
            case 212:
                k = 21;
                break;
            case 213:
                k = 76;
                break;
            case 214:
                k = 138;
                break;
            case 215:
                k = 10;
                break;
            case 216:
                k = 13;
                break;
            case 217:
                k = 158;
                break;
            case 218:
                k = 241;
                break;
            case 219:
                k = 41;
                break;
            case 220:
                k = 57;
                break;
            case 221:
                k = 221;
                break;
            case 222:
                k = 78;
                break;
            case 223:
                k = 34;
                break;
            case 224:
                k = 159;
                break;
            case 225:
                k = 115;
                break;
            case 226:
                k = 15;
                break;
            case 227:
                k = 202;
                break;
            case 228:
                k = 77;
                break;
            case 229:
                k = 165;
                break;
            case 230:
                k = 170;
                break;
            case 231:
                k = 110;
                break;
            case 232:
                k = 143;
                break;
            case 233:
                k = 80;
                break;
            case 234:
                k = 254;
                break;
            case 235:
                k = 25;
                break;
            case 236:
                k = 152;
                break;
            case 237:
                k = 31;
                break;
            case 238:
                k = 3;
                break;
            case 239:
                k = 180;
                break;
            case 240:
                k = 190;
                break;
            case 241:
                k = 134;
                break;
            case 242:
                k = 26;
                break;
            case 243:
                k = 46;
                break;
            case 244:
                k = 123;
                break;
            case 245:
                k = 70;
                break;
            case 246:
                k = 140;
                break;
            case 247:
                k = 248;
                break;
            case 248:
                k = 181;
                break;
            case 249:
                k = 8;
                break;
            case 250:
                k = 42;
                break;
            case 251:
                k = 246;
                break;
            case 252:
                k = 208;
                break;
            case 253:
                k = 167;
                break;
            case 254:
                k = 253;
                break;
            default:
                k = 30;
                break;
            }
            // Each seed is one byte of t minus k, wrapped into 0..255; for example t = 0x1234 and
            // k = 0x20 give c1 = 0x14 and c2 = 0xF2. Masking with 0xffff means a negative t only
            // contributes its low 16 bits.
            int c1 = t & 0xff;
            c1 -= k;
            if (c1 < 0) {
                c1 += 0x100;
            }
            int c2 = (t & 0xffff) >>> 8;
            c2 -= k;
            if (c2 < 0) {
                c2 += 256;
            }
            // Even positions use c1 and odd positions use c2; after each character its seed is
            // rotated within eight bits and mixed with the character just produced, so characters
            // must be processed in order from index 0.
            for (int j = 0; j < ch.length; j++) {
                if (j % 2 == 0) {
                    ch[j] = (char) (ch[j] ^ c1);
                    c1 = (((c1 << 5 | c1 >>> 3) ^ ch[j]) & 0xff);
                } else {
                    ch[j] = (char) (ch[j] ^ c2);
                    c2 = (((c2 << 5 | c2 >>> 3) ^ ch[j]) & 0xff);
                }
            }
            // Cached so later calls with the same index skip unpacking.
            decodedStrings[n] = new String(ch).intern();
        }
        return decodedStrings[n];
    }



    /**
     * Replaces the buffer without copying; later unwraps append to it, so it is expected in fill
     * mode like the one it replaces.
     */
    public void setAppInBuffer(ByteBuffer appInBuffer) {
        this.appInBuffer = appInBuffer;
    }

    /**
     * Replaces the buffer without copying; it is expected in fill mode, with position equal to the
     * number of buffered TLS bytes, as read() and doHandshake() assume.
     */
    public void setNetInBuffer(ByteBuffer netInBuffer) {
        this.netInBuffer = netInBuffer;
    }

    /**
     * Replaces the buffer without copying; it is expected flipped, since hasRemaining() is taken
     * as pending outbound traffic.
     */
    public void setNetOutBuffer(ByteBuffer netOutBuffer) {
        this.netOutBuffer = netOutBuffer;
    }

    /**
     * Private so that instances are only built through create(), which also sizes appInBuffer and
     * sets client authentication.
     */
    private SslChannel(SocketChannel channel, InetAddress remoteAddress,
            int remotePort, SSLContext sslContext, BufferAllocator allocator)
            throws IOException {
        this.channel = channel;
        // Must be non-blocking because the selector-driven methods return early on partial writes
        // and reads.
        this.channel.configureBlocking(false);
        // Passing the peer host and port lets the engine use them as hints for session reuse;
        // without an address the engine gets no peer information.
        if (remoteAddress != null) {
            this.engine = sslContext.createSSLEngine(
                    remoteAddress.getHostAddress(), remotePort);
        } else
            this.engine = sslContext.createSSLEngine();
        // Server mode: the peer starts the handshake, which is why handshakeStatus starts as
        // NEED_UNWRAP.
        engine.setUseClientMode(false);

        handshakeStatus = HandshakeStatus.NEED_UNWRAP;
        handshakeDone = false;
        this.allocator = allocator;
        // Packet size is read before any handshake, from the engine's initial session.
        packetBufferSize = engine.getSession().getPacketBufferSize();

        /*
         * netInBuffer holds data read from the network, so its size is
         * determined by network packet size.
         */
        netInBuffer = this.allocator.allocateNetInBuffer(packetBufferSize);
        // Outbound records are at most one packet, so the same size is used as for inbound
        // traffic.
        netOutBuffer = this.allocator.allocateNetOutBuffer(packetBufferSize);
    }

    /**
     * Creates a TLS channel and initializes it.
     */
    public static SslChannel create(SocketChannel channel,
            InetAddress remoteAddress, int remotePort,
            boolean needClientAuth, boolean wantClientAuth,
            SSLContext context, BufferAllocator allocator)
            throws IOException {
        // The constructor creates the engine and network buffers; this method adds the application
        // buffer and authentication settings.
        SslChannel sslChannel = new SslChannel(channel, remoteAddress,
                remotePort, context, allocator);

        /*
         * appInBuffer contains data received from the network, so its size is
         * given by the application packet size; it is automatically enlarged
         * if there is no enough room when reading on the channel to pass
         * data to the application.
         */
        sslChannel.appBufferSize = sslChannel.engine.getSession()
                .getApplicationBufferSize();
        // Sized to one application buffer at first; ensureAppInCapacity() doubles it when free
        // space falls below appBufferSize.
        sslChannel.appInBuffer = sslChannel.allocator
                .allocateAppInBuffer(sslChannel.appBufferSize);
        
        // Only one of the two is set, because in SSLEngine each of these calls replaces the
        // other's setting; needClientAuth takes priority.
        if (needClientAuth)
            sslChannel.engine.setNeedClientAuth(true);
        else if (wantClientAuth)
            sslChannel.engine.setWantClientAuth(true);

        return sslChannel;
    }

    /**
     * Read from the current session, so it is only meaningful once the handshake has finished.
     */
    public String getCipherSuite() {
        return engine.getSession().getCipherSuite();
    }

    public String getProtocol() {
        return engine.getSession().getProtocol();
    }

    public SocketChannel getChannel() {
        return channel;
    }

    /**
     * Grows up application packet buffer up to double size if remaining
     * space in it is not enough to handle next application packet to come.
     * 
     * @throws IOException
     */
    private void ensureAppInCapacity() throws IOException {
        // Compares free space, not capacity: with capacity 20000, 5000 bytes free and
        // appBufferSize 16384, the buffer is enlarged to 40000.
        if (appInBuffer.remaining() < appBufferSize) {
            appInBuffer = allocator.enlargeAppInBuffer(appInBuffer,
                    appInBuffer.capacity() * 2);
        }
    }

    /** Grows up network input packet buffer to the current packet size. */
    private void growNetInBuffer() throws IOException {
        // Grows to packetBufferSize, the size the session last reported, rather than doubling.
        netInBuffer = allocator.enlargeNetInBuffer(netInBuffer,
                packetBufferSize);
    }

    /**
     * Writes as much of this buffer as the channel accepts and adds the
     * written bytes to the counter, if any. Returns true if the buffer has
     * been fully written.
     * 
     * @throws IOException
     */
    private boolean writeBuffer(ByteBuffer buffer, int[] counter)
            throws IOException {
        // A non-blocking write can accept only part of the buffer or nothing; the difference in
        // remaining bytes is what was actually sent.
        int initialSize = buffer.remaining();
        channel.write(buffer);
        int remainingSize = buffer.remaining();
        // The counter is a one-element array used as an output parameter; null skips counting.
        if (counter != null)
            counter[0] += initialSize - remainingSize;
        return !buffer.hasRemaining();
    }

    /**
     * Drives one step of the handshake for each selector event and returns true once it has
     * finished; key may be null, in which case interest ops are never changed. With blockingWrite
     * set, delegated tasks are not run here: interest ops are cleared to 0 and NEED_TASK is kept,
     * so a later call with blockingWrite false must run them.
     */
    public boolean doHandshake(SelectionKey key, boolean blockingWrite)
            throws IOException {
        // Invariant: interest ops are 0 exactly while a delegated task is pending.
        assert key == null
                || (handshakeStatus == HandshakeStatus.NEED_TASK) == (key.interestOps() == 0);
        if (handshakeDone)
            return handshakeDone;

        // Runs the deferred tasks, then continues with whatever status the engine reports next.
        if (handshakeStatus == HandshakeStatus.NEED_TASK) {
            assert !blockingWrite;
            handshakeStatus = runDelegatedTasks();
        } else if (netOutBuffer.hasRemaining()) {
            // Pending handshake traffic is written first
            if (writeBuffer(netOutBuffer, null) == false) {
                // Pending handshake records could not all be sent; the caller must retry on the
                // next write readiness.
                return false;
            }
            // FINISHED is only acted on after its last record has been sent, which is why a wrap
            // that yields FINISHED leaves handshakeDone false until this flush.
            switch (handshakeStatus) {
                case FINISHED:
                    handshakeDone = true;
                    // falls through
                case NEED_UNWRAP:
                    // Once the outbound traffic is flushed, the server waits for the peer's next
                    // records.
                    if (key != null)
                        key.interestOps(SelectionKey.OP_READ);
                    break;
                // Other statuses, such as NEED_WRAP, keep the OP_WRITE interest set after the
                // wrap, so the next call produces another record.
                default:
                    break;
            }
            return handshakeDone;
        }

        switch (handshakeStatus) {
            case NEED_UNWRAP:
                // End of stream during the handshake closes the engine's inbound side and reports
                // the handshake as unfinished.
                if (channel.read(netInBuffer) == -1) {
                    engine.closeInbound();
                    return handshakeDone;
                }

                unwrapLoop:
                while (handshakeStatus == HandshakeStatus.NEED_UNWRAP) {

                    // Guarantees room for one application record before each unwrap.
                    ensureAppInCapacity();

                    // Flip exposes the buffered bytes to unwrap; compact moves any unconsumed
                    // bytes to the front and returns the buffer to fill mode.
                    netInBuffer.flip();
                    SSLEngineResult result = engine.unwrap(netInBuffer,
                            appInBuffer);
                    netInBuffer.compact();
                    handshakeStatus = result.getHandshakeStatus();

                    switch (result.getStatus()) {
                        // The status stays NEED_UNWRAP, so the loop retries, and
                        // ensureAppInCapacity() then doubles the buffer if the new size requires
                        // it.
                        case BUFFER_OVERFLOW :
                            // Get a new application buffer size, enlarged on next turn
                            appBufferSize = engine.getSession()
                                    .getApplicationBufferSize();
                            break;

                        // An incomplete record is buffered: grow the buffer if the session now
                        // needs larger packets, then wait for more bytes from the socket.
                        case BUFFER_UNDERFLOW :
                            packetBufferSize = engine.getSession()
                                    .getPacketBufferSize();
                            if (packetBufferSize > netInBuffer.capacity()) {
                                // enlarge the peer appl data buffer
                                growNetInBuffer();
                            }
                            // obtain more inbound network data
                            if (key != null)
                                key.interestOps(SelectionKey.OP_READ);
                            break unwrapLoop;

                        case OK :
                            // The handshake ended on an unwrap, with nothing left to send.
                            if (handshakeStatus == HandshakeStatus.FINISHED) {
                                handshakeDone = true;
                                break unwrapLoop;
                            } else if (handshakeStatus == HandshakeStatus.NOT_HANDSHAKING) {
                                // The engine reported no handshake in progress before FINISHED was
                                // seen, which this method treats as an error.
                                throw new SSLException(
                                        decryptString(6815, 30942));
                            } else if (handshakeStatus == HandshakeStatus.NEED_TASK) {
                                // Defers the task by clearing interest ops, which keeps the
                                // invariant asserted at method entry.
                                if (blockingWrite) {
                                    assert key != null;
                                    key.interestOps(0);
                                    return handshakeDone;
                                }
                                // Tasks are run inline; the loop continues only if the engine then
                                // asks for another unwrap.
                                handshakeStatus = runDelegatedTasks();
                            }
                            break;
                        // Covers CLOSED and any other status.
                        default :
                            throw new SSLException(decryptString(6788,
                                    9397) + result.getStatus() + decryptString(6806, -3891));
                    }
                }
                // The loop ends on FINISHED, on underflow while still NEED_UNWRAP, or on any
                // status other than NEED_UNWRAP; only NEED_WRAP goes on to produce a record now.
                if (handshakeStatus != HandshakeStatus.NEED_WRAP) {
                    return handshakeDone;
                }
                // falls through to wrap
            case NEED_WRAP:
                // The buffer is reused for a new record; the record is not written here but on the
                // next call, through the flush branch.
                netOutBuffer.clear();

                // Wrap consumes nothing
                SSLEngineResult result = engine.wrap(emptyBuffer,
                        netOutBuffer);
                // Flipped so that hasRemaining() reports this record as pending.
                netOutBuffer.flip();
                handshakeStatus = result.getHandshakeStatus();

                switch (result.getStatus()) {
                    case OK:
                        // Same deferral rule as in the unwrap loop.
                        if (handshakeStatus == HandshakeStatus.NEED_TASK) {
                            if (blockingWrite) {
                                assert key != null;
                                key.interestOps(0);
                                return handshakeDone;
                            }
                            handshakeStatus = runDelegatedTasks();
                        }
                        // Asks for write readiness so that the next call sends the record.
                        if (key != null)
                            key.interestOps(SelectionKey.OP_WRITE);
                        break;
                    // Any status other than OK aborts the handshake.
                    default:
                        throw new SSLException(
                                decryptString(6812, 25448)
                                        + result.getStatus()
                                        + decryptString(6813, 20745));
                }

                // Return always only one wrap.
                return handshakeDone;

            // Any other status reached while handshakeDone is false is treated as an error.
            default:
                throw new RuntimeException(decryptString(6801, -28067)
                        + handshakeStatus);
        }
    }

    /**
     * getPeerPrincipal() throws SSLPeerUnverifiedException when the peer has not been
     * authenticated, for example without client authentication.
     */
    public String getPeerName() throws SSLPeerUnverifiedException {
        return engine.getSession().getPeerPrincipal().getName();
    }

    /**
     * Runs every pending delegated task on the calling thread until the engine has none left, so
     * the returned status is never one that still needs a task to run.
     */
    public HandshakeStatus runDelegatedTasks() {
        Runnable runnable;
        while ((runnable = engine.getDelegatedTask()) != null) {
            runnable.run();
        }
        return engine.getHandshakeStatus();
    }

    /**
     * Reads available data from the socket channel, unless
     * <code>handshakeOnly</code> is set, and unwraps what is buffered.
     * Returns -1 if the TLS connection has been closed, 1 if a
     * (re)handshake has finished, otherwise 0.
     * 
     * @throws IOException
     */
    public int read(boolean handshakeOnly, boolean retryUnderflow,
            int[] counter, boolean runTaskOnce) throws IOException {

        // Only valid after doHandshake() has returned true.
        if (!handshakeDone) {
            throw new IllegalStateException();
        }

        int readBytes = 0;
        // With handshakeOnly set, nothing is read from the socket and only bytes already in
        // netInBuffer are unwrapped.
        if (handshakeOnly) {
            assert retryUnderflow;
        } else {
            int read = channel.read(netInBuffer);
            // A plain end of stream without a TLS close_notify is treated as an error.
            if (read == -1) {
                // Closure without TLS shutdown received
                engine.closeInbound();
                throw new IOException(decryptString(6789, -12034));
            }

            // Counts raw TLS bytes read from the socket, not decrypted bytes.
            if (counter != null)
                counter[0] += read;
        }

        while (true) {

            ensureAppInCapacity();

            netInBuffer.flip();
            SSLEngineResult result = engine.unwrap(netInBuffer, appInBuffer);
            netInBuffer.compact();

            // The peer sent a TLS closure.
            if (result.getStatus() == SSLEngineResult.Status.CLOSED) {
                // Secure connection closed.
                return -1;
            }

            // A new handshake started by the peer is only accepted when retryUnderflow is set;
            // otherwise it is an error.
            if (result.getHandshakeStatus() != HandshakeStatus.NOT_HANDSHAKING
                && result.getHandshakeStatus() != HandshakeStatus.FINISHED && !retryUnderflow)
                throw new SSLException(decryptString(6805, -20724));

            switch (result.getStatus()) {
                // If the buffer had to grow, the loop ends below because the status is
                // BUFFER_UNDERFLOW; otherwise control falls into the OK case for its task and
                // FINISHED checks.
                case BUFFER_UNDERFLOW:
                    packetBufferSize = engine.getSession().getPacketBufferSize();
                    if (packetBufferSize > netInBuffer.capacity()) {
                        // enlarge the peer appl data buffer
                        growNetInBuffer();
                        break;
                    }
                    // buffer large enough: handled like OK
                case OK:
                    // With runTaskOnce, the method returns and leaves the task to the caller, who
                    // can check needsTask().
                    if (result.getHandshakeStatus() == HandshakeStatus.NEED_TASK) {
                        assert retryUnderflow;
                        if (runTaskOnce) {
                            return readBytes;
                        }
                        runDelegatedTasks();
                    } else if (result.getHandshakeStatus() == HandshakeStatus.FINISHED) {
                        // (Re)handshake complete!
                        assert retryUnderflow;
                        // The return value flags a completed handshake; it is not a byte count,
                        // and decrypted data is left in appInBuffer.
                        readBytes = 1;
                    }
                    break;

                // Unconsumed bytes keep netInBuffer's position above 0, so the loop retries and
                // ensureAppInCapacity() enlarges appInBuffer first.
                case BUFFER_OVERFLOW:
                    // Get a new application buffer size, enlarged on next turn
                    appBufferSize = engine.getSession().getApplicationBufferSize();
                    break;

                default:
                    throw new SSLException(decryptString(6790, -7122) + result.getStatus());
            }

            // Keep unwrapping while buffered TLS traffic is left
            if (netInBuffer.position() != 0
                    && result.getStatus() != SSLEngineResult.Status.BUFFER_UNDERFLOW) {
                continue;
            }
            assert netInBuffer.position() == 0
                    || result.getStatus() == SSLEngineResult.Status.BUFFER_UNDERFLOW;
            return readBytes;
        }
    }

    /**
     * Returns the number of bytes consumed from the buffer, or 0 if
     * previously wrapped traffic could not be fully written.
     * 
     * @throws IOException
     */
    private int wrap(ByteBuffer buffer, int[] counter, boolean blockingWrite)
            throws IOException {

        // Previous wrap must have been fully written on channel to proceed
        if (netOutBuffer.hasRemaining()) {
            if (writeBuffer(netOutBuffer, counter) == false)
                return 0;
        }

        // Safe to clear, since the previous record has been fully sent at this point.
        netOutBuffer.clear();
        SSLEngineResult result = engine.wrap(buffer, netOutBuffer);
        // bytesConsumed counts application bytes taken from the buffer, not the encrypted bytes
        // produced.
        int written = result.bytesConsumed();
        netOutBuffer.flip();

        switch (result.getStatus()) {
            case OK:
                // With blockingWrite set the task is left pending for the caller, who can detect
                // it through needsTask().
                if (result.getHandshakeStatus() == HandshakeStatus.NEED_TASK
                        && !blockingWrite) {
                    runDelegatedTasks();
                }
                break;

            default:
                // A failure after shutdown() is logged with the current stack and the stack
                // recorded at closure.
                if (outboundClosed && log.isDebugEnabled()) {
                    log.debug(decryptString(6810, -7577),
                            new Exception(decryptString(6784, 1675)));
                    log.debug(decryptString(6804, 6303), closeReason);
                }
                throw new SSLException(decryptString(6814, 12832) + result.getStatus());
        }

        // One write attempt; anything left stays pending for the next call to write() or wrap().
        if (netOutBuffer.hasRemaining()) {
            writeBuffer(netOutBuffer, counter);
        }

        // The consumed count is returned even if the record has only been partly sent.
        return written;
    }

    /**
     * Returns true only if feeds buffer has no remaining data and no
     * more data is ready to be written on channel.
     * 
     * @throws IOException
     */
    public boolean write(ByteBuffer buffer, int[] counter,
            boolean blockingWrite) throws IOException {

        // Checks that outbound has not already been closed
        if (outboundClosed) {

            // Reports both the current stack and where the closure happened, when debug logging
            // recorded it.
            if (log.isDebugEnabled()) {
                log.debug(decryptString(6809, -25603),
                        new Exception(decryptString(6784, 1675)));
                log.debug(decryptString(6811, 8191), closeReason);
            }
            throw new SSLException(decryptString(6807, 26932));
        }

        // Stays true when there is no application data to send.
        boolean written = true;
        // One call wraps at most one record, so a large buffer needs repeated calls; written is
        // false while the buffer still has data, including when wrap() returned 0 because earlier
        // traffic was still pending.
        if (buffer.hasRemaining()) {
            // Consume bytes...
            wrap(buffer, counter, blockingWrite);
            // ... and fill channel
            written = !buffer.hasRemaining();
        } else if (needsWrap()) {
            // Handshake traffic to produce, with no application data
            wrap(buffer, counter, blockingWrite);
        } else if (netOutBuffer.hasRemaining())
            writeBuffer(netOutBuffer, counter);

        // True only when the caller's data has been consumed and every wrapped byte has been sent.
        return written && !netOutBuffer.hasRemaining();
    }

    /**
     * Closes the outbound side and sends the TLS closure; returns false
     * until all pending traffic has been written.
     * 
     * @throws IOException
     */
    public boolean shutdown() throws IOException {

        // Closes the engine's outbound side only once, however often shutdown() is retried.
        if (!outboundClosed) {
            engine.closeOutbound();

            // The stack is only captured when debug logging is on, so closeReason stays null
            // otherwise.
            if (log.isDebugEnabled()) {
                closeReason = new Exception(
                        decryptString(6803, -29164));
            }
            outboundClosed = true;
        }

        // Earlier records must be sent before the closure record is produced.
        if (netOutBuffer.hasRemaining()) {
            if (!writeBuffer(netOutBuffer, null)) {
                return false;
            }
        }

        netOutBuffer.clear();
        // After closeOutbound() the wrap produces the close_notify record, and the engine must
        // report CLOSED.
        SSLEngineResult result = engine.wrap(emptyBuffer, netOutBuffer);

        if (result.getStatus() != SSLEngineResult.Status.CLOSED) {
            throw new SSLException(decryptString(6802, -28934));
        }

        // Flipped so that a partly sent closure record stays pending for the next call.
        netOutBuffer.flip();
        if (netOutBuffer.hasRemaining()) {
            writeBuffer(netOutBuffer, null);
        }

        // NEED_WRAP means the engine still has closure traffic to produce, so the caller must call
        // again.
        return !netOutBuffer.hasRemaining()
                && result.getHandshakeStatus() != HandshakeStatus.NEED_WRAP;
    }

    /**
     * Closes only the socket; the TLS closure is sent by shutdown().
     */
    public void closeChannel() throws IOException {
        channel.close();
    }

    /**
     * Reads the engine's live status, not the handshakeStatus field, which only doHandshake()
     * updates.
     */
    public boolean needsWrap() {
        return engine.getHandshakeStatus() == HandshakeStatus.NEED_WRAP;
    }

    /**
     * Reads the engine's live status, as needsWrap() does.
     */
    public boolean needsUnwrap() {
        return engine.getHandshakeStatus() == HandshakeStatus.NEED_UNWRAP;
    }

    /**
     * True while a delegated task is pending, for example after read() with runTaskOnce or a wrap
     * with blockingWrite set.
     */
    public boolean needsTask() {
        return engine.getHandshakeStatus() == HandshakeStatus.NEED_TASK;
    }

    /**
     * Static access to the engine of a given channel.
     */
    public static SSLEngine getEngine(SslChannel channel) {
        return channel.engine;
    }
}
