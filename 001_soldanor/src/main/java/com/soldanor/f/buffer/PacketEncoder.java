package com.soldanor.f.buffer;

import com.soldanor.kernel.SizeUtils;
import com.soldanor.l.util.ByteSequence;
import com.soldanor.l.util.CharSymbol;
import com.soldanor.kernel.util.MessageBuffer;
import com.soldanor.l.util.NumberSequence;
import com.soldanor.session2.ConnectionHandle;
import com.soldanor.session.OutgoingUpdate;
import com.soldanor.session2.PacketBuilder;
import com.soldanor.g.cache.ItemStats;

import java.util.ArrayList;

/**
 * Encoder which formats the updates of an item (described by
 * {@link ItemStats} objects) into a packet.
 * 
 * Each update is first written to work buffers and then copied to the main
 * buffer by {@link #commit()}. {@link #getMessageCount()} returns the number
 * of messages copied to the main buffer.
 */
public class PacketEncoder extends PacketBuilder {
    private static final CharSymbol COMMA = new CharSymbol(',');
    private static final CharSymbol PIPE = new CharSymbol('|');
    private static final CharSymbol COLON = new CharSymbol(':');
    private static final CharSymbol NULL_MARK = new CharSymbol('N');
    private static final CharSymbol ZERO_MARK = new CharSymbol('0');
    private static final CharSymbol NAME_MARK = new CharSymbol('S');
    private static final NumberSequence RECORD_TYPE_A;
    private static final NumberSequence RECORD_TYPE_B;
    private static final NumberSequence RECORD_TYPE_C;

    static {
        String[] decoded = new String[3];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char chunkLength = '\u0002';
        int position = -1;
        while (true) {
            if (encodedLength == 0) { // the string table was left empty
                java.util.Arrays.fill(decoded, "");
                break;
            }
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            // each char is xor-ed with 124 and with one of seven keys in turn
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 113;
                        break;
                    case 1:
                        key = 18;
                        break;
                    case 2:
                        key = 2;
                        break;
                    case 3:
                        key = 9;
                        break;
                    case 4:
                        key = 101;
                        break;
                    case 5:
                        key = 115;
                        break;
                    default:
                        key = 65;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (124 ^ key));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            break;
        }
        RECORD_TYPE_A = new NumberSequence(decoded[1]);
        RECORD_TYPE_B = new NumberSequence(decoded[2]);
        RECORD_TYPE_C = new NumberSequence(decoded[0]);
    }
    
    /**
     * Main buffer, holding the packet being built.
     */
    private MessageBuffer outputBuffer;
    
    /**
     * Number of the messages in the main buffer.
     */
    private int messageCount;
    
    /**
     * Buffer for the current update when the item format requires the field
     * states to be written apart; created lazily.
     */
    private MessageBuffer snapshotBuffer;
    
    /**
     * Buffer for the current update.
     * 
     * @see #commit()
     */
    private MessageBuffer updateBuffer;
    
    /**
     * Number of messages written for the current update.
     * 
     * @see #commit()
     */
    private int pendingCount;
    
    /**
     * Creates and initializes a new packet encoder, with its buffers sized
     * for the specified content length.
     *
     */
    public PacketEncoder(long packetLength, long contentLength) {
        super(packetLength);
        this.outputBuffer = new MessageBuffer(
                SizeUtils.toInt(contentLength) + 10, true);
        this.messageCount = 0;
        this.snapshotBuffer = null;
        this.updateBuffer = new MessageBuffer(SizeUtils.toInt(contentLength), true);
        this.pendingCount = 0;
    }
    
    /**
     * This implementation also recreates the update buffer, if it was
     * disposed.
     */
    @Override
    public void setLengths(long packetLength, long contentLength) {
        super.setLengths(packetLength, contentLength);
        
        if (updateBuffer == null) {
            this.updateBuffer = new MessageBuffer(
                    SizeUtils.toInt(contentLength), true);
            this.pendingCount = 0;
        }
    }

    /**
     * Disposes updateBuffer and snapshotBuffer (if not null).
     */
    @Override
    public void disposeWorkBuffers() {
        if (snapshotBuffer != null) {
            snapshotBuffer.dispose();
            snapshotBuffer = null;
        }
        
        updateBuffer.dispose();
        updateBuffer = null;
    }

    /**
     * Empties outputBuffer, and snapshotBuffer and updateBuffer if not null.
     */
    @Override
    public void reset() {
        super.reset();
        
        outputBuffer.clear();
        this.messageCount = 0;
        if (snapshotBuffer != null)
            snapshotBuffer.clear();
        if (updateBuffer != null) {
            updateBuffer.clear();
            this.pendingCount = 0;
        }
    }
    
    /**
     * Disposes every buffer.
     */
    @Override
    public void dispose() {
        outputBuffer.dispose();
        
        if (snapshotBuffer != null)
            snapshotBuffer.dispose();
        
        if (updateBuffer != null)
            updateBuffer.dispose();
    }

    /**
     * Writes an update message to the work buffers.
     */
    @Override
    protected void encodeUpdate(
            ItemStats is, ArrayList<ByteSequence> updates, boolean isDelta, int j) {
        boolean init = TaskBuffer.isInitialized();

        updateBuffer.clear();
        pendingCount = 0;
        
        if (is.getFormat().isSplit()) {
            if (snapshotBuffer == null) {
                snapshotBuffer = new MessageBuffer(50, true);
                if (!init)
                    snapshotBuffer.clear();
            } else
                snapshotBuffer.clear();
            
            if (j > 0) {
                writeCountHeader(is, j, snapshotBuffer);
                pendingCount++;
            }
            writeUpdate(is, updates, true, snapshotBuffer, updateBuffer);
            pendingCount++;
            
            if (init)
                return;
        } else if (snapshotBuffer != null)
            snapshotBuffer.clear();
        
        if (j > 0) {
            writeCountHeader(is, j, updateBuffer);
            pendingCount++;
        }
        writeUpdate(is, updates, false, updateBuffer, null);
        pendingCount++;
    }

    /**
     * Writes the message built by {@link #writeEmptyHeader} to the update
     * buffer.
     */
    @Override
    protected void encodeEmpty(ItemStats stats) {
        updateBuffer.clear();
        if (snapshotBuffer != null)
            snapshotBuffer.clear();
        pendingCount = 0;
        
        writeEmptyHeader(stats, updateBuffer);
        pendingCount++;
    }
    
    /**
     * Writes the message built by {@link #writeDeleteHeader} to the update
     * buffer.
     */
    @Override
    protected void encodeDelete(ItemStats stats) {
        updateBuffer.clear();
        if (snapshotBuffer != null)
            snapshotBuffer.clear();
        pendingCount = 0;
        
        writeDeleteHeader(stats, updateBuffer);
        pendingCount++;
    }
    
    /**
     * Writes an update message to the specified buffer(s).
     * 
     * @param snapshot <code>true</code> if the field states are written to
     * the counted buffer, with only their length written to the main one.
     * @param main buffer receiving the message header.
     * @param counted buffer receiving the field states; null when
     * snapshot is false.
     */
    private static final void writeUpdate(ItemStats stats,
            ArrayList<ByteSequence> updates, boolean snapshot, MessageBuffer main, MessageBuffer counted) {
        main.append(stats.getPrefix());
        boolean productive = TaskBuffer.isUninitialized();
        NumberSequence secondaryKey = stats.getSecondaryKey();
        if (secondaryKey != null) {
            main.append(COMMA);
            main.append(secondaryKey);
        }
        main.append(COMMA);
        main.append(stats.getKey());
        if(snapshot) {
            writeFieldStates(stats, updates, counted);
            main.append(COLON);
            main.append(new NumberSequence(counted.length()));
            counted.append(MessageTokens.MESSAGE_END);
            if(!productive)
                return;
        }
        writeFieldValues(stats, updates, main);
        main.append(MessageTokens.MESSAGE_END);
    }
    
    /**
     * Writes each value preceded by a pipe.
     */
    private static final void writeFieldValues(ItemStats stats,
            ArrayList<ByteSequence> u, MessageBuffer dst) {
        boolean debug;
        debug = TaskBuffer.isInitialized();
        for (int i = 0; i < u.size(); i++) {
            dst.append(PIPE);
            dst.appendValue(u.get(i));
            if (!debug)
                break;
        }
    }
    /**
     * Writes the state of each field.
     */
    private static final void writeFieldStates(ItemStats stats,
            ArrayList<ByteSequence> u, MessageBuffer dst) {
        boolean debug;
        debug = TaskBuffer.isInitialized();
        
        ByteSequence value;
        /* For each field we write a pipe, then:
         * "S", the size, a pipe and the value when the field is not raw;
         * nothing for an unchanged value;
         * "N" for the null value;
         * "0" and a pipe for the empty value;
         * otherwise the byte count, a pipe and the bytes.
         */
        for (int i = 0; i < u.size(); i++) {
            dst.append(PIPE);
            value = u.get(i);
            fieldWritten: {
                if (!stats.getFormat().isRaw(i)) {
                    dst.append(NAME_MARK);
                    dst.append(new NumberSequence(value.getEscapedLength()));
                    dst.append(PIPE);
                    dst.appendValue(value);
                    if (debug)
                        break fieldWritten;
                }
                if (value != OutgoingUpdate.UNCHANGED) {
                    if (value == OutgoingUpdate.NULL_VALUE) {
                        dst.append(NULL_MARK);
                        if (debug)
                            break fieldWritten;
                    }
                    if (value == OutgoingUpdate.EMPTY_VALUE) {
                        dst.append(ZERO_MARK);
                        dst.append(PIPE);
                        if (debug)
                            break fieldWritten;
                    }
                    byte[] b = value.getValueBytes();
                    dst.append(new NumberSequence(
                            b.length));
                    dst.append(PIPE);
                    dst.append(b);
                }
            }
            if(!debug)
                break;
        }
    }

    /**
     * Writes to the specified buffer the message header which says how many
     * updates will follow.
     */
    private static final void writeCountHeader(ItemStats is, int j, MessageBuffer dst) {
         dst.append(is.getPrefix());
         NumberSequence secondaryKey = is.getSecondaryKey();
         if (secondaryKey != null) {
             dst.append(COMMA);
             dst.append(secondaryKey);
         }
         dst.append(COMMA);
         dst.append(is.getKey());
         dst.append(COMMA);
         dst.append(RECORD_TYPE_C);
         dst.append(new NumberSequence(j));
         dst.append(MessageTokens.MESSAGE_END);
    }
    
    /**
     * Writes to the specified buffer a message with no field data.
     */
    private static final void writeEmptyHeader(
            ItemStats stats, MessageBuffer dst) {
        dst.append(stats.getPrefix());
        NumberSequence secondaryKey = stats.getSecondaryKey();
        if (secondaryKey != null) {
            dst.append(COMMA);
            dst.append(secondaryKey);
        }
        dst.append(COMMA);
        dst.append(stats.getKey());
        dst.append(COMMA);
        dst.append(RECORD_TYPE_A);
        dst.append(MessageTokens.MESSAGE_END);
    }
    
    /**
     * Writes to the specified buffer a message with no field data, for an
     * item without secondary key.
     */
    private static final void writeDeleteHeader(
            ItemStats stats, MessageBuffer dst) {
        dst.append(stats.getPrefix());
        assert(stats.getSecondaryKey() == null);
        dst.append(COMMA);
        dst.append(stats.getKey());
        dst.append(COMMA);
        dst.append(RECORD_TYPE_B);
        dst.append(MessageTokens.MESSAGE_END);
    }

    /**
     * Returns whether the total length of the buffers is still below the
     * maximum length.
     */
    @Override
    protected boolean hasRoom() {
        int outputMessageLength = outputBuffer.length();
        int totalMessageLength = outputMessageLength + updateBuffer.length();
        if (snapshotBuffer != null)
            totalMessageLength += snapshotBuffer.length();
        return totalMessageLength < SizeUtils.toInt(getMaxLength());
    }
    

    /**
     * Copies the work buffers to the outputBuffer.
     */
    @Override
    protected void commit() {
        if (snapshotBuffer != null && !snapshotBuffer.isEmpty())
            outputBuffer.append(snapshotBuffer);
        outputBuffer.append(updateBuffer);
        this.messageCount += pendingCount;
    }

    /**
     * Writes the state message to the outputBuffer.
     */
    @Override
    protected void appendState(ConnectionHandle state) {
        outputBuffer.append(state.getHandler());
        outputBuffer.append(MessageTokens.MESSAGE_END);
        if (state.isActive()) {
            this.messageCount ++;
        }
    }

    /**
     * Appends the given buffer to the outputBuffer.
     */
    @Override
    protected void appendBuffer(MessageBuffer remoteBuffer, int count) {
        outputBuffer.append(remoteBuffer);
        this.messageCount += count;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MessageBuffer getBuffer() {
        return outputBuffer;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getMessageCount() {
        return messageCount;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getLength() {
        return SizeUtils.toLong(outputBuffer.length());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEmpty() {
        return outputBuffer.length() == 0;
    }
}
