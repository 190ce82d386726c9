/*
 * Carries out one push request for a device and records its outcome on the request. process()
 * opens a store transaction, runs the manager operation chosen by the request type, and throws if
 * the request has timed out meanwhile. Otherwise it commits and stores the result. After the
 * commit it dispatches registry events built from that result, then runs the request's attached
 * commands in transactions of their own. A failing command is logged and rolled back without
 * changing the request's outcome. Failures of the main operation roll its transaction back and
 * become the request's error, except a timeout. The fixed message text comes from decode(), which
 * unpacks a static string table on first use and caches it.
 */
package com.soldanor.mpn.device;

import com.soldanor.subscription.ErrorCode;
import com.soldanor.mpn.DeviceStatusUpdate;
import com.soldanor.mpn.ProtocolException;
import com.soldanor.mpn.PushRequest;
import com.soldanor.operations.FeatureException;
import com.soldanor.mpn.registry.DeviceChangedEvent;
import com.soldanor.mpn.registry.DeviceEvent;
import com.soldanor.mpn.registry.SubscriptionActivatedEvent;
import com.soldanor.mpn.registry.SubscriptionDeactivatedEvent;
import com.soldanor.mpn.registry.SubscriptionModifiedEvent;
import com.soldanor.mpndb.DatabaseException;
import com.soldanor.mpndb.MpnDbException;
import com.soldanor.mpndb.Transaction;
import com.soldanor.mpndb.transport.AbstractCommand;
import com.soldanor.timer.Message;

import java.util.Iterator;

/**
 * Message processed on behalf of an {@link MpnDeviceManager}: it applies the operation of a
 * request inside a store transaction, publishes the resulting events and then runs the
 * commands attached to the request.
 */
class SubscriptionTask extends Message {
    /**
     * Intermediate strings built by the static initializer, one per slot in 0..21; decode()
     * applies a second, seed-driven XOR pass to the slot it selects.
     */
    private static final String[] ENCODED;
    /**
     * Lazily filled cache parallel to ENCODED; a null slot means that index has not been decoded
     * yet.
     */
    private static final String[] DECODED;

    static {
        // Twenty-two slots, matching DECODED. The segments across both blocks must not exceed
        // this, or the store into strings throws ArrayIndexOutOfBoundsException.
        String[] strings = new String[22];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        // Length of the first segment is preset here. Each later length is read from the character
        // that follows the previous segment.
        char segmentLength = '\u0013';
        // Starts at -1 because every pass increments position before reading. The first segment
        // therefore starts at 0, and later segments skip their length character.
        int position = -1;
        int key = 85;
        boolean lastBlock = false;
        // The condition only guards a block with no data. Otherwise the loop leaves through the
        // break after the second block's final segment.
        while (dataLength > 0) {
            position++;
            // Worked trace: with segmentLength 19 and position 0 this takes substring(0, 19).
            // Position then becomes 19, the char there gives the next length, and the next pass
            // reads from 20.
            char[] chars = data.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            // A do-while touches chars[0] before testing the length, so every segment must hold at
            // least one character.
            do {
                int mask;
                // The mask cycles with period 7 over the position inside the segment and restarts
                // at 0 for each new segment.
                switch (index % 7) {
                    case 0:
                        mask = 58;
                        break;
                    case 1:
                        mask = 83;
                        break;
                    case 2:
                        mask = 125;
                        break;
                    case 3:
                        mask = 60;
                        break;
                    case 4:
                        mask = 2;
                        break;
                    case 5:
                        mask = 1;
                        break;
                    default:
                        mask = 102;
                        break;
                }
                // Each char is XORed with key ^ mask, and the key stays fixed for the whole block.
                // For example, key 85 and mask 58 at index 0 give 85 ^ 58 = 111.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Interning lets equal strings share one instance.
            strings[count++] = new String(chars).intern();
            // Steps past the segment just read. If data remains, the character at the new position
            // is the next segment's length.
            if ((position += segmentLength) < dataLength) {
                segmentLength = data.charAt(position);
                continue;
            }
            // The first exhausted block switches to the second one; exhausting the second block
            // ends the loop.
            if (lastBlock) {
                break;
            }
            // second block of encoded strings, read with another key
            data = "";
            dataLength = "".length();
            segmentLength = '2';
            // Reset to -1 for the same pre-increment reason as at the start. The new key and
            // length apply only to the second block.
            position = -1;
            key = 37;
            lastBlock = true;
        }
        // ENCODED keeps the intermediate form; the final pass is deferred to decode() so each
        // string is finished only when first needed.
        ENCODED = strings;
        DECODED = new String[22];
    }

    /**
     * Decodes (once, then from cache) the string selected by the given id.
     */
    private static String decode(int id, int seed) {
        // The slot comes from id XOR 0x17ad, kept to 16 bits. For example, 6061 is 0x17ad and maps
        // to 0, 6079 maps to 0x12 = 18, and 6072 maps to 21. Every id passed in process() lands
        // inside 0..21.
        int index = (id ^ 0x17ad) & 0xffff;
        // Finished strings are computed once and afterwards served from DECODED.
        if (DECODED[index] == null) {
            // An empty slot returns an empty string and leaves DECODED null, so later calls for
            // that index check again.
            if (ENCODED[index] == null) return "";
            char[] chars = ENCODED[index].toCharArray();
            int base;
            // The low 8 bits of the first character pick a base from a 256-entry table. Values
            // 0..254 are listed, and only 255 reaches the default.
            switch (chars[0] & 0xff) {
                case 0:
                    base = 109;
                    break;
                case 1:
                    base = 82;
                    break;
                case 2:
                    base = 55;
                    break;
                case 3:
                    base = 147;
                    break;
                case 4:
                    base = 49;
                    break;
                case 5:
                    base = 154;
                    break;
                case 6:
                    base = 194;
                    break;
                case 7:
                    base = 108;
                    break;
                case 8:
                    base = 165;
                    break;
                case 9:
                    base = 243;
                    break;
                case 10:
                    base = 156;
                    break;
                case 11:
                    base = 90;
                    break;
                case 12:
                    base = 125;
                    break;
                case 13:
                    base = 4;
                    break;
                case 14:
                    base = 246;
                    break;
                case 15:
                    base = 226;
                    break;
                case 16:
                    base = 67;
                    break;
                case 17:
                    base = 20;
                    break;
                case 18:
                    base = 222;
                    break;
                case 19:
                    base = 61;
                    break;
                case 20:
                    base = 41;
                    break;
                case 21:
                    base = 104;
                    break;
                case 22:
                    base = 62;
                    break;
                case 23:
                    base = 96;
                    break;
                case 24:
                    base = 207;
                    break;
                case 25:
                    base = 186;
                    break;
                case 26:
                    base = 79;
                    break;
                case 27:
                    base = 3;
                    break;
                case 28:
                    base = 177;
                    break;
                case 29:
                    base = 59;
                    break;
                case 30:
                    base = 169;
                    break;
                case 31:
                    base = 166;
                    break;
                case 32:
                    base = 208;
                    break;
                case 33:
                    base = 210;
                    break;
                case 34:
                    base = 118;
                    break;
                case 35:
                    base = 12;
                    break;
                case 36:
                    base = 192;
                    break;
                case 37:
                    base = 252;
                    break;
                case 38:
                    base = 51;
                    break;
                case 39:
                    base = 111;
                    break;
                case 40:
                    base = 247;
                    break;
                case 41:
                    base = 28;
                    break;
                case 42:
                    base = 54;
                    break;
                case 43:
                    base = 33;
                    break;
                case 44:
                    base = 203;
                    break;
                case 45:
                    base = 95;
                    break;
                case 46:
                    base = 193;
                    break;
                case 47:
                    base = 135;
                    break;
                case 48:
                    base = 120;
                    break;
                case 49:
                    base = 231;
                    break;
                case 50:
                    base = 45;
                    break;
                case 51:
                    base = 162;
                    break;
                case 52:
                    base = 195;
                    break;
                case 53:
                    base = 197;
                    break;
                case 54:
                    base = 217;
                    break;
                case 55:
                    base = 137;
                    break;
                case 56:
                    base = 218;
                    break;
                case 57:
                    base = 139;
                    break;
                case 58:
                    base = 48;
                    break;
                case 59:
                    base = 5;
                    break;
                case 60:
                    base = 115;
                    break;
                case 61:
                    base = 158;
                    break;
                case 62:
                    base = 37;
                    break;
                case 63:
                    base = 78;
                    break;
                case 64:
                    base = 31;
                    break;
                case 65:
                    base = 134;
                    break;
                case 66:
                    base = 7;
                    break;
                case 67:
                    base = 168;
                    break;
                case 68:
                    base = 187;
                    break;
                case 69:
                    base = 200;
                    break;
                case 70:
                    base = 117;
                    break;
                case 71:
                    base = 75;
                    break;
                case 72:
                    base = 32;
                    break;
                case 73:
                    base = 224;
                    break;
                case 74:
                    base = 234;
                    break;
                case 75:
                    base = 211;
                    break;
                case 76:
                    base = 98;
                    break;
                case 77:
                    base = 102;
                    break;
                case 78:
                    base = 245;
                    break;
                case 79:
                    base = 50;
                    break;
                case 80:
                    base = 164;
                    break;
                case 81:
                    base = 238;
                    break;
                case 82:
                    base = 87;
                    break;
                case 83:
                    base = 97;
                    break;
                case 84:
                    base = 136;
                    break;
                case 85:
                    base = 181;
                    break;
                case 86:
                    base = 91;
                    break;
                case 87:
                    base = 42;
                    break;
                case 88:
                    base = 163;
                    break;
                case 89:
                    base = 191;
                    break;
                case 90:
                    base = 15;
                    break;
                case 91:
                    base = 159;
                    break;
                case 92:
                    base = 84;
                    break;
                case 93:
                    base = 123;
                    break;
                case 94:
                    base = 241;
                    break;
                case 95:
                    base = 29;
                    break;
                case 96:
                    base = 248;
                    break;
                case 97:
                    base = 86;
                    break;
                case 98:
                    base = 53;
                    break;
                case 99:
                    base = 18;
                    break;
                case 100:
                    base = 35;
                    break;
                case 101:
                    base = 170;
                    break;
                case 102:
                    base = 25;
                    break;
                case 103:
                    base = 100;
                    break;
                case 104:
                    base = 6;
                    break;
                case 105:
                    base = 74;
                    break;
                case 106:
                    base = 237;
                    break;
                case 107:
                    base = 161;
                    break;
                case 108:
                    base = 58;
                    break;
                case 109:
                    base = 43;
                    break;
                case 110:
                    base = 199;
                    break;
                case 111:
                    base = 149;
                    break;
                case 112:
                    base = 183;
                    break;
                case 113:
                    base = 21;
                    break;
                case 114:
                    base = 251;
                    break;
                case 115:
                    base = 121;
                    break;
                case 116:
                    base = 52;
                    break;
                case 117:
                    base = 13;
                    break;
                case 118:
                    base = 146;
                    break;
                case 119:
                    base = 153;
                    break;
                case 120:
                    base = 101;
                    break;
                case 121:
                    base = 240;
                    break;
                case 122:
                    base = 160;
                    break;
                case 123:
                    base = 205;
                    break;
                case 124:
                    base = 182;
                    break;
                case 125:
                    base = 219;
                    break;
                case 126:
                    base = 38;
                    break;
                case 127:
                    base = 233;
                    break;
                case 128:
                    base = 242;
                    break;
                case 129:
                    base = 130;
                    break;
                case 130:
                    base = 176;
                    break;
                case 131:
                    base = 212;
                    break;
                case 132:
                    base = 64;
                    break;
                case 133:
                    base = 155;
                    break;
                case 134:
                    base = 175;
                    break;
                case 135:
                    base = 66;
                    break;
                case 136:
                    base = 126;
                    break;
                case 137:
                    base = 229;
                    break;
                case 138:
                    base = 63;
                    break;
                case 139:
                    base = 27;
                    break;
                case 140:
                    base = 190;
                    break;
                case 141:
                    base = 112;
                    break;
                case 142:
                    base = 56;
                    break;
                case 143:
                    base = 235;
                    break;
                case 144:
                    base = 172;
                    break;
                case 145:
                    base = 221;
                    break;
                case 146:
                    base = 180;
                    break;
                case 147:
                    base = 85;
                    break;
                case 148:
                    base = 171;
                    break;
                case 149:
                    base = 1;
                    break;
                case 150:
                    base = 83;
                    break;
                case 151:
                    base = 93;
                    break;
                case 152:
                    base = 110;
                    break;
                case 153:
                    base = 209;
                    break;
                case 154:
                    base = 227;
                    break;
                case 155:
                    base = 19;
                    break;
                case 156:
                    base = 214;
                    break;
                case 157:
                    base = 113;
                    break;
                case 158:
                    base = 250;
                    break;
                case 159:
                    base = 151;
                    break;
                case 160:
                    base = 174;
                    break;
                case 161:
                    base = 8;
                    break;
                case 162:
                    base = 119;
                    break;
                case 163:
                    base = 198;
                    break;
                case 164:
                    base = 0;
                    break;
                case 165:
                    base = 65;
                    break;
                case 166:
                    base = 77;
                    break;
                case 167:
                    base = 24;
                    break;
                case 168:
                    base = 103;
                    break;
                case 169:
                    base = 46;
                    break;
                case 170:
                    base = 23;
                    break;
                case 171:
                    base = 143;
                    break;
                case 172:
                    base = 216;
                    break;
                case 173:
                    base = 60;
                    break;
                case 174:
                    base = 17;
                    break;
                case 175:
                    base = 88;
                    break;
                case 176:
                    base = 215;
                    break;
                case 177:
                    base = 223;
                    break;
                case 178:
                    base = 47;
                    break;
                case 179:
                    base = 202;
                    break;
                case 180:
                    base = 9;
                    break;
                case 181:
                    base = 44;
                    break;
                case 182:
                    base = 71;
                    break;
                case 183:
                    base = 39;
                    break;
                case 184:
                    base = 148;
                    break;
                case 185:
                    base = 228;
                    break;
                case 186:
                    base = 10;
                    break;
                case 187:
                    base = 249;
                    break;
                case 188:
                    base = 72;
                    break;
                case 189:
                    base = 152;
                    break;
                case 190:
                    base = 16;
                    break;
                case 191:
                    base = 34;
                    break;
                case 192:
                    base = 122;
                    break;
                case 193:
                    base = 144;
                    break;
                case 194:
                    base = 124;
                    break;
                case 195:
                    base = 255;
                    break;
                case 196:
                    base = 145;
                    break;
                case 197:
                    base = 26;
                    break;
                case 198:
                    base = 105;
                    break;
                case 199:
                    base = 232;
                    break;
                case 200:
                    base = 220;
                    break;
                case 201:
                    base = 230;
                    break;
                case 202:
                    base = 128;
                    break;
                case 203:
                    base = 213;
                    break;
                case 204:
                    base = 131;
                    break;
                case 205:
                    base = 132;
                    break;
                case 206:
                    base = 140;
                    break;
                case 207:
                    base = 239;
                    break;
                case 208:
                    base = 150;
                    break;
                case 209:
                    base = 22;
                    break;
                case 210:
                    base = 70;
                    break;
                case 211:
                    base = 167;
                    break;
                case 212:
                    base = 138;
                    break;
                case 213:
                    base = 184;
                    break;
                case 214:
                    base = 11;
                    break;
                case 215:
                    base = 73;
                    break;
                case 216:
                    base = 127;
                    break;
                case 217:
                    base = 92;
                    break;
                case 218:
                    base = 253;
                    break;
                case 219:
                    base = 236;
                    break;
                case 220:
                    base = 106;
                    break;
                case 221:
                    base = 142;
                    break;
                case 222:
                    base = 133;
                    break;
                case 223:
                    base = 254;
                    break;
                case 224:
                    base = 76;
                    break;
                case 225:
                    base = 14;
                    break;
                case 226:
                    base = 173;
                    break;
                case 227:
                    base = 107;
                    break;
                case 228:
                    base = 2;
                    break;
                case 229:
                    base = 114;
                    break;
                case 230:
                    base = 157;
                    break;
                case 231:
                    base = 57;
                    break;
                case 232:
                    base = 116;
                    break;
                case 233:
                    base = 188;
                    break;
                case 234:
                    base = 185;
                    break;
                case 235:
                    base = 80;
                    break;
                case 236:
                    base = 204;
                    break;
                case 237:
                    base = 225;
                    break;
                case 238:
                    base = 196;
                    break;
                case 239:
                    base = 179;
                    break;
                case 240:
                    base = 178;
                    break;
                case 241:
                    base = 141;
                    break;
                case 242:
                    base = 40;
                    break;
                case 243:
                    base = 201;
                    break;
                case 244:
                    base = 99;
                    break;
                case 245:
                    base = 89;
                    break;
                case 246:
                    base = 189;
                    break;
                case 247:
                    base = 68;
                    break;
                case 248:
                    base = 30;
                    break;
                case 249:
                    base = 36;
                    break;
                case 250:
                    base = 244;
                    break;
                case 251:
                    base = 94;
                    break;
                case 252:
                    base = 206;
                    break;
                case 253:
                    base = 69;
                    break;
                case 254:
                    base = 81;
                    break;
                default:
                    base = 129;
                    break;
            }
            // The even-position key is the seed's low byte minus base, wrapped into 0..255. Take
            // seed -24707: masked to 16 bits it is 0x9F7D, so the low byte is 125 and the high
            // byte 159. With a base of 200, evenKey is 125 - 200 + 256 = 181.
            int evenKey = (seed & 0xff) - base;
            if (evenKey < 0) {
                evenKey += 256;
            }
            // The odd-position key uses the seed's second byte the same way; masking with 0xffff
            // first keeps negative seeds in range. Continuing the example, oddKey is 159 - 200 +
            // 256 = 215.
            int oddKey = ((seed & 0xffff) >>> 8) - base;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Even and odd positions use separate key chains that evolve independently of each
            // other.
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    // The key is rotated right by 3 within 8 bits, then XORed with the character
                    // just produced. Each output therefore depends on all earlier outputs of the
                    // same parity, so the pass must run left to right. For example, 181 (10110101)
                    // rotates to 182 (10110110).
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    // Same step for odd positions, using and updating oddKey only.
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            // The cache is keyed by index alone, so later calls with the same id get this string
            // whatever seed they pass.
            DECODED[index] = new String(chars).intern();
        }
        return DECODED[index];
    }

    /**
     * Request whose state is checked for timeout and whose result, error and attached commands
     * this task reads or sets.
     */
    final Request request;
    /**
     * Its request type selects both the operation and the events; its current and new device
     * tokens decide whether case 1 merges. The subscription id and description are read through
     * request.getPushRequest() instead.
     */
    final PushRequest pushRequest;
    /**
     * Passed to every manager operation and to every event dispatched after the commit.
     */
    final String deviceId;
    /**
     * Passed to callSubscribe, and into the DetailedNotification built when the device token is
     * unchanged.
     */
    final boolean deviceFlag;
    /**
     * Store, config and the device operations are all reached through static MpnDeviceManager
     * accessors that take this manager.
     */
    final MpnDeviceManager manager;

    /**
     * messageFlag goes only to the Message constructor. The other arguments are stored as given.
     */
    SubscriptionTask(MpnDeviceManager manager, boolean messageFlag, Request request, PushRequest pushRequest, String deviceId, boolean deviceFlag) {
        super(messageFlag);
        this.manager = manager;
        this.request = request;
        this.pushRequest = pushRequest;
        this.deviceId = deviceId;
        this.deviceFlag = deviceFlag;
    }

    /**
     * Nothing is returned; the outcome reaches callers through request.setResult or
     * request.setError. Only throwables that escape the inner handlers propagate, after being
     * logged.
     */
    @Override
    public void process() {
        // when false, the fall-throughs below go on and the loops stop after their first element
        boolean isDisabled = Notification.isDisabled();
        // Declared outside the try so the handlers can roll it back. It is still null if begin()
        // itself throws; rollback then receives null, and any failure there is swallowed so the
        // original error is recorded.
        Transaction transaction = null;
        // Becomes true only once result, events and commands are all done, and selects the final
        // log line.
        boolean completed = false;
        try {
            try {
                MpnDeviceManager.getLogger().debug(decode(6061, 6235) + this.request.getId() + decode(6079, -24707) + this.request.getPushRequest().getDescription() + decode(6055, 18824));
                // One transaction covers the whole main operation; nothing is committed until the
                // timeout check passes.
                transaction = MpnDeviceManager.getStore(this.manager).begin();
                Notification result = null;
                // actionOrdinals maps the request type's enum ordinal to a case number 1..7. Any
                // other value runs no operation and leaves result null. The second switch uses the
                // same mapping, so events match the operation run here.
                switch (StatusOrdinals.actionOrdinals[this.pushRequest.getRequestType().ordinal()]) {
                    case 1:
                        // A merge happens only when a new token is present and differs from the
                        // current one; a null or equal new token keeps the device as is.
                        if (this.pushRequest.getNewDeviceToken() != null && !this.pushRequest.getNewDeviceToken().equals(this.pushRequest.getDeviceToken())) {
                            // The merge outcome's message and code are carried into the result
                            // with its flag set to false.
                            ErrorDetail merged = MpnDeviceManager.callMergeDevice(this.manager, transaction, this.deviceId, this.request);
                            result = new DetailedNotification(merged.message, false, merged.code);
                        } else {
                            // For an unchanged token the result names the device itself, with code
                            // 0 and the caller's deviceFlag.
                            result = new DetailedNotification(this.deviceId, this.deviceFlag, 0);
                        }
                        break;
                    case 2:
                        // Suspension returns nothing, so any result here comes only from the
                        // subscribe call it falls into.
                        MpnDeviceManager.callSuspendDevice(this.manager, transaction, this.deviceId, this.request);
                        if (isDisabled) {
                            break;
                        }
                        // falls through
                    case 3:
                        // The second switch casts this result to NamedNotification.
                        result = MpnDeviceManager.callSubscribe(this.manager, transaction, this.deviceId, this.deviceFlag, this.request);
                        break;
                    case 4:
                        // The second switch iterates this result as a ListNotification of removed
                        // subscription ids.
                        result = MpnDeviceManager.callRemoveSubscriptions(this.manager, transaction, this.deviceId, this.request);
                        break;
                    case 5:
                        // Badge results produce no events; they are only stored on the request.
                        result = MpnDeviceManager.callResetBadge(this.manager, transaction, this.deviceId, this.request);
                        break;
                    case 6:
                        // Unlike the other operations, incrementing the badge receives no request.
                        result = MpnDeviceManager.callIncrementBadge(this.manager, transaction, this.deviceId);
                        break;
                    case 7:
                        // Leaves result null; the events for this case read the subscription id
                        // from the request instead.
                        MpnDeviceManager.callTriggerSubscription(this.manager, transaction, this.deviceId, this.request);
                        break;
                    default:
                        break;
                }
                // Checked after the operation but before commit, so work done for a request that
                // has already timed out is discarded. The ProtocolException handler below rolls
                // back and skips setError for this code.
                if (this.request.getState() == RequestState.TimedOut) {
                    throw new ProtocolException(decode(6059, -11376) + this.request.getId() + decode(6054, -5219), ErrorCode.TIMED_OUT);
                }
                // Committing before setResult and before any dispatch means the result is
                // published and events go out only after the store accepted the changes.
                MpnDeviceManager.getStore(this.manager).commit(transaction);
                // The result may be null for case 7 and for unmapped types.
                this.request.setResult(result);
                switch (StatusOrdinals.actionOrdinals[this.pushRequest.getRequestType().ordinal()]) {
                    case 1:
                        // The assert is checked only when assertions are enabled.
                        assert result != null;
                        // Without a new token no device-changed event is sent, and the switch ends
                        // here.
                        if (this.pushRequest.getNewDeviceToken() == null) {
                            break;
                        }
                        // text holds either the merge message or, for an unchanged token, the
                        // device id.
                        DetailedNotification detailed = (DetailedNotification) result;
                        MpnDeviceManager.getConfig(this.manager).dispatch(new DeviceChangedEvent(detailed.text));
                        if (isDisabled) {
                            break;
                        }
                        // falls through
                    case 2:
                        // Device-level event for the suspended device.
                        MpnDeviceManager.getConfig(this.manager).dispatch(new DeviceEvent(this.deviceId));
                        if (isDisabled) {
                            break;
                        }
                        // falls through
                    case 3:
                        assert result != null;
                        // The subscription id is read from the request's own push request, not
                        // from the pushRequest field.
                        String subscriptionId = this.request.getPushRequest().getSubscriptionId();
                        NamedNotification named = (NamedNotification) result;
                        // A known subscription id or the result's flag adds a modification event,
                        // sent before the activation event.
                        if (subscriptionId != null || named.flag) {
                            MpnDeviceManager.getConfig(this.manager).dispatch(new SubscriptionModifiedEvent(this.deviceId, named.name));
                            if (isDisabled) {
                                break;
                            }
                        }
                        // Activation is dispatched whether or not the modification event was sent.
                        MpnDeviceManager.getConfig(this.manager).dispatch(new SubscriptionActivatedEvent(this.deviceId, named.name));
                        if (isDisabled) {
                            break;
                        }
                        // falls through
                    case 4:
                        assert result != null;
                        // Items are cast to String, and one deactivation event is built per
                        // removed id in list order.
                        Iterator iterator = ((ListNotification) result).items.iterator();
                        while (iterator.hasNext()) {
                            String removedId = (String) iterator.next();
                            MpnDeviceManager.getConfig(this.manager).dispatch(new SubscriptionDeactivatedEvent(this.deviceId, removedId));
                            if (!isDisabled) {
                                break;
                            }
                        }
                        if (isDisabled) {
                            break;
                        }
                        // falls through
                    case 7:
                        // Case 7 names the subscription from the request, since its result is
                        // null.
                        String currentId = this.request.getPushRequest().getSubscriptionId();
                        MpnDeviceManager.getConfig(this.manager).dispatch(new SubscriptionModifiedEvent(this.deviceId, currentId));
                        break;
                    default:
                        break;
                }
                // Commands run only after the main commit. Failure in one command neither undoes
                // the main operation nor changes the result already set on the request.
                Iterator commands = this.request.getCommands().iterator();
                do {
                    if (!commands.hasNext()) {
                        break;
                    }
                    AbstractCommand command = (AbstractCommand) commands.next();
                    Transaction commandTransaction = null;
                    try {
                        // begin() sits inside the try, so a failing begin reaches the same
                        // handlers with commandTransaction still null.
                        commandTransaction = MpnDeviceManager.getStore(this.manager).begin();
                        MpnDeviceManager.getConfig(this.manager).processCommand(commandTransaction, command);
                        MpnDeviceManager.getStore(this.manager).commit(commandTransaction);
                    } catch (MpnDbException | DatabaseException e) {
                        MpnDeviceManager.getLogger().error(decode(6049, -5498) + this.request.getId() + decode(6063, 4623) + e.getMessage(), e);
                        try {
                            MpnDeviceManager.getStore(this.manager).rollback(commandTransaction);
                        } catch (Throwable ignored) {
                        }
                    } catch (FeatureException e) {
                        // Feature failures are handled the same way: log, roll back the command's
                        // transaction, carry on.
                        MpnDeviceManager.getLogger().error(decode(6052, 14846) + this.request.getId() + decode(6078, -16780) + e.getMessage(), e);
                        try {
                            MpnDeviceManager.getStore(this.manager).rollback(commandTransaction);
                        } catch (Throwable ignored) {
                        }
                    } catch (RuntimeException e) {
                        // Runtime failures of a command are likewise contained to that command's
                        // transaction.
                        MpnDeviceManager.getLogger().error(decode(6050, 31121) + this.request.getId() + decode(6078, -16780) + e.getMessage(), e);
                        try {
                            MpnDeviceManager.getStore(this.manager).rollback(commandTransaction);
                        } catch (Throwable ignored) {
                        }
                    } catch (Error e) {
                        // Even an Error raised by a command is logged and rolled back here rather
                        // than propagated.
                        MpnDeviceManager.getLogger().error(decode(6076, -17304) + this.request.getId() + decode(6078, -16780) + e.getMessage(), e);
                        try {
                            MpnDeviceManager.getStore(this.manager).rollback(commandTransaction);
                        } catch (Throwable ignored) {
                        }
                    }
                } while (isDisabled);
                // Reached only when the operation, commit, events and command loop all finished
                // without an exception reaching the handlers below.
                completed = true;
            } catch (ProtocolException e) {
                // Covers the timeout thrown above as well as protocol errors from the operations.
                MpnDeviceManager.getLogger().error(decode(6053, 13216) + this.request.getId() + decode(6078, -16780) + e.getMessage(), e);
                try {
                    MpnDeviceManager.getStore(this.manager).rollback(transaction);
                } catch (Throwable ignored) {
                }
                // A timed-out request keeps its TimedOut state without an error attached; other
                // protocol codes are recorded as the error.
                if (e.getErrorCode() != ErrorCode.TIMED_OUT) {
                    this.request.setError(e);
                }
            } catch (DeviceStatusUpdate e) {
                // Device status failures are recorded on the request as they are.
                MpnDeviceManager.getLogger().error(decode(6057, -1712) + this.request.getId() + decode(6078, -16780) + e.getMessage(), e);
                try {
                    MpnDeviceManager.getStore(this.manager).rollback(transaction);
                } catch (Throwable ignored) {
                }
                this.request.setError(e);
            } catch (MpnDbException | DatabaseException e) {
                // Store exceptions are not exposed directly; they are wrapped in a
                // DeviceStatusUpdate that keeps the original as its cause.
                MpnDeviceManager.getLogger().error(decode(6077, 7388) + this.request.getId() + decode(6078, -16780) + e.getMessage(), e);
                try {
                    MpnDeviceManager.getStore(this.manager).rollback(transaction);
                } catch (Throwable ignored) {
                }
                this.request.setError(new DeviceStatusUpdate(decode(6060, -19246), e));
            } catch (RuntimeException e) {
                // Unchecked exceptions are rolled back and recorded unchanged as the request's
                // error.
                MpnDeviceManager.getLogger().error(decode(6073, 31889) + this.request.getId() + decode(6078, -16780) + e.getMessage(), e);
                try {
                    MpnDeviceManager.getStore(this.manager).rollback(transaction);
                } catch (Throwable ignored) {
                }
                this.request.setError(e);
            } catch (Error e) {
                // Errors are caught, rolled back and recorded rather than left to unwind the
                // message loop.
                MpnDeviceManager.getLogger().error(decode(6072, -24562) + this.request.getId() + decode(6078, -16780) + e.getMessage(), e);
                try {
                    MpnDeviceManager.getStore(this.manager).rollback(transaction);
                } catch (Throwable ignored) {
                }
                this.request.setError(e);
            }
        } catch (Throwable th) {
            // Reached by any throwable the inner handlers do not catch, including one raised
            // inside a handler. It logs the request's id, description and state, then rethrows.
            MpnDeviceManager.getLogger().info(decode(6058, -7346) + this.request.getId() + decode(6056, 9156) + this.request.getPushRequest().getDescription() + decode(6062, 14994) + this.request.getState());
            throw th;
        }
        // A failure handled above leaves completed false and produces the same log line as the
        // rethrow path.
        if (completed) {
            MpnDeviceManager.getLogger().info(decode(6051, 8729) + this.request.getId() + decode(6056, 9156) + this.request.getPushRequest().getDescription() + decode(6048, -13362) + this.request.getState());
        } else {
            MpnDeviceManager.getLogger().info(decode(6058, -7346) + this.request.getId() + decode(6056, 9156) + this.request.getPushRequest().getDescription() + decode(6062, 14994) + this.request.getState());
        }
    }
}
