package com.soldanor.buffer2;

import com.soldanor.init.FlowState;
import com.soldanor.init.Logger;
import com.soldanor.util.ElementIterator;
import com.soldanor.util.SafeString;
import com.soldanor.util.TextView;
import com.soldanor.util.io.CharSink;

import java.util.Iterator;
import java.util.LinkedList;

public final class CharRope implements TextView
{
    /**
     * Non-empty character chunks; the text of the rope starts at offset
     * within the first chunk.
     */
    private LinkedList<char[]> chunks = new LinkedList<char[]>();
    
    /**
     * Offset of the first character within the first chunk.
     */
    private int offset = ZERO;
    
    /**
     * Total number of characters in the rope.
     */
    private int length = ZERO;
    
    private static final int ZERO = 0;
    
    private static final Logger tracer;
    
    private static final String[] encodedStrings;
    
    private static final String[] decodedStrings;
    
    
    // Loads the encoded string table and the logger.
    static {
        String[] decoded = new String[12];
        int count = 0;
        String blob = "";
        int blobLength = ""
                .length();
        char partLength = '\u0002';
        int position = -1;
        if (blobLength == 0) {
            encodedStrings = decoded;
            decodedStrings = new String[12];
            tracer = Logger.getLogger(decodeString(-9442, -504), decodeString(-9452, 15279), decodeString(-9447, 21495));
        } else
        outer: while (true) {
            int seed = 77;
            position++;
            String part = blob.substring(position, position + partLength);
            int stage = -1;
            while (true) {
                int currentStage = stage;
                char[] chars = part.toCharArray();
                int charCount = chars.length;
                int index = 0;
                int key = seed;
                int ready;
                if (charCount <= 1) {
                    ready = 0;
                } else {
                    ready = 1;
                }
                while (true) {
                    if (ready != 0) {
                        if (charCount <= index) {
                            String value = new String(chars).intern();
                            switch (currentStage) {
                                case 0:
                                    {
                                        decoded[count++] = value;
                                        if ((position += partLength) < blobLength) {
                                            partLength = blob.charAt(position);
                                            break;
                                        }
                                        encodedStrings = decoded;
                                        decodedStrings = new String[12];
                                        tracer = Logger.getLogger(decodeString(-9442, -504), decodeString(-9452, 15279),
                                                decodeString(-9447, 21495));
                                        break outer;
                                    }
                                default:
                                    decoded[count++] = value;
                                    if ((position += partLength) < blobLength) {
                                        partLength = blob.charAt(position);
                                        continue outer;
                                    }
                                    blob = "";
                                    blobLength = ""
                                            .length();
                                    partLength = '(';
                                    position = -1;
                                    break;
                            }
                            seed = 99;
                            position++;
                            part = blob.substring(position, position + partLength);
                            stage = 0;
                            break;
                        }
                        ready = 0;
                        continue;
                    }
                    int slot = index;
                    while (true) {
                        char c = chars[slot];
                        int mask;
                        switch (index % 7) {
                            case 0:
                                mask = 110;
                                break;
                            case 1:
                                mask = 10;
                                break;
                            case 2:
                                mask = 125;
                                break;
                            case 3:
                                mask = 8;
                                break;
                            case 4:
                                mask = 21;
                                break;
                            case 5:
                                mask = 73;
                                break;
                            default:
                                mask = 67;
                                break;
                        }
                        chars[slot] = (char) (c ^ (key ^ mask));
                        index++;
                        if (key != 0) {
                            ready = 1;
                            break;
                        }
                        slot = key;
                    }
                }
            }
        }
    }


    /**
     * Checks for mutual consistency of the local fields.
     * 
     * @return true
     * @throw AssertionError if an invariant is violated
     */
    private boolean checkInvariants() {
        boolean flag = FlowGuard.isOn();
        
        assert chunks != null;
        
        if (chunks.isEmpty()) {
            assert offset == 0;
            assert length == 0;
            
            return true;
        }
        
        if (chunks.size() == 1) {
            char[] chunk = chunks.getFirst();
            
            assert chunk != null && chunk.length != 0;
            assert offset + length <= chunk.length;
            assert isNotLowSurrogate(chunk[offset]);
            if (flag) {
                return true;
            }
        }
        
        Iterator<char[]> it = chunks.iterator();
        
        char[] firstChunk = it.next();
        
        assert firstChunk != null && firstChunk.length != 0;
        assert offset < firstChunk.length;
        assert offset + length > firstChunk.length;
        assert isNotLowSurrogate(firstChunk[offset]);
        
        int length2 = firstChunk.length - offset;
        
        while (it.hasNext()) {
            char[] chunk = it.next();
            
            assert chunk != null && chunk.length != 0;
            assert length - length2 >= chunk.length;
            
            length2 += chunk.length;
            
            if (!flag) {
                break;
            }
        }
        
        assert length2 == length;
        
        return true;
    }
    
    
    private static boolean isNotLowSurrogate(char c) {
        return !Character.isLowSurrogate(c);
    }
    
    
    public CharRope() {
        assert checkInvariants();
    }
    
    
    public void append(char[] text) {
        assert checkInvariants();
        
        if (text == null || text.length == 0) {
            return;
        }
        
        trimFirst();
        
        chunks.add(text);
        
        length += text.length;
        
        assert checkInvariants();
    }
    
    
    public void appendRange(char[] text, int start, int len) {
        boolean flag = FlowGuard.isOn();
        
        assert checkInvariants();
        
        if (text == null || len == 0) {
            return;
        }
        
        assert start >= 0 && start + len <= text.length;
        
        trimFirst();
        
        if (start > 0 || start + len < text.length) {
            if (chunks.isEmpty()) {
                offset = start;
                
                if (!flag) {
                    text = copyRange(text, start, len);
                }
            }
            else {
                text = copyRange(text, start, len);
            }
        }
        
        chunks.add(text);
        
        length += len;
        
        assert checkInvariants();
    }
    
    
    public void appendRope(CharRope that) {
        assert checkInvariants();
        assert that.checkInvariants();
        
        trimFirst();
        
        if (!that.chunks.isEmpty()) {
            that.compact();
        }
        
        chunks.addAll(that.chunks);
        
        length += that.length;
        
        that.chunks.clear();
        that.offset = ZERO;
        that.length = ZERO;
        
        assert that.checkInvariants();
        assert checkInvariants();
    }


    @Override
    public int length2() {
        return length;
    }


    public boolean isEmpty() {
        return length == ZERO;
    }
    
    
    public CharRope copy() {
        assert checkInvariants();
        
        CharRope that = new CharRope();
        
        that.chunks.addAll(chunks);
        that.offset = offset;
        that.length = length;
        
        assert that.checkInvariants();
        
        return that;
    }
    
    
    public void writeTo(CharSink out) {
        boolean flag = FlowGuard.isOff();
        
        assert checkInvariants();
        
        if (!chunks.isEmpty()) {
            compact();
            
            for (char[] chunk : chunks) {
                out.write(chunk);
                
                if (flag) {
                    break;
                }
            }
        }
        
        assert checkInvariants();
    }
    
    
    @Override
    public SafeString cursor() {
        boolean flag = FlowGuard.isOff();
        
        assert checkInvariants();
        
        if (chunks.isEmpty()) {
            return SafeString.EMPTY;
        }
        if (chunks.size() == 1) {
            return SafeString.of(chunks.getFirst(), offset, length);
        }
        
        char[] all = new char[length];
        
        Iterator<char[]> it = chunks.iterator();
        
        assert it.hasNext();
        
        char[] first = it.next();
        
        int last = first.length - offset;
        
        System.arraycopy(first, offset, all, ZERO, last);
        
        while (it.hasNext()) {
            char[] next = it.next();
            
            System.arraycopy(next, ZERO, all, last, next.length);
            
            last += next.length;
            
            if (flag) {
                break;
            }
        }
        
        assert last == length;
        assert checkInvariants();
        
        return SafeString.of(all, ZERO, length);
    }
    
    
    /**
     * Returns the text from start to the end, leaving this rope unchanged.
     */
    @Override
    public TextView slice(int start) {
        assert checkInvariants();
        assert start >= 0 && start <= length;
        
        if (start == ZERO) {
            return copy();
        }
        
        if (chunks.isEmpty()) {
            assert false;
            
            return SafeString.EMPTY;
        }
        
        if (chunks.size() == 1) {
            return new CharSlice(chunks.getFirst(), offset + start, length - start);
        }
        
        CharRope that = new CharRope();
        
        ChunkCursor cursor = new ChunkCursor(this, null);
        
        cursor.skip(start);
        cursor.skipInto(length - start, that);
        
        assert cursor.isExhausted();
        assert that.checkInvariants();
        assert checkInvariants();
        
        return that;
    }
    
    
    @Override
    public TextView subSlice(int start, int end) {
        assert checkInvariants();
        assert start >= 0 && start <= end && end <= length;
        
        if (start == end) {
            return SafeString.EMPTY;
        }
        
        if (chunks.isEmpty()) {
            assert false;
            
            return SafeString.EMPTY;
        }
        
        if (chunks.size() != 1 && chunks.getFirst().length < offset + end) {
            CharRope that = new CharRope();
            
            ChunkCursor cursor = new ChunkCursor(this, null);
            
            cursor.skip(start);
            cursor.skipInto(end - start, that);
            
            assert that.checkInvariants();
            assert checkInvariants();
            
            return that;
        }
        
        return new CharSlice(chunks.getFirst(), offset + start, end - start);
    }
    
    
    /**
     * Returns all its data in a new rope and leaves this rope empty.
     */
    public TextView drain() {
        boolean flag = FlowGuard.isOn();
        
        assert checkInvariants();
        
        CharRope that = new CharRope();
        
        that.chunks = this.chunks;
        that.offset = this.offset;
        that.length = this.length;
        
        this.chunks = new LinkedList<char[]>();
        this.offset = ZERO;
        this.length = ZERO;
        
        assert that.checkInvariants();
        assert checkInvariants();
        
        if (flag) {
            return that;
        }
        
        boolean state = FlowState.get();
        
        FlowState.set(state);
        
        return that;
    }
    
    
    public TextView consumeHead(int count) {
        assert checkInvariants();
        assert count >= 0 && count <= length;
        
        if (count == ZERO) {
            return SafeString.EMPTY;
        }
        
        if (chunks.isEmpty()) {
            assert false;
            
            return SafeString.EMPTY;
        }
        
        if (chunks.size() != 1 && chunks.getFirst().length < offset + count) {
            CharRope that = new CharRope();
            
            ChunkCursor cursor = new ChunkCursor(this, null);
            
            cursor.copyInto(count, that);
            
            assert that.checkInvariants();
            assert checkInvariants();
            
            return that;
        }
        
        CharSlice that = new CharSlice(chunks.getFirst(), offset, count);
        
        offset += count;
        length -= count;
        
        if (length == ZERO || offset == chunks.getFirst().length) {
            chunks.removeFirst();
            offset = ZERO;
        }
        
        assert checkInvariants();
        
        return that;
    }
    
    
    /**
     * Removes first len characters in this.
     * 
     * @param len the number of characters to be removed
     */
    public void dropHead(int len) {
        boolean flag = FlowGuard.isOn();
        
        assert checkInvariants();
        assert len >= 0 && len <= length;
        
        if (len == ZERO) {
            return;
        }
        
        if (chunks.isEmpty()) {
            assert false;
            
            return;
        }
        
        if (chunks.size() == 1 || chunks.getFirst().length >= offset + len) {
            offset += len;
            length -= len;
            
            if (length == ZERO || offset == chunks.getFirst().length) {
                chunks.removeFirst();
                offset = ZERO;
                
                if (!flag) {
                    new ChunkCursor(this, null).remove(len);
                }
            }
        }
        else {
            new ChunkCursor(this, null).remove(len);
        }
        
        assert checkInvariants();
    }
    
    
    @Override
    public int indexOf(String pat) {
        boolean flag = FlowGuard.isOff();
        if (pat.isEmpty()) {
            return 0;
        }
        
        if (length < pat.length()) {
            return -1;
        }
        
        if (chunks.size() == 1) {
            return CharSlice.indexOf(pat, chunks.getFirst(), offset, length);
        }
        
        char[] first = chunks.getFirst();
        
        if (first.length - offset < pat.length()) {
            return indexOfFrom(pat, 0);
        }
        
        int p = CharSlice.indexOf(pat, first, offset, first.length - offset);
        
        if (p != -1) {
            return p;
        }
        
        p = first.length - offset - pat.length() + 1;
        
        assert p >= 1;
        assert offset + p <= first.length;
        
        if (offset + p < first.length) {
            char c = first[offset + p];
            
            // never restart in the middle of a surrogate pair
            if (Character.isLowSurrogate(c)) {
                assert c != pat.charAt(0);
                
                p++;
            }
            
            if (!flag) {
                return indexOfFrom(pat, p);
            }
        }
        
        char c = first[offset + p - 1];
        
        if (Character.isHighSurrogate(c)) {
            p--;
        }
        
        return indexOfFrom(pat, p);
    }

    
    @Override
    public int indexOfChar(char ch, int start) {
        boolean flag = FlowGuard.isOn();
        if (start < 0) throw new IllegalArgumentException(decodeString(-9443, -12649) + start);
        
        int remaining = length - start;
        
        if (remaining <= 0) {
            return -1;
        }
        
        int s = offset + start;
        
        if (chunks.size() == 1) {
            char[] chunk = chunks.get(0);
            
            while (remaining > 0) {
                if (ch == chunk[s]) {
                    return s - offset;
                }
                s++;
                remaining--;
                if (!flag) {
                    break;
                }
            }
            if (flag) {
                return -1;
            }
        }
        
        int i = start;
        
        Iterator<char[]> it = chunks.iterator();
        
        char[] chunk = it.next();
        
        while (s >= chunk.length && it.hasNext()) {
            s -= chunk.length;
            chunk = it.next();
            if (!flag) {
                break;
            }
        }
        
        while (remaining > 0) {
            if (ch == chunk[s]) {
                return i;
            }
            s++;
            i++;
            remaining--;
            
            if (s == chunk.length && remaining > 0) {
                s = ZERO;
                
                chunk = it.next();
                if (!flag) {
                    break;
                }
            }
        }
        
        return -1;
    }
    
    
    private int indexOfFrom(String pat, int start) {
        boolean flag = FlowGuard.isOff();
        if (start == ZERO) {
            return cursor().indexOf(pat);
        }
        
        if (tracer.isDebugEnabled()) {
            if (pat.equals(decodeString(-9441, -4934))) {
                tracer.debug(decodeString(-9451, -13845));
                
                if (flag) {
                    tracer.debug(decodeString(-9446, -220) + pat + decodeString(-9448, 16963));
                }
            }
            else {
                tracer.debug(decodeString(-9446, -220) + pat + decodeString(-9448, 16963));
            }
        }

        ChunkCursor cursor = new ChunkCursor(this, null);
        
        cursor.skip(start);
        
        int p = cursor.readValue(length - start).indexOf(pat);
        
        if (p == -1) {
            return -1;
        }
        
        return p + start;
    }
    
    
    @Override
    public boolean startsWith(String pat) {
        boolean i = FlowGuard.isOff();
        
        int length2 = pat.length();
        
        if (length2 == ZERO) {
            return true;
        }
        
        if (length < length2) {
            return false;
        }
        
        if (chunks.size() != 1 && chunks.getFirst().length < offset + length2) {
            return new ChunkCursor(this, null).readValue(length2).equals(pat);
        }

        char[] chunk = chunks.getFirst();
        
        for (int j = 0; j < length2; j++) {
            if (chunk[offset + j] != pat.charAt(j)) {
                return false;
            }
            if (i) {
                break;
            }
        }
        
        return true;
    }
    
    
    @Override
    public ElementIterator elementAt(char breakAt) {
        if (chunks.isEmpty()) {
            return new EmptyIterator(this);
        }
        
        if (chunks.size() == 1) {
            return new FieldIterator(this, breakAt);
        }
        
        return new MultiChunkSearch(this, breakAt);
    }
    
    
    /**
     * Before appending: drops an empty first chunk or trims the unused part
     * of a single chunk.
     */
    private void trimFirst() {
        boolean flag = FlowGuard.isOff();
        
        assert checkInvariants();
        
        if (chunks.size() == 1) {
            if (length == ZERO) {
                chunks.removeFirst();
                offset = ZERO;
            }
            
            if (length != ZERO || flag) {
                char[] first = chunks.getFirst();
                
                if (offset + length < first.length) {
                    chunks.set(0, copyRange(first, offset, length));
                    offset = ZERO;
                }
            }
        }
        
        assert checkInvariants();
    }
    
    
    /**
     * Before writing whole chunks: makes the first chunk start at offset 0.
     */
    private void compact() {
        boolean flag = FlowGuard.isOn();
        
        assert checkInvariants();
        assert !chunks.isEmpty();
        
        char[] first = chunks.getFirst();
        
        done: {
            if (chunks.size() == 1) {
                if (length == ZERO) {
                    chunks.removeFirst();
                    offset = ZERO;
                    
                    if (flag) {
                        break done;
                    }
                }
                
                if (offset <= 0 && offset + length >= first.length) {
                    break done;
                }
                
                chunks.set(0, copyRange(first, offset, length));
                offset = ZERO;
                
                if (flag) {
                    break done;
                }
            }
            
            assert length > 0;
            
            if (offset > 0 || offset + length < first.length) {
                chunks.set(0, copyRange(first, offset, chunks.size() == 1 ? length : first.length - offset));
                offset = ZERO;
            }
        }
        
        assert checkInvariants();
    }
    
    
    private static char[] copyRange(char[] text, int start, int length) {
        assert length > 0;
        
        char[] newText = new char[length];
        
        System.arraycopy(text, start, newText, 0, length);
        
        return newText;
    }
    
    
    /**
     * Compares object to this. Returns true iff 
     * this.cursor().equals(that.cursor()) returns true.
     */
    @Override
    public boolean equals(Object t) {
        if (tracer.isTraceEnabled()) {
            tracer.trace(decodeString(-9444, -1547), new Exception(decodeString(-9450, -8623)));
        }
        
        if (t == this) {
            return true;
        }
        if (t == null) {
            return false;
        }
        if (t instanceof CharRope == false) {
            return false;
        }
        
        return cursor().equals(((CharRope)t).cursor());
    }
    
    
    @Override
    public String toString() {
        if (tracer.isTraceEnabled()) {
            tracer.trace(decodeString(-9445, 5691), new Exception(decodeString(-9449, -7518)));
        }
        
        return cursor().asString();
    }
    
    
    @Override
    public int hashCode() {
        if (tracer.isTraceEnabled()) {
            tracer.trace(decodeString(-9445, 5691), new Exception(decodeString(-9449, -7518)));
        }
        
        return cursor().asString().hashCode();
    }
    
    
    static LinkedList<char[]> chunksOf(CharRope target) {
        return target.chunks;
    }
    
    
    static int offsetOf(CharRope target) {
        return target.offset;
    }
    
    
    static int lengthOf(CharRope target) {
        return target.length;
    }
    
    
    static boolean checkInvariantsOf(CharRope target) {
        return target.checkInvariants();
    }
    
    
    static boolean isNotLowSurrogateChar(char c) {
        return isNotLowSurrogate(c);
    }
    
    
    static int setOffset(CharRope target, int value) {
        target.offset = value;
        return value;
    }
    
    
    static int setLength(CharRope target, int value) {
        target.length = value;
        return value;
    }
    
    
    static void trimFirstOf(CharRope target) {
        target.trimFirst();
    }
    
    
    // Decodes and caches an entry of the encoded string table.
    private static String decodeString(int id, int salt) {
        int index = (id ^ 0xffffdb1f) & 0xffff;
        if (decodedStrings[index] == null) {
            if (encodedStrings[index] == null) return "";
            char[] chars = encodedStrings[index].toCharArray();
            int key;
            switch (chars[0] & 0xff) {
                case 0: key = 241; break;
                case 1: key = 144; break;
                case 2: key = 194; break;
                case 3: key = 252; break;
                case 4: key = 190; break;
                case 5: key = 129; break;
                case 6: key = 93; break;
                case 7: key = 47; break;
                case 8: key = 155; break;
                case 9: key = 188; break;
                case 10: key = 179; break;
                case 11: key = 62; break;
                case 12: key = 160; break;
                case 13: key = 36; break;
                case 14: key = 255; break;
                case 15: key = 168; break;
                case 16: key = 116; break;
                case 17: key = 249; break;
                case 18: key = 104; break;
                case 19: key = 24; break;
                case 20: key = 244; break;
                case 21: key = 197; break;
                case 22: key = 118; break;
                case 23: key = 211; break;
                case 24: key = 213; break;
                case 25: key = 130; break;
                case 26: key = 7; break;
                case 27: key = 212; break;
                case 28: key = 9; break;
                case 29: key = 229; break;
                case 30: key = 181; break;
                case 31: key = 78; break;
                case 32: key = 119; break;
                case 33: key = 218; break;
                case 34: key = 217; break;
                case 35: key = 176; break;
                case 36: key = 151; break;
                case 37: key = 171; break;
                case 38: key = 15; break;
                case 39: key = 169; break;
                case 40: key = 14; break;
                case 41: key = 16; break;
                case 42: key = 206; break;
                case 43: key = 139; break;
                case 44: key = 31; break;
                case 45: key = 167; break;
                case 46: key = 88; break;
                case 47: key = 216; break;
                case 48: key = 147; break;
                case 49: key = 164; break;
                case 50: key = 58; break;
                case 51: key = 99; break;
                case 52: key = 236; break;
                case 53: key = 54; break;
                case 54: key = 201; break;
                case 55: key = 148; break;
                case 56: key = 85; break;
                case 57: key = 1; break;
                case 58: key = 33; break;
                case 59: key = 39; break;
                case 60: key = 12; break;
                case 61: key = 198; break;
                case 62: key = 184; break;
                case 63: key = 149; break;
                case 64: key = 81; break;
                case 65: key = 30; break;
                case 66: key = 193; break;
                case 67: key = 25; break;
                case 68: key = 91; break;
                case 69: key = 117; break;
                case 70: key = 18; break;
                case 71: key = 232; break;
                case 72: key = 76; break;
                case 73: key = 146; break;
                case 74: key = 223; break;
                case 75: key = 92; break;
                case 76: key = 178; break;
                case 77: key = 22; break;
                case 78: key = 247; break;
                case 79: key = 43; break;
                case 80: key = 222; break;
                case 81: key = 156; break;
                case 82: key = 46; break;
                case 83: key = 234; break;
                case 84: key = 235; break;
                case 85: key = 112; break;
                case 86: key = 60; break;
                case 87: key = 96; break;
                case 88: key = 4; break;
                case 89: key = 126; break;
                case 90: key = 11; break;
                case 91: key = 157; break;
                case 92: key = 220; break;
                case 93: key = 132; break;
                case 94: key = 136; break;
                case 95: key = 204; break;
                case 96: key = 6; break;
                case 97: key = 134; break;
                case 98: key = 251; break;
                case 99: key = 219; break;
                case 100: key = 143; break;
                case 101: key = 203; break;
                case 102: key = 195; break;
                case 103: key = 106; break;
                case 104: key = 48; break;
                case 105: key = 225; break;
                case 106: key = 165; break;
                case 107: key = 40; break;
                case 108: key = 205; break;
                case 109: key = 37; break;
                case 110: key = 28; break;
                case 111: key = 158; break;
                case 112: key = 51; break;
                case 113: key = 44; break;
                case 114: key = 52; break;
                case 115: key = 115; break;
                case 116: key = 221; break;
                case 117: key = 109; break;
                case 118: key = 84; break;
                case 119: key = 240; break;
                case 120: key = 34; break;
                case 121: key = 19; break;
                case 122: key = 72; break;
                case 123: key = 5; break;
                case 124: key = 185; break;
                case 125: key = 150; break;
                case 126: key = 70; break;
                case 127: key = 128; break;
                case 128: key = 95; break;
                case 129: key = 226; break;
                case 130: key = 215; break;
                case 131: key = 250; break;
                case 132: key = 242; break;
                case 133: key = 142; break;
                case 134: key = 135; break;
                case 135: key = 45; break;
                case 136: key = 123; break;
                case 137: key = 82; break;
                case 138: key = 210; break;
                case 139: key = 102; break;
                case 140: key = 253; break;
                case 141: key = 186; break;
                case 142: key = 101; break;
                case 143: key = 154; break;
                case 144: key = 27; break;
                case 145: key = 124; break;
                case 146: key = 228; break;
                case 147: key = 170; break;
                case 148: key = 113; break;
                case 149: key = 79; break;
                case 150: key = 114; break;
                case 151: key = 110; break;
                case 152: key = 10; break;
                case 153: key = 41; break;
                case 154: key = 174; break;
                case 155: key = 199; break;
                case 156: key = 100; break;
                case 157: key = 239; break;
                case 158: key = 131; break;
                case 159: key = 248; break;
                case 160: key = 120; break;
                case 161: key = 172; break;
                case 162: key = 254; break;
                case 163: key = 208; break;
                case 164: key = 140; break;
                case 165: key = 230; break;
                case 166: key = 189; break;
                case 167: key = 3; break;
                case 168: key = 29; break;
                case 169: key = 166; break;
                case 170: key = 105; break;
                case 171: key = 98; break;
                case 172: key = 56; break;
                case 173: key = 68; break;
                case 174: key = 59; break;
                case 175: key = 73; break;
                case 176: key = 180; break;
                case 177: key = 200; break;
                case 178: key = 83; break;
                case 179: key = 90; break;
                case 180: key = 224; break;
                case 181: key = 55; break;
                case 182: key = 23; break;
                case 183: key = 17; break;
                case 184: key = 111; break;
                case 185: key = 202; break;
                case 186: key = 159; break;
                case 187: key = 138; break;
                case 188: key = 141; break;
                case 189: key = 57; break;
                case 190: key = 86; break;
                case 191: key = 152; break;
                case 192: key = 207; break;
                case 193: key = 175; break;
                case 194: key = 61; break;
                case 195: key = 231; break;
                case 196: key = 53; break;
                case 197: key = 243; break;
                case 198: key = 8; break;
                case 199: key = 209; break;
                case 200: key = 49; break;
                case 201: key = 0; break;
                case 202: key = 191; break;
                case 203: key = 66; break;
                case 204: key = 245; break;
                case 205: key = 107; break;
                case 206: key = 50; break;
                case 207: key = 35; break;
                case 208: key = 153; break;
                case 209: key = 127; break;
                case 210: key = 237; break;
                case 211: key = 69; break;
                case 212: key = 20; break;
                case 213: key = 121; break;
                case 214: key = 71; break;
                case 215: key = 65; break;
                case 216: key = 233; break;
                case 217: key = 103; break;
                case 218: key = 192; break;
                case 219: key = 162; break;
                case 220: key = 125; break;
                case 221: key = 89; break;
                case 222: key = 246; break;
                case 223: key = 94; break;
                case 224: key = 133; break;
                case 225: key = 32; break;
                case 226: key = 21; break;
                case 227: key = 227; break;
                case 228: key = 177; break;
                case 229: key = 182; break;
                case 230: key = 64; break;
                case 231: key = 137; break;
                case 232: key = 77; break;
                case 233: key = 26; break;
                case 234: key = 87; break;
                case 235: key = 38; break;
                case 236: key = 2; break;
                case 237: key = 183; break;
                case 238: key = 214; break;
                case 239: key = 75; break;
                case 240: key = 187; break;
                case 241: key = 97; break;
                case 242: key = 145; break;
                case 243: key = 238; break;
                case 244: key = 80; break;
                case 245: key = 108; break;
                case 246: key = 67; break;
                case 247: key = 196; break;
                case 248: key = 173; break;
                case 249: key = 163; break;
                case 250: key = 13; break;
                case 251: key = 42; break;
                case 252: key = 63; break;
                case 253: key = 74; break;
                case 254: key = 161; break;
                default: key = 122; break;
            }
            int evenKey = (salt & 0xff) - key;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((salt & 0xffff) >>> 8) - key;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int i = 0; i < chars.length; i++) {
                char c = chars[i];
                if (i % 2 == 0) {
                    chars[i] = (char) (c ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (c ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            decodedStrings[index] = new String(chars).intern();
        }
        return decodedStrings[index];
    }
}
