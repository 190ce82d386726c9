/*
 * Tests the incremental packet decoder, the growable packet buffer and the connectors' cleanup
 * after a failed connect. The decoder is fed a PUBLISH followed by a PINGRESP one byte at a time.
 * It must answer NEED_DATA until each packet is whole, then COMPLETED with an equal packet, and
 * ERROR on malformed input. The buffer tests check that growing keeps the bytes already written.
 */
package com.soldanor.mqtt_client.internal.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldanor.mqtt_client.buffer.PacketBuffer;
import com.soldanor.mqtt_client.packet.ControlPacketImpl;
import com.soldanor.mqtt_client.packet.Message;
import com.soldanor.mqtt_client.packet.PingResp;
import com.soldanor.mqtt_client.packet.Publish;
import com.soldanor.mqtt_client.packet.QoS;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousChannelGroup;
import java.nio.channels.UnresolvedAddressException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class PacketDecoderTest {

    @Test
    void decodesPacketsFedOneByteAtATime() {
        // Remaining length here is 2 + 1 for the topic, 2 for packet id 3 and 300 payload bytes,
        // 305 in all. That needs the two-byte length encoding, so the decoder has to join a
        // multi-byte length split across calls.
        Publish publish = new Publish(3, new Message("t", new byte[300], QoS.EXACTLY_ONCE, false));
        byte[] first = publish.encode();
        byte[] second = new PingResp().encode();
        // Both encodings are laid back to back in one buffer, then flipped so reading starts at
        // the first byte.
        ByteBuffer wire = ByteBuffer.allocate(first.length + second.length).put(first).put(second);
        wire.flip();

        PacketDecoder decoder = new PacketDecoder();
        List<Object> packets = new ArrayList<>();
        while (wire.hasRemaining()) {
            // Each call sees a fresh one-byte buffer, so the same decoder must carry the partial
            // packet from call to call.
            ReadResult result = decoder.decodeBuffer(ByteBuffer.wrap(new byte[] { wire.get() }));
            if (result.getState() == ResultState.COMPLETED) {
                packets.add(result.getPacket());
            } else {
                // Any call that does not finish a packet must ask for more data and never report
                // an error.
                assertEquals(ResultState.NEED_DATA, result.getState());
            }
        }
        assertEquals(2, packets.size());
        assertEquals(publish, packets.get(0));
        assertEquals(new PingResp(), packets.get(1));
    }

    @Test
    void rejectsFiveByteRemainingLengthAndBadType() {
        // A PUBLISH header is followed by four length bytes that all have the continuation bit
        // set, then a fifth. That is one more than the four bytes a remaining length may take.
        ReadResult tooLong = new PacketDecoder().decodeBuffer(ByteBuffer.wrap(
                new byte[] { 0x30, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, 0x01 }));
        assertEquals(ResultState.ERROR, tooLong.getState());
        // Header 0xf0 has type nibble 15, which the decoder must refuse.
        assertEquals(ResultState.ERROR, new PacketDecoder().decodeBuffer(ByteBuffer.wrap(new byte[] { (byte) 0xf0, 0 })).getState());
    }

    @Test
    void packetBufferEnsuresItsCapacityKeepingTheBytesItHolds() {
        PacketBuffer buffer = new PacketBuffer(null, ByteBuffer.allocate(4), 0);
        // With three bytes held in a four-byte buffer, asking for 4 changes nothing, while asking
        // for 6 grows it to exactly 6.
        buffer.put(new byte[] { 1, 2, 3 }).ensureCapacity(4);
        assertEquals(4, buffer.getCapacity());
        buffer.ensureCapacity(6);
        assertEquals(6, buffer.getCapacity());
        // ByteBuffer equality compares the remaining bytes, so after flip this checks that exactly
        // 1, 2, 3 survived the growth.
        assertEquals(ByteBuffer.wrap(new byte[] { 1, 2, 3 }), buffer.flip().getBuffer());
    }

    @Test
    void packetBufferExpandsToTheSizeAskedOnceResizesAreCounted() {
        // Both statics are shared by every test in the JVM, so they are saved here and restored in
        // finally.
        boolean counting = ControlPacketImpl.countResizes;
        int resizes = PacketBuffer.resizeCount;
        ControlPacketImpl.countResizes = true;
        try {
            PacketBuffer buffer = new PacketBuffer(null, ByteBuffer.allocate(4), 0);
            // Expanding to 8 and then 20 must leave room for 17 more bytes after the 3 held.
            // Writing them ends at position 20, with the first three bytes unchanged.
            buffer.put(new byte[] { 1, 2, 3 }).expand(8);
            buffer.expand(20);
            buffer.put(new byte[17]);
            assertEquals(20, buffer.getPosition());
            // limit(3) narrows the comparison to the bytes written first, since the 17 zeros
            // follow them.
            assertEquals(ByteBuffer.wrap(new byte[] { 1, 2, 3 }), buffer.flip().getBuffer().limit(3));
        } finally {
            ControlPacketImpl.countResizes = counting;
            PacketBuffer.resizeCount = resizes;
        }
    }

    @Test
    void connectorsCloseTheirChannelWhenTheBrokerAddressDoesNotResolve() throws Exception {
        AsynchronousChannelGroup group = AsynchronousChannelGroup.withThreadPool(Executors.newSingleThreadExecutor());
        IoChannelManager manager = new IoChannelManager(null, null, group);
        // createUnresolved does no lookup, so each connect fails with UnresolvedAddressException.
        // That is the path on which the connectors must close their channel.
        InetSocketAddress broker = InetSocketAddress.createUnresolved("broker.invalid", 1883);
        assertThrows(UnresolvedAddressException.class, () -> new SyncConnector(manager).accept(broker, null));
        assertThrows(UnresolvedAddressException.class, () -> new AsyncConnector(manager).accept(broker, null));
        // a group terminates once every channel opened in it is closed
        group.shutdown();
        // If either connector left its channel open, the group could not terminate and this would
        // return false after 5 seconds.
        assertTrue(group.awaitTermination(5, TimeUnit.SECONDS));
    }
}
