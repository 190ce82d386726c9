/*
 * Converts a message body, given as raw bytes, into text appended to a caller-supplied
 * StringBuilder, while keeping the text under a character limit. The constructor fixes the charset
 * from the parse context, falling back to ISO-8859-1. begin must run before feed or readChunk,
 * because it sets the output, limit, bytes-per-char ratio and content length that both of them
 * read. Chunked input goes through readChunk, which parses size lines, keeps incomplete input in
 * pending, and hands chunk data to feed. feed either appends text at once or buffers raw bytes
 * until the last call, inflating gzip or zlib content first, and checkLimit guards every path.
 */
package com.soldanor.buffer2;

import com.soldanor.init.Logger;
import com.soldanor.http.ParseContext;
import com.soldanor.util.Resolver;
import com.soldanor.util.SafeString;
import com.soldanor.util.io.GrowableBuffer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;

public final class BodyDecoder {
    /**
     * Resolved in the constructor and used by appendText for every byte-to-text conversion.
     */
    private final Charset charset;
    /**
     * True only when the context supplied a charset name and the resolver found a Charset for it.
     */
    private final boolean charsetFound;
    /**
     * Set by begin. checkLimit multiplies the remaining character capacity by it to get a byte
     * budget, and divides by it when it reports a size.
     */
    private int bytesPerChar;
    /**
     * The value list taken from the context, used as the list of content encodings. When it is
     * non-null, feed buffers the whole body so that selectBodyDecoder can decode it in one piece,
     * and limit checks get 100 bytes of slack.
     */
    private final ValueList headers;
    private final String url;
    /**
     * Supplied by begin. Its current length is the "used" figure in every limit check, and feed
     * truncates it back when the final check fails.
     */
    private StringBuilder output;
    /**
     * -1 means the body length is unknown, which makes feed check the limit on every call. Once
     * the zero-size chunk has been handled, it holds the output length.
     */
    private int contentLength;
    /**
     * Maximum number of characters the output may hold, counting text that was already there
     * before begin.
     */
    private int limit;
    /**
     * Created lazily on the first feed call that cannot append straight to the output. It collects
     * raw bytes until the call marked last.
     */
    private GrowableBuffer buffer;
    /**
     * Bytes from an incomplete chunk. The next readChunk call prepends them to its input, and the
     * array is kept until a full chunk can be parsed.
     */
    private byte[] pending;
    private static final Logger logger;
    /**
     * Passed to SafeString.resolve to turn the declared charset name into a Charset. A null result
     * is treated as unsupported.
     */
    private static Resolver<Charset> charsetProvider;

    /**
     * Takes the encoding list and the declared charset from the context. A ParseError while
     * reading the charset becomes a NamedError carrying the URL, and a charset that does not
     * resolve becomes a TokenError with status 501.
     */
    public BodyDecoder(ParseContext context, String url) throws TokenError, NamedError {
        this.headers = context.getValueList();

        SafeString safeString;
        try {
            safeString = context.getSafeString();
        } catch (ParseError error) {
            throw new NamedError(url, decryptString(-2795, -13849) + error.getMessage());
        }

        if (safeString != null) {
            this.charset = safeString.resolve(charsetProvider);
            if (this.charset == null) {
                // The offending name is cut to 100 characters so that an oversized header cannot
                // bloat the message.
                throw new TokenError(url, 501, decryptString(-2809, 17026), decryptString(-2798, -18356) + safeString.truncated(100));
            }
            this.charsetFound = true;
        } else {
            // With no declared charset, ISO-8859-1 is used; it maps each byte to exactly one
            // character.
            this.charset = StandardCharsets.ISO_8859_1;
            this.charsetFound = false;
        }

        this.url = url;
    }

    public boolean getCharsetFound() {
        return this.charsetFound;
    }

    /**
     * Must be called before feed or readChunk. bytesPerChar is taken from the charset encoder's
     * maximum: for example, a maximum of 1.5 gives ceil(1.5) = 2 and 3.0 gives 3, while
     * single-byte charsets and one charset singled out by name use 1.
     */
    public void begin(StringBuilder output, long length, int limit) throws TokenError {
        this.output = output;
        this.limit = limit;
        float maxBytesPerChar = this.charset.newEncoder().maxBytesPerChar();
        if (maxBytesPerChar > 1.0F) {
            if (this.charset.name().equals(decryptString(-2796, -28277))) {
                this.bytesPerChar = 1;
            } else {
                this.bytesPerChar = (int)Math.ceil(maxBytesPerChar);
            }
        } else {
            this.bytesPerChar = 1;
        }

        // A declared length is checked against the limit right away. The boolean gives encoded
        // bodies 100 bytes of slack, because compressed size does not map onto text size.
        if (length != -1L) {
            this.checkLimit(length, this.headers != null);
        }

        // The long is narrowed to int, so -1 stays -1 and marks an unknown length for
        // isLengthUnknown and feed.
        this.contentLength = (int)length;
    }

    public boolean isLengthUnknown() {
        return this.contentLength == -1;
    }

    public byte[] getPending() {
        return this.pending;
    }

    // Returns the position just after the first CRLF, or start when there is none.
    private int findLineEnd(byte[] data, int start, int end) {
        assert start <= end;

        // Each position is tested together with the byte before it, so a CR at the last position
        // of the window is never matched. For example, "A\r\n" with start 0 and end 3 returns 3.
        for(int index = start + 1; index < end; ++index) {
            if (data[index - 1] == 13 && data[index] == 10) {
                return index + 1;
            }
        }

        return start;
    }

    /**
     * The range holds the size line without its CRLF. Chunk extensions after a ';' are dropped and
     * the rest is parsed as hexadecimal, so "1a;x=y" gives 26. A size that will not parse raises
     * NamedError, and the size passes checkLimit before it is narrowed to int.
     */
    private int parseChunkSize(byte[] data, int start, int end) throws TokenError, NamedError {
        assert start <= end;

        String sizeText = new String(data, start, end - start, StandardCharsets.US_ASCII);
        int extensionStart = sizeText.indexOf(59);
        if (extensionStart != -1) {
            sizeText = sizeText.substring(0, extensionStart);
        }

        long size;
        try {
            size = Long.parseLong(sizeText, 16);
        } catch (NumberFormatException e) {
            throw new NamedError(this.url, true, decryptString(-2803, -12523) + e.toString());
        }

        this.checkLimit(size, this.headers != null);
        return (int)size;
    }

    // Skips trailer lines up to the empty line; returns start if that line is not complete yet.
    private int skipCrlfs(byte[] data, int start, int end) {
        // Trailer lines are walked one CRLF at a time, starting at the byte just after the
        // zero-size line.
        int position = start;

        while (true) {
            int lineEnd = this.findLineEnd(data, position, end);
            // No full line remains in the window. Returning start tells readChunk that the trailer
            // section is incomplete.
            if (lineEnd == position) {
                return start;
            }

            // A line that ends two bytes after it starts is a bare CRLF, the end of the trailers.
            // For "X: y\r\n\r\n", the first line ends at 6, then the line from 6 ends at 8 = 6 +
            // 2, so the result is 8.
            if (lineEnd == position + 2) {
                return lineEnd;
            }

            position = lineEnd;
        }
    }

    // Reads one chunk of a chunked body; returns the position after it, or -1 when more data is needed.
    public int readChunk(byte[] data, int start, int end, boolean keepArray) throws TokenError, NamedError {
        // The window must hold at least one byte. Callers keep calling with the returned position
        // until they get -1, and then call again when more bytes arrive.
        assert start < end;

        // Saved bytes are joined with the new window, and the joined array is parsed instead.
        // shift maps positions in it back to positions in data: with 5 saved bytes and start 10,
        // shift is -5, so joined position 12 maps to data position 17.
        if (this.pending != null) {
            byte[] joined = new byte[this.pending.length + (end - start)];
            System.arraycopy(this.pending, 0, joined, 0, this.pending.length);
            System.arraycopy(data, start, joined, this.pending.length, end - start);
            int shift = this.pending.length - start;
            assert end + shift == joined.length;
            byte[] previous = this.pending;
            boolean consumed = false;

            int result;
            try {
                // Clearing pending sends the recursive call down the direct branch. Passing
                // keepArray true lets that call store the joined array itself if it is still
                // incomplete. If the call throws, the finally block restores the previous bytes so
                // that they are not lost.
                this.pending = null;
                int joinedEnd = this.readChunk(joined, 0, joined.length, true);
                consumed = true;
                if (joinedEnd == -1) {
                    result = -1;
                    return result;
                }

                // A successful parse of the joined array must end past the saved prefix, inside
                // the new data; otherwise the mapped position would not move forward.
                assert joinedEnd - shift > start;

                result = joinedEnd - shift;
            } finally {
                if (!consumed) {
                    this.pending = previous;
                }

            }

            return result;
        } else {
            // Direct path: nothing happens until the window holds a complete size line.
            int lineEnd = this.findLineEnd(data, start, end);
            if (lineEnd != start) {
                assert start + 2 <= lineEnd && lineEnd <= end;

                int chunkSize = this.parseChunkSize(data, start, lineEnd - 2);
                int next;
                // A size of zero ends the body. It counts only once the trailers and the closing
                // empty line are all present. The call to feed with count 0 and last true flushes
                // and decodes any buffered bytes, and setting contentLength makes isLengthUnknown
                // return false from then on.
                if (chunkSize == 0) {
                    next = this.skipCrlfs(data, lineEnd, end);
                    if (next != lineEnd) {
                        this.feed(data, lineEnd, 0, true);
                        this.contentLength = this.output.length();
                        return next;
                    }
                } else if (chunkSize <= end - (lineEnd + 2)) {
                    int chunkEnd = lineEnd + chunkSize + 2;
                    // The CRLF must sit directly after the chunk data. Any other bytes there mean
                    // the size line did not match the data, which is reported as a NamedError.
                    if (this.findLineEnd(data, lineEnd + chunkSize, end) != chunkEnd) {
                        throw new NamedError(this.url, true, decryptString(-2790, -1949));
                    }

                    this.feed(data, lineEnd, chunkSize, false);
                    return chunkEnd;
                }
            }

            // The data seen so far is incomplete, so it is kept for the next call. The recursive
            // call passes true with start 0, so the whole joined array is exactly the unparsed
            // bytes. Otherwise only the range is copied, so the caller may reuse its array.
            if (keepArray) {
                this.pending = data;
            } else {
                this.pending = new byte[end - start];
                System.arraycopy(data, start, this.pending, 0, end - start);
            }

            return -1;
        }
    }

    /**
     * Three routes are possible. With one byte per character and no encodings, text is appended at
     * once. A single last call with nothing buffered decodes directly. Everything else collects
     * bytes in buffer until last. Only the last two routes reach the final limit check.
     */
    public void feed(byte[] data, int start, int count, boolean last) throws TokenError, NamedError {
        int initialLength = this.output.length();
        ByteCursor cursor;
        // This fast path returns early, so its only guards are the per-call check for unknown
        // lengths and the check that begin already made on a declared length.
        if (this.bytesPerChar == 1 && this.headers == null) {
            if (this.contentLength != -1) {
                this.output.ensureCapacity(this.contentLength);
            }

            if (this.contentLength == -1) {
                this.checkLimit((long)(this.output.length() + count), this.headers != null);
            }

            if (count > 0) {
                this.appendText(data, start, count);
            }

            return;
        }

        // The whole body arrived in one call, so it is decoded without copying it into a buffer.
        if (this.buffer == null && last) {
            if (this.headers == null) {
                this.appendText(data, start, count);
            } else {
                // Encoded content is first expanded by the decoder chosen from the list. The
                // cursor's array, position and limit then give the bytes to convert.
                cursor = this.selectBodyDecoder(data, start, count, this.headers);
                this.appendText(ByteCursor.bytesOf(cursor), ByteCursor.positionOf(cursor), ByteCursor.limitOf(cursor));
            }
        } else {
            // Initial buffer size: the declared length if known, otherwise twice this call's
            // count, capped at the limit. For example, with limit 5000, a count of 4000 gives 5000
            // and a count of 1000 gives 2000.
            if (this.buffer == null) {
                if (this.contentLength != -1) {
                    this.buffer = new GrowableBuffer(this.contentLength);
                } else if ((long)count * 2L > (long)this.limit) {
                    this.buffer = new GrowableBuffer(this.limit);
                } else {
                    this.buffer = new GrowableBuffer(count * 2);
                }
            }

            // An unknown length is checked against the bytes gathered so far plus this call's
            // count, before they are written.
            if (this.contentLength == -1) {
                this.checkLimit((long)(this.buffer.size() + count), this.headers != null);
            }

            this.buffer.write(data, start, count);
            // Only the call marked last turns the gathered bytes into text. Earlier calls just
            // accumulate.
            if (last) {
                if (this.headers != null) {
                    cursor = this.selectBodyDecoder(this.buffer.toByteArray(), 0, this.buffer.size(), this.headers);
                    this.appendText(ByteCursor.bytesOf(cursor), ByteCursor.positionOf(cursor), ByteCursor.limitOf(cursor));
                } else {
                    this.appendText(this.buffer.toByteArray(), 0, this.buffer.size());
                }
            }
        }

        // A size of 0 passes only while the output is within the limit. With limit 100 and 120
        // characters used, allowed becomes -1 and the check throws. The finally block then cuts
        // the output back to its length on entry, so none of the rejected text remains.
        if (last) {
            boolean accepted = false;
            try {
                this.checkLimit(0L, false);
                accepted = true;
            } finally {
                if (!accepted) {
                    this.output.setLength(initialLength);
                }

            }
        }

    }

    /**
     * No list, an empty list, or a single identity-style value leaves the bytes as they are. Two
     * other values select a gzip stream, and one selects a raw Inflater. Any other list is logged
     * and rejected with TokenError, status 415 or 501.
     */
    private ByteCursor selectBodyDecoder(byte[] data, int start, int count, ValueList encodings) throws TokenError, NamedError {
        if (encodings == null || encodings.isEmpty() || encodings.matchesSingle(decryptString(-2789, 15054))) {
            return new ByteCursor(this, data, start, count, null);
        } else if (encodings.matchesSingle(decryptString(-2800, -15593)) || encodings.matchesSingle(decryptString(-2794, 17049))) {
            return this.inflateBody(data, start, count, true);
        } else if (encodings.matchesSingle(decryptString(-2806, 20825))) {
            return this.inflateBody(data, start, count, false);
        } else {
            SafeString safeString = encodings.joinValues();
            logger.info(decryptString(-2813, 1226) + safeString.truncated(100) + decryptString(-2799, -5670));
            if (this.url == decryptString(-2802, -8940)) {
                throw new TokenError(this.url, 415, decryptString(-2811, 2485), decryptString(-2792, 5682) + safeString.truncated(100));
            } else {
                throw new TokenError(this.url, 501, decryptString(-2785, 29302), decryptString(-2805, 28595) + safeString.truncated(100));
            }
        }
    }

    private ByteCursor inflateBody(byte[] data, int start, int count, boolean gzip) throws TokenError, NamedError {
        // The read block and the initial output capacity both equal the compressed size, so the
        // output grows as inflation expands the data.
        ByteArrayInputStream source = new ByteArrayInputStream(data, start, count);
        byte[] chunk = new byte[count];
        GrowableBuffer inflated = new GrowableBuffer(count);
        InputStream input = null;

        try {
            try {
                if (gzip) {
                    input = new GZIPInputStream(source, count);
                } else {
                    Inflater inflater = new Inflater();
                    input = new InflaterInput(this, source, inflater, count);
                }

                // Blocks are read until end of stream. Each block passes checkLimit before it is
                // written, with no encoded slack, because these bytes are already decompressed.
                // The check adds the full block length, not the count actually read.
                while(true) {
                    int read = input.read(chunk, 0, chunk.length);
                    if (read == -1) {
                        break;
                    }

                    this.checkLimit((long)(inflated.size() + chunk.length), false);
                    inflated.write(chunk, 0, read);
                }
            } catch (IOException e) {
                // Malformed compressed data, or any stream error, becomes a NamedError carrying
                // the stream's message.
                throw new NamedError(this.url, true, decryptString(-2786, -21386) + e.getMessage());
            }
        } catch (Throwable e) {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException closeError) {
                    logger.warn(decryptString(-2791, -7564), closeError);
                }
            }

            throw e;
        }

        // On success, the stream is closed once here. A close error is logged, and the inflated
        // bytes are still returned.
        try {
            if (input != null) {
                input.close();
            }
        } catch (IOException closeError) {
            logger.warn(decryptString(-2810, -11042), closeError);
        }

        return new ByteCursor(this, inflated.toByteArray(), 0, inflated.size(), null);
    }

    /**
     * The String constructor used here replaces malformed byte sequences with the charset's
     * replacement character instead of throwing.
     */
    private void appendText(byte[] data, int start, int count) {
        this.output.append(new String(data, start, count, this.charset));
    }

    /**
     * size is measured in bytes and compared with the remaining character capacity times
     * bytesPerChar. With limit 1000, 400 characters used and 2 bytes per character, 1200 bytes are
     * allowed. Encoded sizes get 100 bytes off first, so 1250 becomes 1150 and passes.
     */
    private void checkLimit(long size, boolean encoded) throws TokenError {
        int used = this.output.length();
        long allowed;
        // The output already holds more than the limit, so allowed is -1 and any size of zero or
        // more fails.
        if (this.limit - used < 0) {
            allowed = -1L;
        } else {
            allowed = (long)(this.limit - used) * (long)this.bytesPerChar;
        }

        if (encoded) {
            size -= 100L;
        }

        if (size > allowed) {
            String kind;
            if (encoded) {
                kind = decryptString(-2801, 30495);
            } else {
                kind = decryptString(-2787, 18791);
            }

            String sizeText;
            // For the log, a positive byte size is turned into an estimated character total: used
            // + size / bytesPerChar.
            if (size > 0L) {
                sizeText = "" + ((long)used + size / (long)this.bytesPerChar) + decryptString(-2815, -9407);
            } else {
                sizeText = "" + used + "";
            }

            logger.info(decryptString(-2804, -29256) + sizeText + decryptString(-2814, 17818) + kind + decryptString(-2812, 21041));
            // The failure is logged, then raised as a TokenError with status 413 or 500.
            if (this.url == decryptString(-2797, -11959)) {
                throw new TokenError(this.url, 413, decryptString(-2793, -1916), true, decryptString(-2807, 13645));
            } else {
                throw new TokenError(this.url, 500, decryptString(-2788, 2894), true, decryptString(-2816, -7091));
            }
        }
    }

    private static final String[] stringTable;
    private static final String[] stringCache;

    // Decodes an entry of the string table once and caches it.
    private static String decryptString(int aNum, int bNum) {
        // The first argument selects the table slot, and the second supplies the two starting
        // masks. Each slot is decoded at most once, and later calls return the interned cached
        // string.
        int idx = (aNum ^ 0xfffff50d) & 0xffff;
        if (BodyDecoder.stringCache[idx] == null) {
            // A slot the static block never filled yields an empty string instead of failing.
            if (BodyDecoder.stringTable[idx] == null) return "";
            final char[] chars = BodyDecoder.stringTable[idx].toCharArray();
            final int mix;
            // The low byte of the entry's first character selects a seed from this 256-way
            // mapping; the default covers 255.
            switch (chars[0] & 0xFF) {
                case 0: {
                    mix = 83;
                    break;
                }
                case 1: {
                    mix = 179;
                    break;
                }
                case 2: {
                    mix = 29;
                    break;
                }
                case 3: {
                    mix = 67;
                    break;
                }
                case 4: {
                    mix = 61;
                    break;
                }
                case 5: {
                    mix = 208;
                    break;
                }
                case 6: {
                    mix = 124;
                    break;
                }
                case 7: {
                    mix = 210;
                    break;
                }
                case 8: {
                    mix = 209;
                    break;
                }
                case 9: {
                    mix = 228;
                    break;
                }
                case 10: {
                    mix = 21;
                    break;
                }
                case 11: {
                    mix = 171;
                    break;
                }
                case 12: {
                    mix = 152;
                    break;
                }
                case 13: {
                    mix = 232;
                    break;
                }
                case 14: {
                    mix = 233;
                    break;
                }
                case 15: {
                    mix = 126;
                    break;
                }
                case 16: {
                    mix = 105;
                    break;
                }
                case 17: {
                    mix = 161;
                    break;
                }
                case 18: {
                    mix = 165;
                    break;
                }
                case 19: {
                    mix = 141;
                    break;
                }
                case 20: {
                    mix = 58;
                    break;
                }
                case 21: {
                    mix = 226;
                    break;
                }
                case 22: {
                    mix = 184;
                    break;
                }
                case 23: {
                    mix = 23;
                    break;
                }
                case 24: {
                    mix = 235;
                    break;
                }
                case 25: {
                    mix = 130;
                    break;
                }
                case 26: {
                    mix = 69;
                    break;
                }
                case 27: {
                    mix = 39;
                    break;
                }
                case 28: {
                    mix = 48;
                    break;
                }
                case 29: {
                    mix = 22;
                    break;
                }
                case 30: {
                    mix = 14;
                    break;
                }
                case 31: {
                    mix = 170;
                    break;
                }
                case 32: {
                    mix = 101;
                    break;
                }
                case 33: {
                    mix = 20;
                    break;
                }
                case 34: {
                    mix = 144;
                    break;
                }
                case 35: {
                    mix = 112;
                    break;
                }
                case 36: {
                    mix = 168;
                    break;
                }
                case 37: {
                    mix = 224;
                    break;
                }
                case 38: {
                    mix = 234;
                    break;
                }
                case 39: {
                    mix = 103;
                    break;
                }
                case 40: {
                    mix = 190;
                    break;
                }
                case 41: {
                    mix = 18;
                    break;
                }
                case 42: {
                    mix = 31;
                    break;
                }
                case 43: {
                    mix = 96;
                    break;
                }
                case 44: {
                    mix = 187;
                    break;
                }
                case 45: {
                    mix = 211;
                    break;
                }
                case 46: {
                    mix = 195;
                    break;
                }
                case 47: {
                    mix = 94;
                    break;
                }
                case 48: {
                    mix = 175;
                    break;
                }
                case 49: {
                    mix = 204;
                    break;
                }
                case 50: {
                    mix = 140;
                    break;
                }
                case 51: {
                    mix = 34;
                    break;
                }
                case 52: {
                    mix = 174;
                    break;
                }
                case 53: {
                    mix = 253;
                    break;
                }
                case 54: {
                    mix = 207;
                    break;
                }
                case 55: {
                    mix = 100;
                    break;
                }
                case 56: {
                    mix = 43;
                    break;
                }
                case 57: {
                    mix = 27;
                    break;
                }
                case 58: {
                    mix = 17;
                    break;
                }
                case 59: {
                    mix = 229;
                    break;
                }
                case 60: {
                    mix = 176;
                    break;
                }
                case 61: {
                    mix = 162;
                    break;
                }
                case 62: {
                    mix = 192;
                    break;
                }
                case 63: {
                    mix = 6;
                    break;
                }
                case 64: {
                    mix = 117;
                    break;
                }
                case 65: {
                    mix = 250;
                    break;
                }
                case 66: {
                    mix = 242;
                    break;
                }
                case 67: {
                    mix = 129;
                    break;
                }
                case 68: {
                    mix = 245;
                    break;
                }
                case 69: {
                    mix = 137;
                    break;
                }
                case 70: {
                    mix = 122;
                    break;
                }
                case 71: {
                    mix = 183;
                    break;
                }
                case 72: {
                    mix = 51;
                    break;
                }
                case 73: {
                    mix = 213;
                    break;
                }
                case 74: {
                    mix = 35;
                    break;
                }
                case 75: {
                    mix = 77;
                    break;
                }
                case 76: {
                    mix = 95;
                    break;
                }
                case 77: {
                    mix = 149;
                    break;
                }
                case 78: {
                    mix = 244;
                    break;
                }
                case 79: {
                    mix = 88;
                    break;
                }
                case 80: {
                    mix = 16;
                    break;
                }
                case 81: {
                    mix = 157;
                    break;
                }
                case 82: {
                    mix = 111;
                    break;
                }
                case 83: {
                    mix = 12;
                    break;
                }
                case 84: {
                    mix = 119;
                    break;
                }
                case 85: {
                    mix = 121;
                    break;
                }
                case 86: {
                    mix = 55;
                    break;
                }
                case 87: {
                    mix = 246;
                    break;
                }
                case 88: {
                    mix = 178;
                    break;
                }
                case 89: {
                    mix = 217;
                    break;
                }
                case 90: {
                    mix = 36;
                    break;
                }
                case 91: {
                    mix = 188;
                    break;
                }
                case 92: {
                    mix = 87;
                    break;
                }
                case 93: {
                    mix = 215;
                    break;
                }
                case 94: {
                    mix = 81;
                    break;
                }
                case 95: {
                    mix = 49;
                    break;
                }
                case 96: {
                    mix = 64;
                    break;
                }
                case 97: {
                    mix = 80;
                    break;
                }
                case 98: {
                    mix = 249;
                    break;
                }
                case 99: {
                    mix = 166;
                    break;
                }
                case 100: {
                    mix = 191;
                    break;
                }
                case 101: {
                    mix = 125;
                    break;
                }
                case 102: {
                    mix = 82;
                    break;
                }
                case 103: {
                    mix = 86;
                    break;
                }
                case 104: {
                    mix = 42;
                    break;
                }
                case 105: {
                    mix = 132;
                    break;
                }
                case 106: {
                    mix = 10;
                    break;
                }
                case 107: {
                    mix = 93;
                    break;
                }
                case 108: {
                    mix = 218;
                    break;
                }
                case 109: {
                    mix = 115;
                    break;
                }
                case 110: {
                    mix = 19;
                    break;
                }
                case 111: {
                    mix = 0;
                    break;
                }
                case 112: {
                    mix = 114;
                    break;
                }
                case 113: {
                    mix = 180;
                    break;
                }
                case 114: {
                    mix = 71;
                    break;
                }
                case 115: {
                    mix = 167;
                    break;
                }
                case 116: {
                    mix = 91;
                    break;
                }
                case 117: {
                    mix = 123;
                    break;
                }
                case 118: {
                    mix = 194;
                    break;
                }
                case 119: {
                    mix = 164;
                    break;
                }
                case 120: {
                    mix = 53;
                    break;
                }
                case 121: {
                    mix = 205;
                    break;
                }
                case 122: {
                    mix = 92;
                    break;
                }
                case 123: {
                    mix = 66;
                    break;
                }
                case 124: {
                    mix = 156;
                    break;
                }
                case 125: {
                    mix = 98;
                    break;
                }
                case 126: {
                    mix = 199;
                    break;
                }
                case 127: {
                    mix = 8;
                    break;
                }
                case 128: {
                    mix = 220;
                    break;
                }
                case 129: {
                    mix = 62;
                    break;
                }
                case 130: {
                    mix = 118;
                    break;
                }
                case 131: {
                    mix = 186;
                    break;
                }
                case 132: {
                    mix = 113;
                    break;
                }
                case 133: {
                    mix = 75;
                    break;
                }
                case 134: {
                    mix = 7;
                    break;
                }
                case 135: {
                    mix = 5;
                    break;
                }
                case 136: {
                    mix = 221;
                    break;
                }
                case 137: {
                    mix = 238;
                    break;
                }
                case 138: {
                    mix = 108;
                    break;
                }
                case 139: {
                    mix = 134;
                    break;
                }
                case 140: {
                    mix = 110;
                    break;
                }
                case 141: {
                    mix = 90;
                    break;
                }
                case 142: {
                    mix = 60;
                    break;
                }
                case 143: {
                    mix = 84;
                    break;
                }
                case 144: {
                    mix = 97;
                    break;
                }
                case 145: {
                    mix = 182;
                    break;
                }
                case 146: {
                    mix = 73;
                    break;
                }
                case 147: {
                    mix = 252;
                    break;
                }
                case 148: {
                    mix = 193;
                    break;
                }
                case 149: {
                    mix = 177;
                    break;
                }
                case 150: {
                    mix = 52;
                    break;
                }
                case 151: {
                    mix = 40;
                    break;
                }
                case 152: {
                    mix = 33;
                    break;
                }
                case 153: {
                    mix = 197;
                    break;
                }
                case 154: {
                    mix = 4;
                    break;
                }
                case 155: {
                    mix = 136;
                    break;
                }
                case 156: {
                    mix = 127;
                    break;
                }
                case 157: {
                    mix = 46;
                    break;
                }
                case 158: {
                    mix = 135;
                    break;
                }
                case 159: {
                    mix = 99;
                    break;
                }
                case 160: {
                    mix = 203;
                    break;
                }
                case 161: {
                    mix = 37;
                    break;
                }
                case 162: {
                    mix = 243;
                    break;
                }
                case 163: {
                    mix = 72;
                    break;
                }
                case 164: {
                    mix = 59;
                    break;
                }
                case 165: {
                    mix = 219;
                    break;
                }
                case 166: {
                    mix = 214;
                    break;
                }
                case 167: {
                    mix = 56;
                    break;
                }
                case 168: {
                    mix = 133;
                    break;
                }
                case 169: {
                    mix = 169;
                    break;
                }
                case 170: {
                    mix = 57;
                    break;
                }
                case 171: {
                    mix = 255;
                    break;
                }
                case 172: {
                    mix = 181;
                    break;
                }
                case 173: {
                    mix = 196;
                    break;
                }
                case 174: {
                    mix = 11;
                    break;
                }
                case 175: {
                    mix = 107;
                    break;
                }
                case 176: {
                    mix = 201;
                    break;
                }
                case 177: {
                    mix = 76;
                    break;
                }
                case 178: {
                    mix = 63;
                    break;
                }
                case 179: {
                    mix = 189;
                    break;
                }
                case 180: {
                    mix = 163;
                    break;
                }
                case 181: {
                    mix = 172;
                    break;
                }
                case 182: {
                    mix = 198;
                    break;
                }
                case 183: {
                    mix = 146;
                    break;
                }
                case 184: {
                    mix = 128;
                    break;
                }
                case 185: {
                    mix = 50;
                    break;
                }
                case 186: {
                    mix = 38;
                    break;
                }
                case 187: {
                    mix = 200;
                    break;
                }
                case 188: {
                    mix = 26;
                    break;
                }
                case 189: {
                    mix = 106;
                    break;
                }
                case 190: {
                    mix = 231;
                    break;
                }
                case 191: {
                    mix = 9;
                    break;
                }
                case 192: {
                    mix = 138;
                    break;
                }
                case 193: {
                    mix = 185;
                    break;
                }
                case 194: {
                    mix = 79;
                    break;
                }
                case 195: {
                    mix = 153;
                    break;
                }
                case 196: {
                    mix = 143;
                    break;
                }
                case 197: {
                    mix = 145;
                    break;
                }
                case 198: {
                    mix = 47;
                    break;
                }
                case 199: {
                    mix = 241;
                    break;
                }
                case 200: {
                    mix = 139;
                    break;
                }
                case 201: {
                    mix = 160;
                    break;
                }
                case 202: {
                    mix = 78;
                    break;
                }
                case 203: {
                    mix = 154;
                    break;
                }
                case 204: {
                    mix = 230;
                    break;
                }
                case 205: {
                    mix = 222;
                    break;
                }
                case 206: {
                    mix = 30;
                    break;
                }
                case 207: {
                    mix = 68;
                    break;
                }
                case 208: {
                    mix = 223;
                    break;
                }
                case 209: {
                    mix = 15;
                    break;
                }
                case 210: {
                    mix = 151;
                    break;
                }
                case 211: {
                    mix = 2;
                    break;
                }
                case 212: {
                    mix = 3;
                    break;
                }
                case 213: {
                    mix = 85;
                    break;
                }
                case 214: {
                    mix = 225;
                    break;
                }
                case 215: {
                    mix = 104;
                    break;
                }
                case 216: {
                    mix = 54;
                    break;
                }
                case 217: {
                    mix = 65;
                    break;
                }
                case 218: {
                    mix = 120;
                    break;
                }
                case 219: {
                    mix = 159;
                    break;
                }
                case 220: {
                    mix = 150;
                    break;
                }
                case 221: {
                    mix = 248;
                    break;
                }
                case 222: {
                    mix = 237;
                    break;
                }
                case 223: {
                    mix = 24;
                    break;
                }
                case 224: {
                    mix = 142;
                    break;
                }
                case 225: {
                    mix = 148;
                    break;
                }
                case 226: {
                    mix = 212;
                    break;
                }
                case 227: {
                    mix = 155;
                    break;
                }
                case 228: {
                    mix = 236;
                    break;
                }
                case 229: {
                    mix = 158;
                    break;
                }
                case 230: {
                    mix = 206;
                    break;
                }
                case 231: {
                    mix = 239;
                    break;
                }
                case 232: {
                    mix = 147;
                    break;
                }
                case 233: {
                    mix = 74;
                    break;
                }
                case 234: {
                    mix = 202;
                    break;
                }
                case 235: {
                    mix = 254;
                    break;
                }
                case 236: {
                    mix = 44;
                    break;
                }
                case 237: {
                    mix = 116;
                    break;
                }
                case 238: {
                    mix = 102;
                    break;
                }
                case 239: {
                    mix = 251;
                    break;
                }
                case 240: {
                    mix = 173;
                    break;
                }
                case 241: {
                    mix = 41;
                    break;
                }
                case 242: {
                    mix = 216;
                    break;
                }
                case 243: {
                    mix = 13;
                    break;
                }
                case 244: {
                    mix = 70;
                    break;
                }
                case 245: {
                    mix = 45;
                    break;
                }
                case 246: {
                    mix = 227;
                    break;
                }
                case 247: {
                    mix = 28;
                    break;
                }
                case 248: {
                    mix = 1;
                    break;
                }
                case 249: {
                    mix = 131;
                    break;
                }
                case 250: {
                    mix = 89;
                    break;
                }
                case 251: {
                    mix = 240;
                    break;
                }
                case 252: {
                    mix = 247;
                    break;
                }
                case 253: {
                    mix = 109;
                    break;
                }
                case 254: {
                    mix = 25;
                    break;
                }
                default: {
                    mix = 32;
                    break;
                }
            }
            final int seed = mix;
            // Each mask is one byte of the second argument minus the seed, kept in 0 to 255 by
            // adding 256. For example, a byte of 10 and a seed of 20 give 246.
            int evenMask = (bNum & 0xFF) - seed;
            if (evenMask < 0) {
                evenMask += 256;
            }
            int oddMask = ((bNum & 0xFFFF) >>> 8) - seed;
            if (oddMask < 0) {
                oddMask += 256;
            }
            // Even and odd positions use separate masks. After each character is XORed, its mask
            // is rotated right by three within a byte and mixed with the resulting character, so
            // each output character depends on everything before it at the same parity.
            for (int i = 0; i < chars.length; ++i) {
                if (i % 2 == 0) {
                    final char[] array = chars;
                    final int pos = i;
                    array[pos] ^= (char)evenMask;
                    evenMask = ((evenMask >>> 3) | (evenMask << 5)) ^ chars[i];
                    evenMask &= 0xFF;
                } else {
                    final char[] array = chars;
                    final int pos = i;
                    array[pos] ^= (char)oddMask;
                    oddMask = ((oddMask >>> 3) | (oddMask << 5)) ^ chars[i];
                    oddMask &= 0xFF;
                }
            }
            // Interning lets the string be compared by reference to other interned strings.
            BodyDecoder.stringCache[idx] = new String(chars).intern();
        }
        return BodyDecoder.stringCache[idx];
    }

    static {
        // Builds the table of at most 32 entries. The packed text is cut into blocks: the first
        // has a fixed length, and each later block is preceded by a character giving its length.
        // Every character is XORed with the key combined with a mask that cycles through seven
        // values.
        String[] table = new String[32];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int blockLength = 30;
        int position = -1;
        int key = 106;
        boolean lastPart = false;
        while (packedLength > 0) {
            ++position;
            char[] chars = packed.substring(position, position + blockLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 118;
                        break;
                    case 1:
                        mask = 125;
                        break;
                    case 2:
                        mask = 107;
                        break;
                    case 3:
                        mask = 16;
                        break;
                    case 4:
                        mask = 124;
                        break;
                    case 5:
                        mask = 121;
                        break;
                    default:
                        mask = 44;
                        break;
                }
                chars[index] = (char)(chars[index] ^ (key ^ mask));
                ++index;
            } while (index < chars.length);
            table[count++] = new String(chars).intern();
            position += blockLength;
            // More packed text remains, so the next character is read as the following block's
            // length and the loop continues.
            if (position < packedLength) {
                // each further entry is prefixed by its length
                blockLength = packed.charAt(position);
                continue;
            }
            // After the second packed part, decoding stops. The first part's end instead switches
            // to the second part with its own key and first block length.
            if (lastPart) {
                break;
            }
            // the second packed part uses another key
            packed = "";
            packedLength = packed.length();
            blockLength = 3;
            position = -1;
            key = 42;
            lastPart = true;
        }
        // The cache is the same size as the table, so every index that decryptString computes fits
        // both arrays.
        stringTable = table;
        stringCache = new String[32];

        // The logger and resolver are set only after the table exists, because the logger's name
        // is itself read from the table.
        logger = Logger.getLogger(decryptString(-2808, -28903));
        charsetProvider = new CharsetResolver();
    }

}
