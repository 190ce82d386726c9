/*
 * Wraps one NIO SocketChannel with a lazily created read buffer and write buffer, each a
 * BufferHandle guarded by this object's monitor and tracked with in-use and finished flags.
 * Incoming bytes reach the read buffer through readMessage, writeFromBuffer or write. Callers hand
 * the buffers back through advanceRead and advanceWrite, and outgoing bytes leave through
 * writeDirect. A failure inside readInto, writeFromBuffer or writeDirect stores an ErrorInfo in
 * lastError and sets failed or writeFailed, after which the matching entry point throws
 * ChannelException. Log texts and configuration keys come from a static string table that decode
 * turns into text on first use and keeps.
 */
package com.soldanor.net.channel;

import com.soldanor.init.ConfigReader;
import com.soldanor.init.InitException;
import com.soldanor.init.Level;
import com.soldanor.init.Logger;
import com.soldanor.logging.SocketLogger;
import com.soldanor.net.channel.result.ReadResult;
import com.soldanor.net.channel.result.ReadStatus;
import com.soldanor.net.channel.result.Results;
import com.soldanor.net.channel.result.TransferResult;
import com.soldanor.net.channel.result.WriteResult;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;

public class ChannelConnection
{
    /**
     * Holds the 19 table slots filled by the static initializer; decode reads a slot and returns
     * an empty string for any slot left null.
     */
    private static final String[] encodedStrings;

    /**
     * Same size as encodedStrings; decode stores each slot's decoded text here on first request
     * and answers later requests from here without decoding again.
     */
    private static final String[] decodedStrings;

    // builds the table of encoded message strings
    static
    {
        // Walks the packed data in segments: the first segment is 15 chars long, and each later
        // segment's length is the char value stored right after the previous segment, which the
        // pre-increment of index then skips over.
        String[] strings = new String[19];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int segmentLength = 15;
        int index = -1;
        // Salt for the first pass; the second pass switches to another salt and takes '#' as its
        // first segment length.
        int salt = 121;
        boolean lastPart = false;
        while (dataLength > 0)
        {
            char[] chars = data.substring(++index, index + segmentLength).toCharArray();
            int pos = 0;
            do
            {
                int mask;
                // Each char is XORed with salt ^ mask, where mask cycles through seven values by
                // position, so position 9 uses the same mask as position 2 (9 % 7 = 2).
                switch (pos % 7)
                {
                    case 0: mask = 89; break;
                    case 1: mask = 14; break;
                    case 2: mask = 63; break;
                    case 3: mask = 67; break;
                    case 4: mask = 44; break;
                    case 5: mask = 98; break;
                    default: mask = 121; break;
                }
                chars[pos] = (char) (chars[pos] ^ (salt ^ mask));
                pos++;
            } while (pos < chars.length);
            // Each finished segment fills the next slot; count must stay below 19 or the array
            // store throws ArrayIndexOutOfBoundsException.
            strings[count++] = new String(chars).intern();
            if ((index += segmentLength) < dataLength)
            {
                segmentLength = data.charAt(index);
                continue;
            }
            // Once the first data string is used up, the loop runs one more pass over a second
            // data string, and lastPart then ends the loop.
            if (lastPart)
            {
                break;
            }
            data = "";
            dataLength = data.length();
            segmentLength = '#';
            index = -1;
            salt = 54;
            lastPart = true;
        }
        encodedStrings = strings;
        // Starts with every slot null so decode fills slots only on demand.
        decodedStrings = new String[19];
    }

    /**
     * Declared after the static block because decode needs both tables, and static initializers
     * run in textual order.
     */
    private static final boolean debugFlag = ConfigReader.getBoolean(decode(-16994, -1626), "", true);

    /**
     * When true, the released read or write buffer is kept for reuse. When false, doAdvanceRead
     * and doAdvanceWrite drop it so the next use allocates a new one. debugFlag is passed as the
     * default value.
     */
    public static final boolean relaxedFlag = ConfigReader.getBoolean(decode(-17001, -18668), "", debugFlag);

    protected static final Logger log = Logger.getLogger(decode(-17000, 25648));

    protected static final Logger traceLog = Logger.getLogger(decode(-17017, -2151));

    /**
     * Shared by the buffer-state debug messages, the overflow warning in writeFromBuffer and the
     * error in writeDirect.
     */
    private static final Logger ioLog = Logger.getMultiLogger(decode(-17003, -9267),
            decode(-16993, 17899),
            decode(-17005, -2670));

    private final SocketChannel channel;

    /**
     * Volatile so isFailed and the unlocked check in writeFromBuffer see it without taking the
     * lock; set by a read failure or by close2.
     */
    protected volatile boolean failed = false;

    /**
     * Checked only by writeDirect, so a failed write blocks further writes while reads may
     * continue.
     */
    protected volatile boolean writeFailed = false;

    /**
     * The ErrorInfo of the most recent failure, passed along with every ChannelException thrown
     * here.
     */
    protected volatile ErrorInfo lastError;

    /**
     * Null until ensureReadBuffer creates it; doAdvanceRead can set it back to null. Guarded by
     * this object's lock.
     */
    private BufferHandle readBuffer = null;

    /**
     * Null until acquireWriteBuffer creates it; doAdvanceWrite can set it back to null. Guarded by
     * this object's lock.
     */
    private BufferHandle writeBuffer = null;

    /**
     * Set when writeFromBuffer cannot place incoming data. Once set, isFailed is true, readMessage
     * throws and writeFromBuffer stops copying.
     */
    private volatile boolean overflowed = false;

    /**
     * readBuffer may be null, in which case the first read allocates one.
     */
    public ChannelConnection(SocketChannel channel, BufferHandle readBuffer)
    {
        this.channel = channel;
        this.readBuffer = readBuffer;
    }

    public SocketChannel getChannel()
    {
        return channel;
    }

    public Socket getSocket()
    {
        return channel.socket();
    }

    public boolean isEncrypted()
    {
        return false;
    }

    /**
     * Reads both volatile flags without the lock, so an overflow counts as a failure here even
     * though failed itself is not set.
     */
    public boolean isFailed()
    {
        return failed || overflowed;
    }

    public ErrorInfo getLastError()
    {
        return lastError;
    }

    /**
     * clear followed by flip leaves position and limit both at 0, so the buffer reports nothing
     * remaining. writeBuffer must be non-null here, or this throws NullPointerException.
     */
    public void resetWriteBuffer()
    {
        synchronized (this)
        {
            assert writeBuffer.isFinished();
            writeBuffer.buffer().clear();
            writeBuffer.buffer().flip();
        }
    }

    /**
     * Takes the lock and returns whether the read buffer was handed back or still holds unread
     * bytes. It returns false when there is no buffer, it is in use, or it is finished.
     */
    public boolean advanceRead(boolean keptInUse, boolean log)
    {
        synchronized (this)
        {
            return doAdvanceRead(keptInUse, log);
        }
    }

    /**
     * Caller must hold this object's lock.
     */
    private boolean doAdvanceRead(boolean keptInUse, boolean log)
    {
        if (readBuffer == null || readBuffer.isInUse())
        {
            return false; //busy
        }
        if (readBuffer.isFinished())
        {
            ioLog.debug(decode(-17006, -15274));
            return false;
        }
        // With keptInUse false, unread bytes leave the buffer in place and the method reports true
        // without releasing it; a fully read buffer is reset before release. With keptInUse true,
        // the buffer is released without a reset.
        if (!keptInUse) //normal release
        {
            if (readBuffer.buffer().hasRemaining())
            {
                return true; //not consumed
            }
            readBuffer.reset();
        }
        readBuffer.release();
        // A dropped buffer is recreated by the next ensureReadBuffer call with that call's
        // minSize.
        if (!relaxedFlag)
        {
            readBuffer = null; // discard buffer to force reinitialization
        }
        return true;
    }

    public boolean advanceWrite(boolean keptInUse)
    {
        synchronized (this)
        {
            return doAdvanceWrite(keptInUse);
        }
    }

    /**
     * Mirrors doAdvanceRead but does not check for remaining bytes; caller must hold the lock.
     */
    private boolean doAdvanceWrite(boolean keptInUse)
    {
        if (writeBuffer == null || writeBuffer.isInUse())
        {
            return false;
        }
        if (writeBuffer.isFinished())
        {
            ioLog.debug(decode(-16997, -27311));
            return false;
        }
        // Reset only happens on a normal release; keptInUse true releases the buffer as is.
        if (!keptInUse)
        {
            writeBuffer.reset();
        }
        writeBuffer.release();
        if (!relaxedFlag)
        {
            writeBuffer = null; // discard buffer to force reinitialization
        }
        return true;
    }

    /**
     * Acts only when keptInUse is true, and then releases the write buffer through doAdvanceWrite
     * with a reset.
     */
    public void setWriteReady(boolean keptInUse)
    {
        synchronized (this)
        {
            if (keptInUse)
            {
                doAdvanceWrite(false);
            }
        }
    }

    /**
     * Caller must hold this object's lock. Allocates with minSize and a second argument of 0 when
     * there is no read buffer, otherwise asks the existing handle to prepare for minSize; write
     * buffers pass 1 in the same place.
     */
    protected void ensureReadBuffer(int minSize) throws IOException
    {
        if (readBuffer == null)
        {
            readBuffer = BufferHandle.allocate(minSize, 0);
            assert !readBuffer.buffer().hasRemaining();
        } else
        {
            readBuffer.prepare(minSize, 0);
        }
    }

    /**
     * Returns the same handle on each call while it exists, flagged in use so doAdvanceWrite and
     * isWriteComplete treat it as busy until that flag is cleared.
     */
    public BufferHandle acquireWriteBuffer(int minSize) throws IOException
    {
        synchronized (this)
        {
            if (writeBuffer == null)
            {
                writeBuffer = BufferHandle.allocate(minSize, 1);
                assert !writeBuffer.buffer().hasRemaining();
            } else
            {
                writeBuffer.prepare(minSize, 1);
                assert !writeBuffer.buffer().hasRemaining();
            }
            writeBuffer.setInUse(true);
            return writeBuffer;
        }
    }

    /**
     * True only when a write buffer exists, is not in use and is finished; with no buffer it
     * reports false.
     */
    public boolean isWriteComplete()
    {
        synchronized (this)
        {
            if (writeBuffer != null)
            {
                return !writeBuffer.isInUse() && writeBuffer.isFinished();
            }
            return false;
        }
    }

    /**
     * Stores errorInfo and sets both failure flags before closing, so other threads see the
     * failure through the volatile fields. When lingering, the channel is first switched to
     * blocking mode. An IllegalStateException there closes only the socket and returns, while an
     * IOException is logged and the channel is still closed.
     */
    public void close2(boolean lingering, ErrorInfo errorInfo) throws IOException
    {
        lastError = errorInfo;
        failed = true;
        writeFailed = true;
        if (lingering)
        {
            try
            {
                channel.configureBlocking(true);
            } catch (IllegalStateException e)
            {
                log.debug(decode(-16999, -27262));
                channel.socket().close();
                return;
            } catch (IOException e)
            {
                log.error(decode(-17020, 2843), e);
            }
        }
        channel.close();
    }

    /**
     * Releases both buffers with keptInUse true, so unread bytes do not hold back the read buffer
     * and neither buffer is reset.
     */
    public void shutdown()
    {
        advanceRead(true, true);
        advanceWrite(true);
    }

    /**
     * Buffered bytes come first: if the read buffer already holds data, pollReadBuffer hands it
     * over with pending[0] = -2 and a null status. Otherwise the call throws on a failed or
     * overflowed connection, or marks the buffer in use and reads from the channel after leaving
     * the lock. The in-use flag keeps other callers off the buffer during that read.
     */
    public ReadResult readMessage(int[] pending, int minSize) throws IOException
    {
        BufferHandle buffer;
        synchronized (this)
        {
            ensureReadBuffer(minSize);
            readBuffer.refresh();
            buffer = pollReadBuffer(pending);
            if (buffer != null)
            {
                return Results.read(buffer, null);
            }

            if (failed || overflowed)
            {
                throw new ChannelException(decode(-16995, -20484), lastError);
            }
            buffer = readBuffer;
            readBuffer.setInUse(true);
        }
        // If readInto throws, the finally block empties the buffer and clears its in-use flag so
        // later calls can use it. On success the buffer stays in use with the new bytes readable.
        boolean completed = false;
        ReadStatus cc;
        try
        {
            // clear, read, then flip: reading 40 bytes into a 1024-byte buffer leaves position 0
            // and limit 40.
            buffer.buffer().clear();
            cc = readInto(buffer, pending);
            buffer.buffer().flip();
            completed = true;
        } finally
        {
            if (!completed)
            {
                buffer.buffer().clear();
                buffer.buffer().flip();
                buffer.setInUse(false);
            }
        }
        assert completed;
        return Results.read(buffer, cc);
    }

    /**
     * Makes one channel read that appends at the buffer's current position. End of stream (-1)
     * becomes an IOException. pending[0] receives the byte count, which can be 0 when nothing was
     * ready. Any exception sets failed and lastError before it propagates: IOExceptions go through
     * toErrorInfo, and anything else, such as a runtime exception, gets a generic ErrorInfo. The
     * returned status has all four flags false.
     */
    protected ReadStatus readInto(BufferHandle buffer, int[] pending) throws IOException
    {
        ErrorInfo errorInfo = null;
        boolean done = false;
        try
        {
            int n = channel.read(buffer.buffer());
            if (n == -1)
            {
                throw new IOException(decode(-17002, 11196));
            }
            if (pending != null)
            {
                pending[0] = n;
            }
            done = true;
        } catch (IOException ioe)
        {
            errorInfo = ChannelException.toErrorInfo(ioe);
            throw ioe;
        } finally
        {
            if (!done)
            {
                if (errorInfo == null)
                {
                    errorInfo = ErrorInfo.GENERIC.create();
                }
                lastError = errorInfo;
                failed = true;
            }
        }
        assert errorInfo == null;
        return Results.status(false, false, false, false);
    }

    /**
     * Returns the read buffer, marked in use, only when it is idle and has unread bytes.
     * pending[0] = -2 tells the caller those bytes came from the buffer rather than a fresh
     * channel read. Returns null in every other case.
     */
    public BufferHandle pollReadBuffer(int[] pending)
    {
        synchronized (this)
        {
            if (readBuffer != null)
            {
                if (readBuffer.isInUse())
                {
                    return null;
                }
                readBuffer.refresh();
                if (readBuffer.buffer().hasRemaining())
                {
                    if (pending != null)
                    {
                        pending[0] = -2;
                    }
                    readBuffer.setInUse(true);
                    return readBuffer;
                }
            }
            return null;
        }
    }

    /**
     * Counts unread bytes in the read buffer; returns 0 when there is no buffer, it is busy, or it
     * is empty.
     */
    public int available()
    {
        synchronized (this)
        {
            if (readBuffer != null)
            {
                if (readBuffer.isInUse())
                {
                    return 0;
                }
                readBuffer.refresh();
                if (readBuffer.buffer().hasRemaining())
                {
                    return readBuffer.buffer().remaining();
                }
            }
            return 0;
        }
    }

    // write bytes to the read buffer
    public void write(byte[] bytes) throws IOException
    {
        // Puts the given bytes in front of any unread data. The old buffer with unread bytes is
        // set aside, a buffer big enough for both is ensured, then the new bytes are put first and
        // the old ones after. Example: 5 unread bytes plus a 3-byte array gives n = 8, and the
        // result reads the 3 new bytes and then the 5 old ones.
        synchronized (this)
        {
            int n = bytes.length;
            BufferHandle oldReadBuffer = null;
            if (readBuffer != null)
            {
                if (!readBuffer.isInUse())
                {
                    readBuffer.refresh();
                    if (readBuffer.buffer().hasRemaining())
                    {
                        oldReadBuffer = readBuffer;
                        oldReadBuffer.setInUse(true);
                        readBuffer = null;
                        n += oldReadBuffer.buffer().remaining();
                    }
                }
            }
            ensureReadBuffer(n); //readBuffer != null
            readBuffer.refresh();
            // compact switches the read-mode buffer to write mode and keeps any remaining bytes at
            // its front; on a fresh empty buffer it simply opens the whole capacity for writing.
            readBuffer.buffer().compact();
            readBuffer.buffer().put(bytes);
            if (oldReadBuffer != null)
            {
                readBuffer.buffer().put(oldReadBuffer.buffer());
                oldReadBuffer.setInUse(false);
                assert !oldReadBuffer.buffer().hasRemaining();
                // The set-aside buffer is reset and released only after all its bytes have been
                // copied out.
                oldReadBuffer.reset();
                oldReadBuffer.release();
            }
            readBuffer.buffer().flip();
        }
    }

    /**
     * Reads from the channel into initialBuffer under the lock, then moves the bytes into the read
     * buffer. If initialBuffer is still at position 0, the method returns with nothing moved. On
     * an already overflowed connection the bytes stay in initialBuffer. If the data does not fit,
     * warn set grows the read buffer. Without warn, the connection is marked overflowed and up to
     * 50 bytes are logged.
     */
    public TransferResult writeFromBuffer(BufferHandle initialBuffer, boolean warn, int[] pending) throws IOException
    {
        boolean alwaysOverflow = ChannelSwitches.alwaysOverflow();
        // Checked before taking the lock, relying on the volatile field.
        if (failed)
        {
            throw new ChannelException(decode(-17004, 27943), lastError);
        }
        synchronized (this)
        {
            ReadStatus cc = readInto(initialBuffer, pending);
            ByteBuffer buf = initialBuffer.buffer();
            // Position counts bytes from this read plus any kept in initialBuffer by an earlier
            // call's compact.
            if (buf.position() == 0)
            {
                return Results.transfer(false, false, cc);
            }
            boolean overrun = false;
            int p = buf.position();
            if (!overflowed)
            {
                boolean done = false;
                ErrorInfo errorInfo = null;
                if (warn)
                {
                    overrun = true;
                }
                try
                {
                    // moves the received data into the read buffer, or marks the connection as overflowed
                    fill:
                    {
                        // flip exposes the p received bytes for reading.
                        buf.flip();
                        ensureReadBuffer(p);
                        readBuffer.refresh();
                        readBuffer.setInUse(true);
                        // Moves the read buffer's unread bytes to its front so the free space
                        // follows them.
                        readBuffer.buffer().compact();
                        // Example: 100 unread bytes in a 256-byte buffer leave 156 free after
                        // compact; 120 incoming bytes fit, 200 do not.
                        if (buf.remaining() <= readBuffer.buffer().remaining())
                        {
                            readBuffer.buffer().put(buf);
                            if (!alwaysOverflow)
                            {
                                break fill;
                            }
                        }
                        // Total size needed to hold the unread and incoming bytes, e.g. 100 + 200
                        // = 300.
                        int maxSize = readBuffer.buffer().position() + buf.remaining();
                        if (overrun)
                        {
                            readBuffer.grow(maxSize, 0);
                            readBuffer.buffer().put(buf);
                            if (!alwaysOverflow)
                            {
                                break fill;
                            }
                        }
                        if (ioLog.isWarnEnabled())
                        {
                            // The sample is at most 50 bytes and is consumed from buf. ISO-8859-1
                            // maps each byte to exactly one char.
                            byte[] bText = new byte[buf.remaining() <= 50 ? buf.remaining() : 50];
                            buf.get(bText);
                            String text = new String(bText, StandardCharsets.ISO_8859_1);
                            SocketLogger.log(ioLog, Level.WARN, decode(-17007, -2836) + text + decode(-16996, -10526) + maxSize + decode(-17008, 16749), channel.socket());
                        }
                        overflowed = true;
                    }
                    // Keeps any bytes not moved at initialBuffer's front for a later call, then
                    // returns the read buffer to read mode and frees it.
                    buf.compact();
                    readBuffer.buffer().flip();
                    readBuffer.setInUse(false);
                    done = true;
                } catch (IOException ioe)
                {
                    errorInfo = ChannelException.toErrorInfo(ioe);
                    throw ioe;
                } finally
                {
                    // Same failure recording as readInto: lastError is set and failed marks the
                    // read side.
                    if (!done)
                    {
                        if (errorInfo == null)
                        {
                            errorInfo = ErrorInfo.GENERIC.create();
                        }
                        lastError = errorInfo;
                        failed = true;
                    }
                }
                // Both returns report the same values. The second one is reached only with
                // alwaysOverflow on or when the connection was already overflowed on entry.
                if (!alwaysOverflow)
                {
                    return Results.transfer(false, overrun, cc);
                }
            }
            assert !warn;
            return Results.transfer(false, overrun, cc);
        }
    }

    /**
     * Makes one channel.write call, which may send only part of the buffer. pending[1] gets the
     * bytes offered when the array has two slots, and pending[0] gets the bytes sent. Example: 100
     * remaining before and 30 after gives pending[1] = 100 and pending[0] = 70. The result's first
     * flag is true only when nothing remains.
     */
    public WriteResult writeDirect(ByteBuffer buffer, int[] pending)
            throws IOException
    {
        boolean keepZero = ChannelSwitches.keepZeroOnOverrun();
        if (writeFailed)
        {
            throw new ChannelException(decode(-17018, -17063), lastError);
        }
        int pendingTot = 0;
        if (pending != null)
        {
            pendingTot = buffer.remaining();
            if (pending.length >= 2)
            {
                pending[1] = pendingTot; // number of bytes to write
            }
        }
        boolean done = false;
        ErrorInfo errorInfo = null;
        try
        {
            channel.write(buffer);
            done = true;
        } catch (IOException ioe)
        {
            errorInfo = ChannelException.toErrorInfo(ioe);
            throw ioe;
        } finally
        {
            // Sets writeFailed rather than failed, so only later writes are refused.
            if (!done)
            {
                if (errorInfo == null)
                {
                    errorInfo = ErrorInfo.GENERIC.create();
                }
                lastError = errorInfo;
                writeFailed = true;
            }
        }
        assert errorInfo == null;
        if (pending != null)
        {
            int remainingTot = buffer.remaining();
            // If more bytes remain than before, an error is logged. pending[0] becomes 0 when
            // keepZeroOnOverrun is on, and otherwise the negative difference.
            if (remainingTot > pendingTot)
            {
                SocketLogger.log(ioLog, Level.ERROR, decode(-16998, -30290), channel.socket());
                pending[0] = 0;
                if (!keepZero)
                {
                    pending[0] = pendingTot - remainingTot;
                }
            } else
            {
                pending[0] = pendingTot - remainingTot;
            }
        }
        return Results.write(!buffer.hasRemaining(),
                false,
                false,
                false);
    }

    // decodes and caches the string stored in the given table slot
    private static String decode(int id, int key)
    {
        // The slot comes from XORing id with a fixed constant and keeping the low 16 bits; every
        // id used in this class must land in 0..18 or the array access throws.
        int index = (id ^ 0xffffbd96) & 0xffff;
        if (decodedStrings[index] == null)
        {
            // A null slot yields an empty string, and that result is not stored.
            if (encodedStrings[index] == null) return "";
            char[] chars = encodedStrings[index].toCharArray();
            int seed;
            // The low byte of the first char selects a seed from a 256-case table; the default
            // branch covers 255.
            switch (chars[0] & 0xff)
            {
                case 0: seed = 72; break;
                case 1: seed = 234; break;
                case 2: seed = 75; break;
                case 3: seed = 74; break;
                case 4: seed = 59; break;
                case 5: seed = 131; break;
                case 6: seed = 42; break;
                case 7: seed = 51; break;
                case 8: seed = 173; break;
                case 9: seed = 248; break;
                case 10: seed = 196; break;
                case 11: seed = 245; break;
                case 12: seed = 157; break;
                case 13: seed = 230; break;
                case 14: seed = 120; break;
                case 15: seed = 49; break;
                case 16: seed = 113; break;
                case 17: seed = 65; break;
                case 18: seed = 66; break;
                case 19: seed = 182; break;
                case 20: seed = 9; break;
                case 21: seed = 156; break;
                case 22: seed = 239; break;
                case 23: seed = 101; break;
                case 24: seed = 203; break;
                case 25: seed = 44; break;
                case 26: seed = 149; break;
                case 27: seed = 216; break;
                case 28: seed = 162; break;
                case 29: seed = 84; break;
                case 30: seed = 229; break;
                case 31: seed = 133; break;
                case 32: seed = 141; break;
                case 33: seed = 47; break;
                case 34: seed = 220; break;
                case 35: seed = 186; break;
                case 36: seed = 177; break;
                case 37: seed = 135; break;
                case 38: seed = 143; break;
                case 39: seed = 98; break;
                case 40: seed = 83; break;
                case 41: seed = 92; break;
                case 42: seed = 5; break;
                case 43: seed = 88; break;
                case 44: seed = 152; break;
                case 45: seed = 1; break;
                case 46: seed = 206; break;
                case 47: seed = 151; break;
                case 48: seed = 100; break;
                case 49: seed = 60; break;
                case 50: seed = 80; break;
                case 51: seed = 114; break;
                case 52: seed = 224; break;
                case 53: seed = 28; break;
                case 54: seed = 0; break;
                case 55: seed = 16; break;
                case 56: seed = 181; break;
                case 57: seed = 127; break;
                case 58: seed = 210; break;
                case 59: seed = 189; break;
                case 60: seed = 244; break;
                case 61: seed = 199; break;
                case 62: seed = 247; break;
                case 63: seed = 241; break;
                case 64: seed = 217; break;
                case 65: seed = 33; break;
                case 66: seed = 45; break;
                case 67: seed = 23; break;
                case 68: seed = 184; break;
                case 69: seed = 62; break;
                case 70: seed = 159; break;
                case 71: seed = 118; break;
                case 72: seed = 190; break;
                case 73: seed = 56; break;
                case 74: seed = 124; break;
                case 75: seed = 78; break;
                case 76: seed = 227; break;
                case 77: seed = 243; break;
                case 78: seed = 58; break;
                case 79: seed = 22; break;
                case 80: seed = 165; break;
                case 81: seed = 145; break;
                case 82: seed = 238; break;
                case 83: seed = 29; break;
                case 84: seed = 24; break;
                case 85: seed = 14; break;
                case 86: seed = 27; break;
                case 87: seed = 176; break;
                case 88: seed = 222; break;
                case 89: seed = 63; break;
                case 90: seed = 79; break;
                case 91: seed = 185; break;
                case 92: seed = 123; break;
                case 93: seed = 140; break;
                case 94: seed = 122; break;
                case 95: seed = 21; break;
                case 96: seed = 255; break;
                case 97: seed = 86; break;
                case 98: seed = 38; break;
                case 99: seed = 125; break;
                case 100: seed = 194; break;
                case 101: seed = 128; break;
                case 102: seed = 138; break;
                case 103: seed = 82; break;
                case 104: seed = 18; break;
                case 105: seed = 132; break;
                case 106: seed = 39; break;
                case 107: seed = 198; break;
                case 108: seed = 219; break;
                case 109: seed = 208; break;
                case 110: seed = 46; break;
                case 111: seed = 188; break;
                case 112: seed = 146; break;
                case 113: seed = 94; break;
                case 114: seed = 97; break;
                case 115: seed = 228; break;
                case 116: seed = 25; break;
                case 117: seed = 70; break;
                case 118: seed = 121; break;
                case 119: seed = 6; break;
                case 120: seed = 35; break;
                case 121: seed = 249; break;
                case 122: seed = 251; break;
                case 123: seed = 68; break;
                case 124: seed = 171; break;
                case 125: seed = 129; break;
                case 126: seed = 223; break;
                case 127: seed = 254; break;
                case 128: seed = 111; break;
                case 129: seed = 102; break;
                case 130: seed = 225; break;
                case 131: seed = 235; break;
                case 132: seed = 237; break;
                case 133: seed = 13; break;
                case 134: seed = 148; break;
                case 135: seed = 163; break;
                case 136: seed = 147; break;
                case 137: seed = 169; break;
                case 138: seed = 195; break;
                case 139: seed = 61; break;
                case 140: seed = 236; break;
                case 141: seed = 170; break;
                case 142: seed = 17; break;
                case 143: seed = 142; break;
                case 144: seed = 240; break;
                case 145: seed = 115; break;
                case 146: seed = 12; break;
                case 147: seed = 87; break;
                case 148: seed = 253; break;
                case 149: seed = 211; break;
                case 150: seed = 89; break;
                case 151: seed = 191; break;
                case 152: seed = 193; break;
                case 153: seed = 95; break;
                case 154: seed = 105; break;
                case 155: seed = 11; break;
                case 156: seed = 77; break;
                case 157: seed = 112; break;
                case 158: seed = 34; break;
                case 159: seed = 226; break;
                case 160: seed = 85; break;
                case 161: seed = 104; break;
                case 162: seed = 166; break;
                case 163: seed = 180; break;
                case 164: seed = 106; break;
                case 165: seed = 164; break;
                case 166: seed = 69; break;
                case 167: seed = 37; break;
                case 168: seed = 10; break;
                case 169: seed = 207; break;
                case 170: seed = 119; break;
                case 171: seed = 91; break;
                case 172: seed = 110; break;
                case 173: seed = 7; break;
                case 174: seed = 43; break;
                case 175: seed = 32; break;
                case 176: seed = 209; break;
                case 177: seed = 57; break;
                case 178: seed = 107; break;
                case 179: seed = 252; break;
                case 180: seed = 108; break;
                case 181: seed = 71; break;
                case 182: seed = 30; break;
                case 183: seed = 150; break;
                case 184: seed = 155; break;
                case 185: seed = 54; break;
                case 186: seed = 73; break;
                case 187: seed = 242; break;
                case 188: seed = 192; break;
                case 189: seed = 212; break;
                case 190: seed = 179; break;
                case 191: seed = 41; break;
                case 192: seed = 19; break;
                case 193: seed = 221; break;
                case 194: seed = 183; break;
                case 195: seed = 81; break;
                case 196: seed = 231; break;
                case 197: seed = 250; break;
                case 198: seed = 96; break;
                case 199: seed = 168; break;
                case 200: seed = 136; break;
                case 201: seed = 4; break;
                case 202: seed = 218; break;
                case 203: seed = 8; break;
                case 204: seed = 67; break;
                case 205: seed = 139; break;
                case 206: seed = 90; break;
                case 207: seed = 76; break;
                case 208: seed = 52; break;
                case 209: seed = 153; break;
                case 210: seed = 232; break;
                case 211: seed = 64; break;
                case 212: seed = 2; break;
                case 213: seed = 154; break;
                case 214: seed = 205; break;
                case 215: seed = 178; break;
                case 216: seed = 187; break;
                case 217: seed = 246; break;
                case 218: seed = 26; break;
                case 219: seed = 158; break;
                case 220: seed = 99; break;
                case 221: seed = 116; break;
                case 222: seed = 197; break;
                case 223: seed = 117; break;
                case 224: seed = 31; break;
                case 225: seed = 174; break;
                case 226: seed = 130; break;
                case 227: seed = 36; break;
                case 228: seed = 213; break;
                case 229: seed = 160; break;
                case 230: seed = 48; break;
                case 231: seed = 161; break;
                case 232: seed = 40; break;
                case 233: seed = 134; break;
                case 234: seed = 93; break;
                case 235: seed = 126; break;
                case 236: seed = 55; break;
                case 237: seed = 214; break;
                case 238: seed = 167; break;
                case 239: seed = 3; break;
                case 240: seed = 109; break;
                case 241: seed = 215; break;
                case 242: seed = 53; break;
                case 243: seed = 201; break;
                case 244: seed = 172; break;
                case 245: seed = 20; break;
                case 246: seed = 175; break;
                case 247: seed = 103; break;
                case 248: seed = 200; break;
                case 249: seed = 137; break;
                case 250: seed = 15; break;
                case 251: seed = 50; break;
                case 252: seed = 202; break;
                case 253: seed = 204; break;
                case 254: seed = 233; break;
                default: seed = 144; break;
            }
            // The key's low byte and its next byte, each minus the seed modulo 256, start two
            // separate keys for even and odd positions. Example: low byte 10 with seed 72 gives 10
            // - 72 + 256 = 194.
            int evenKey = (key & 0xff) - seed;
            if (evenKey < 0)
            {
                evenKey += 256;
            }
            int oddKey = ((key & 0xffff) >>> 8) - seed;
            if (oddKey < 0)
            {
                oddKey += 256;
            }
            // Each char is XORed with its parity's key. That key is then rotated right by 3 within
            // 8 bits and mixed with the char just produced, so each output char depends on all
            // earlier chars of the same parity.
            for (int pos = 0; pos < chars.length; pos++)
            {
                if (pos % 2 == 0)
                {
                    chars[pos] = (char) (chars[pos] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[pos]) & 0xff;
                } else
                {
                    chars[pos] = (char) (chars[pos] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[pos]) & 0xff;
                }
            }
            // Stored without locking, so concurrent first calls may each decode the slot, but they
            // store the same text.
            decodedStrings[index] = new String(chars).intern();
        }
        return decodedStrings[index];
    }
}
