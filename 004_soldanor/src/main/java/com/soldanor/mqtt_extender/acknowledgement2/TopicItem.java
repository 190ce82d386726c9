package com.soldanor.mqtt_extender.acknowledgement2;

import com.soldanor.mqtt_client.packet.ControlPacketImpl;
import com.soldanor.mqtt_client.packet.Message;
import com.soldanor.mqtt_client.packet.ProtocolException;
import com.soldanor.mqtt_client.packet.QoS;
import com.soldanor.mqtt_extender.util.PayloadDecoder;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public final class TopicItem {
    private static final String EMPTY_STRING = "";
    private static final int CONNECTION_FIELD_COUNT = 12;
    public static int parseCount;
    private boolean retained;
    private String filter;
    private ItemPrefix prefix;
    private String mode;
    private QoS qos;
    private int length;
    private String name;
    private String value;
    private String subject;
    private String field;
    private Message message;
    private static final String[] encodedStrings;
    private static final String[] decodedStrings;

    public static TopicItem newConnectionItem(String item, String prefixPart) {
        return parseItem(ItemPrefix.CONNECTION_ITEM_PREFIX, prefixPart + "" + item, true, CONNECTION_FIELD_COUNT);
    }

    public static TopicItem parseConnectionItem(String item) {
        return parseItem(ItemPrefix.CONNECTION_ITEM_PREFIX, item, false, CONNECTION_FIELD_COUNT);
    }

    public static TopicItem parseSubscribeItem(String item) {
        return parseItem(ItemPrefix.SUBSCRIBE_ITEM_PREFIX, item, false, 10);
    }

    public static TopicItem parseServiceItem(String item) {
        return parseItem(ItemPrefix.SERVICE_ITEM_PREFIX, item, false, 8);
    }

    public static TopicItem newSubscribeItem(String item, String prefixPart) {
        return parseItem(ItemPrefix.SUBSCRIBE_ITEM_PREFIX, prefixPart + "" + item, true, 10);
    }

    public static TopicItem newUnprefixedItem(String item, String prefixPart) {
        return parseItem((ItemPrefix)null, prefixPart + "" + item, true, 7);
    }

    private static TopicItem parseItem(ItemPrefix expectedPrefix, String item, boolean strict, int expectedCount) {
        String[] parts = org.apache.commons.lang.StringUtils.splitPreserveAllTokens(item, "");
        if (parts.length != expectedCount) {
            throw new ItemFormatException(decodeString(32453, -2776) + parts.length + "");
        } else {
            return fromParts(expectedPrefix, parts, strict);
        }
    }

    static String urlDecode(String text) {
        if ("".equals(text)) {
            return null;
        } else if ("".equals(text)) {
            return "";
        } else {
            try {
                return URLDecoder.decode(text, decodeString(32448, 21665));
            } catch (UnsupportedEncodingException exception) {
                throw new RuntimeException(exception);
            }
        }
    }

    static String urlEncode(String text) {
        if (text == null) {
            return "";
        } else if (text.isEmpty()) {
            return "";
        } else {
            try {
                return URLEncoder.encode(text, decodeString(32461, -23917));
            } catch (UnsupportedEncodingException exception) {
                throw new RuntimeException(exception);
            }
        }
    }

    static TopicItem fromParts(ItemPrefix expectedPrefix, String[] parts, boolean strict) {
        TopicItem item = new TopicItem();
        int index = 0;
        if (expectedPrefix != null) {
            String prefixToken = parts[index++];
            ItemPrefix parsedPrefix = ItemPrefix.fromPrefix(prefixToken);
            if (!expectedPrefix.equals(parsedPrefix)) {
                throw new ItemFormatException(decodeString(32454, -22539) + prefixToken + "");
            }

            item.prefix = parsedPrefix;
        }

        if (ItemPrefix.SUBSCRIBE_ITEM_PREFIX.equals(item.prefix)) {
            String qosToken = parts[index++];
            if (StringUtils.isNotEmpty(qosToken)) {
                try {
                    item.qos = QoS.fromValue(Integer.parseInt(qosToken));
                } catch (NumberFormatException | ProtocolException exception) {
                    throw new ItemFormatException(decodeString(32462, -18042) + qosToken + "");
                }
            }

            item.subject = urlDecode(parts[index++]);
        }

        if (ItemPrefix.CONNECTION_ITEM_PREFIX.equals(item.prefix)) {
            String qosToken = parts[index++];
            String topicToken = parts[index++];
            String retainedToken = parts[index++];
            String payloadToken = parts[index++];
            if (strict && StringUtils.isNotBlank(qosToken)) {
                QoS messageQos;

                try {
                    messageQos = QoS.fromValue(Integer.parseInt(qosToken));
                } catch (NumberFormatException | ProtocolException exception) {
                    throw new ItemFormatException(decodeString(32449, -25301) + qosToken + "");
                }

                boolean retainedMessage = retainedToken.equals("");
                byte[] payload = PayloadDecoder.getInstance().decode(payloadToken);
                item.message = new Message(urlDecode(topicToken), payload, messageQos, retainedMessage);
            }
        }

        item.name = parts[index++];
        item.field = urlDecode(parts[index++]);
        item.mode = urlDecode(parts[index++]);
        String retainedFlag = parts[index++];
        String filterToken = parts[index++];
        if (ItemPrefix.SUBSCRIBE_ITEM_PREFIX.equals(item.prefix) && StringUtils.isNotBlank(filterToken)) {
            throw new ItemFormatException(decodeString(32452, -3313) + filterToken + "");
        } else if (StringUtils.isEmpty(filterToken) && !retainedFlag.equals("")) {
            throw new ItemFormatException(decodeString(32460, 7314) + retainedFlag + "");
        } else {
            if (StringUtils.isEmpty(filterToken) && item.message != null) {
                throw new ItemFormatException(decodeString(32451, -24678));
            } else {
                item.retained = retainedFlag.equals("");
                item.filter = filterToken;
                String lengthToken = parts[index++];
                if (!StringUtils.isNumeric(lengthToken)) {
                    throw new ItemFormatException(decodeString(32450, -19094) + lengthToken + "");
                } else {
                    String valueToken = parts[index++];
                    if (strict && (StringUtils.isBlank(valueToken) || StringUtils.isBlank(lengthToken))) {
                        throw new ItemFormatException(decodeString(32463, 25200));
                    } else {
                        if (StringUtils.isBlank(lengthToken)) {
                            lengthToken = decodeString(32455, -12410);
                        }

                        item.length = Integer.parseInt(lengthToken);
                        item.value = valueToken;
                        if (ControlPacketImpl.countingEnabled) {
                            ++parseCount;
                        }

                        return item;
                    }
                }
            }
        }
    }

    TopicItem() {
    }

    @Override
    public boolean equals(Object other) {
        try {
            if (this == other) {
                return true;
            }
        } catch (ItemFormatException exception) {
            throw exception;
        }

        try {
            if (other == null) {
                return false;
            }
        } catch (ItemFormatException exception) {
            throw exception;
        }

        try {
            if (this.getClass() != other.getClass()) {
                return false;
            }
        } catch (ItemFormatException exception) {
            throw exception;
        }

        TopicItem item = (TopicItem)other;
        if (this.retained != item.retained) {
            return false;
        } else {
            try {
                if (this.filter == null) {
                    if (item.filter != null) {
                        return false;
                    }
                } else if (!this.filter.equals(item.filter)) {
                    return false;
                }
            } catch (ItemFormatException exception) {
                throw exception;
            }

            if (this.prefix != item.prefix) {
                return false;
            } else {
                try {
                    if (this.mode == null) {
                        if (item.mode != null) {
                            return false;
                        }
                    } else if (!this.mode.equals(item.mode)) {
                        return false;
                    }
                } catch (ItemFormatException exception) {
                    throw exception;
                }

                if (this.qos != item.qos) {
                    return false;
                } else if (this.length != item.length) {
                    return false;
                } else {
                    try {
                        if (this.name == null) {
                            if (item.name != null) {
                                return false;
                            }
                        } else if (!this.name.equals(item.name)) {
                            return false;
                        }
                    } catch (ItemFormatException exception) {
                        throw exception;
                    }

                    try {
                        if (this.value == null) {
                            if (item.value != null) {
                                return false;
                            }
                        } else if (!this.value.equals(item.value)) {
                            return false;
                        }
                    } catch (ItemFormatException exception) {
                        throw exception;
                    }

                    try {
                        if (this.subject == null) {
                            if (item.subject != null) {
                                return false;
                            }
                        } else if (!this.subject.equals(item.subject)) {
                            return false;
                        }
                    } catch (ItemFormatException exception) {
                        throw exception;
                    }

                    try {
                        if (this.field == null) {
                            if (item.field != null) {
                                return false;
                            }
                        } else if (!this.field.equals(item.field)) {
                            return false;
                        }
                    } catch (ItemFormatException exception) {
                        throw exception;
                    }

                    try {
                        if (this.message == null) {
                            if (item.message != null) {
                                return false;
                            }
                        } else if (!this.message.equals(item.message)) {
                            return false;
                        }

                        return true;
                    } catch (ItemFormatException exception) {
                        throw exception;
                    }
                }
            }
        }
    }

    public String getFilter() {
        return this.filter;
    }

    public String toRequestString() {
        return this.formatFields(!this.isFilterEmpty());
    }

    public String[] toStringArray() {
        int count = parseCount;
        List<String> list = new ArrayList<>();
        if (this.prefix != null) {
            try {
                switch (this.prefix) {
                    case SUBSCRIBE_ITEM_PREFIX:
                        list.add(org.apache.commons.lang.StringUtils.join(new String[]{this.prefix.getPrefix(), "", urlEncode(this.getSubject()), this.toRequestString()}, ""));
                        if (count == 0) {
                            break;
                        }
                    case CONNECTION_ITEM_PREFIX:
                        list.add(org.apache.commons.lang.StringUtils.join(new String[]{this.prefix.getPrefix(), "", "", "", "", this.toRequestString()}, ""));

                        try {
                            if (this.isFilterEmpty()) {
                                list.add(org.apache.commons.lang.StringUtils.join(new String[]{ItemPrefix.SERVICE_ITEM_PREFIX.getPrefix(), this.formatFields(true)}, ""));
                            }
                        } catch (ItemFormatException exception) {
                            throw exception;
                        }
                    default:
                        break;
                }
            } catch (ItemFormatException exception) {
                throw exception;
            }
        }

        return (String[])list.toArray(new String[0]);
    }

    public String getMode() {
        return this.mode;
    }

    public QoS getQos() {
        return this.qos;
    }

    public int getLength() {
        return this.length;
    }

    public String getName() {
        return this.name;
    }

    public String getValue() {
        return this.value;
    }

    public String getSubject() {
        return this.subject;
    }

    public String getField() {
        return this.field;
    }

    public Message getMessage() {
        return this.message;
    }

    @Override
    public int hashCode() {
        int count = parseCount;
        int result = 1;
        result = 31 * result + (this.retained ? 1231 : 1237);
        result = 31 * result + (this.filter == null ? 0 : this.filter.hashCode());
        result = 31 * result + (this.prefix == null ? 0 : this.prefix.hashCode());
        result = 31 * result + (this.mode == null ? 0 : this.mode.hashCode());
        result = 31 * result + (this.qos == null ? 0 : this.qos.hashCode());
        result = 31 * result + this.length;
        result = 31 * result + (this.name == null ? 0 : this.name.hashCode());
        result = 31 * result + (this.value == null ? 0 : this.value.hashCode());
        result = 31 * result + (this.subject == null ? 0 : this.subject.hashCode());
        result = 31 * result + (this.field == null ? 0 : this.field.hashCode());
        result = 31 * result + (this.message == null ? 0 : this.message.hashCode());
        if (count != 0) {
            ControlPacketImpl.countingEnabled = !ControlPacketImpl.countingEnabled;
        }

        return result;
    }

    public boolean isRetained() {
        return this.retained;
    }

    public boolean isFilterEmpty() {
        return StringUtils.isEmpty(this.filter);
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }

    private String formatFields(boolean withDetails) {
        String[] parts = new String[7];
        parts[0] = this.getName();
        parts[1] = urlEncode(this.getField());
        parts[2] = urlEncode(this.getMode());
        parts[3] = this.retained ? "" : "";
        parts[4] = this.getFilter();
        parts[5] = withDetails ? String.valueOf(this.getLength()) : "";
        parts[6] = withDetails ? this.getValue() : "";
        return StringUtils.join(parts, "");
    }

    // Lazily decodes and caches an entry of the encoded string table.
    private static String decodeString(int id, int seed) {
        int slot = (id ^ 0x7ec7) & 0xffff;
        if (decodedStrings[slot] == null) {
            char[] chars = encodedStrings[slot].toCharArray();
            int key;
            switch (chars[0] & 0xff) {
                case 0:
                    key = 38;
                    break;
                case 1:
                    key = 85;
                    break;
                case 2:
                    key = 255;
                    break;
                case 3:
                    key = 56;
                    break;
                case 4:
                    key = 143;
                    break;
                case 5:
                    key = 163;
                    break;
                case 6:
                    key = 60;
                    break;
                case 7:
                    key = 20;
                    break;
                case 8:
                    key = 156;
                    break;
                case 9:
                    key = 55;
                    break;
                case 10:
                    key = 103;
                    break;
                case 11:
                    key = 144;
                    break;
                case 12:
                    key = 0;
                    break;
                case 13:
                    key = 21;
                    break;
                case 14:
                    key = 82;
                    break;
                case 15:
                    key = 50;
                    break;
                case 16:
                    key = 203;
                    break;
                case 17:
                    key = 155;
                    break;
                case 18:
                    key = 242;
                    break;
                case 19:
                    key = 164;
                    break;
                case 20:
                    key = 253;
                    break;
                case 21:
                    key = 23;
                    break;
                case 22:
                    key = 186;
                    break;
                case 23:
                    key = 206;
                    break;
                case 24:
                    key = 246;
                    break;
                case 25:
                    key = 146;
                    break;
                case 26:
                    key = 84;
                    break;
                case 27:
                    key = 49;
                    break;
                case 28:
                    key = 89;
                    break;
                case 29:
                    key = 227;
                    break;
                case 30:
                    key = 168;
                    break;
                case 31:
                    key = 4;
                    break;
                case 32:
                    key = 172;
                    break;
                case 33:
                    key = 138;
                    break;
                case 34:
                    key = 26;
                    break;
                case 35:
                    key = 205;
                    break;
                case 36:
                    key = 37;
                    break;
                case 37:
                    key = 182;
                    break;
                case 38:
                    key = 95;
                    break;
                case 39:
                    key = 193;
                    break;
                case 40:
                    key = 195;
                    break;
                case 41:
                    key = 245;
                    break;
                case 42:
                    key = 115;
                    break;
                case 43:
                    key = 51;
                    break;
                case 44:
                    key = 40;
                    break;
                case 45:
                    key = 36;
                    break;
                case 46:
                    key = 117;
                    break;
                case 47:
                    key = 254;
                    break;
                case 48:
                    key = 100;
                    break;
                case 49:
                    key = 112;
                    break;
                case 50:
                    key = 175;
                    break;
                case 51:
                    key = 61;
                    break;
                case 52:
                    key = 14;
                    break;
                case 53:
                    key = 218;
                    break;
                case 54:
                    key = 214;
                    break;
                case 55:
                    key = 174;
                    break;
                case 56:
                    key = 215;
                    break;
                case 57:
                    key = 33;
                    break;
                case 58:
                    key = 9;
                    break;
                case 59:
                    key = 232;
                    break;
                case 60:
                    key = 57;
                    break;
                case 61:
                    key = 45;
                    break;
                case 62:
                    key = 74;
                    break;
                case 63:
                    key = 120;
                    break;
                case 64:
                    key = 151;
                    break;
                case 65:
                    key = 93;
                    break;
                case 66:
                    key = 101;
                    break;
                case 67:
                    key = 170;
                    break;
                case 68:
                    key = 46;
                    break;
                case 69:
                    key = 107;
                    break;
                case 70:
                    key = 252;
                    break;
                case 71:
                    key = 180;
                    break;
                case 72:
                    key = 250;
                    break;
                case 73:
                    key = 185;
                    break;
                case 74:
                    key = 71;
                    break;
                case 75:
                    key = 72;
                    break;
                case 76:
                    key = 64;
                    break;
                case 77:
                    key = 198;
                    break;
                case 78:
                    key = 122;
                    break;
                case 79:
                    key = 142;
                    break;
                case 80:
                    key = 200;
                    break;
                case 81:
                    key = 140;
                    break;
                case 82:
                    key = 30;
                    break;
                case 83:
                    key = 154;
                    break;
                case 84:
                    key = 32;
                    break;
                case 85:
                    key = 128;
                    break;
                case 86:
                    key = 221;
                    break;
                case 87:
                    key = 241;
                    break;
                case 88:
                    key = 118;
                    break;
                case 89:
                    key = 94;
                    break;
                case 90:
                    key = 70;
                    break;
                case 91:
                    key = 54;
                    break;
                case 92:
                    key = 67;
                    break;
                case 93:
                    key = 191;
                    break;
                case 94:
                    key = 173;
                    break;
                case 95:
                    key = 116;
                    break;
                case 96:
                    key = 124;
                    break;
                case 97:
                    key = 235;
                    break;
                case 98:
                    key = 39;
                    break;
                case 99:
                    key = 80;
                    break;
                case 100:
                    key = 10;
                    break;
                case 101:
                    key = 11;
                    break;
                case 102:
                    key = 53;
                    break;
                case 103:
                    key = 114;
                    break;
                case 104:
                    key = 127;
                    break;
                case 105:
                    key = 83;
                    break;
                case 106:
                    key = 7;
                    break;
                case 107:
                    key = 47;
                    break;
                case 108:
                    key = 13;
                    break;
                case 109:
                    key = 190;
                    break;
                case 110:
                    key = 207;
                    break;
                case 111:
                    key = 99;
                    break;
                case 112:
                    key = 162;
                    break;
                case 113:
                    key = 234;
                    break;
                case 114:
                    key = 197;
                    break;
                case 115:
                    key = 137;
                    break;
                case 116:
                    key = 77;
                    break;
                case 117:
                    key = 34;
                    break;
                case 118:
                    key = 157;
                    break;
                case 119:
                    key = 247;
                    break;
                case 120:
                    key = 217;
                    break;
                case 121:
                    key = 12;
                    break;
                case 122:
                    key = 113;
                    break;
                case 123:
                    key = 3;
                    break;
                case 124:
                    key = 90;
                    break;
                case 125:
                    key = 223;
                    break;
                case 126:
                    key = 17;
                    break;
                case 127:
                    key = 25;
                    break;
                case 128:
                    key = 243;
                    break;
                case 129:
                    key = 24;
                    break;
                case 130:
                    key = 88;
                    break;
                case 131:
                    key = 149;
                    break;
                case 132:
                    key = 86;
                    break;
                case 133:
                    key = 43;
                    break;
                case 134:
                    key = 196;
                    break;
                case 135:
                    key = 224;
                    break;
                case 136:
                    key = 150;
                    break;
                case 137:
                    key = 58;
                    break;
                case 138:
                    key = 123;
                    break;
                case 139:
                    key = 105;
                    break;
                case 140:
                    key = 97;
                    break;
                case 141:
                    key = 15;
                    break;
                case 142:
                    key = 220;
                    break;
                case 143:
                    key = 109;
                    break;
                case 144:
                    key = 145;
                    break;
                case 145:
                    key = 177;
                    break;
                case 146:
                    key = 181;
                    break;
                case 147:
                    key = 212;
                    break;
                case 148:
                    key = 16;
                    break;
                case 149:
                    key = 208;
                    break;
                case 150:
                    key = 201;
                    break;
                case 151:
                    key = 222;
                    break;
                case 152:
                    key = 239;
                    break;
                case 153:
                    key = 19;
                    break;
                case 154:
                    key = 65;
                    break;
                case 155:
                    key = 141;
                    break;
                case 156:
                    key = 236;
                    break;
                case 157:
                    key = 76;
                    break;
                case 158:
                    key = 62;
                    break;
                case 159:
                    key = 92;
                    break;
                case 160:
                    key = 59;
                    break;
                case 161:
                    key = 184;
                    break;
                case 162:
                    key = 91;
                    break;
                case 163:
                    key = 179;
                    break;
                case 164:
                    key = 73;
                    break;
                case 165:
                    key = 216;
                    break;
                case 166:
                    key = 27;
                    break;
                case 167:
                    key = 130;
                    break;
                case 168:
                    key = 35;
                    break;
                case 169:
                    key = 251;
                    break;
                case 170:
                    key = 104;
                    break;
                case 171:
                    key = 129;
                    break;
                case 172:
                    key = 5;
                    break;
                case 173:
                    key = 202;
                    break;
                case 174:
                    key = 166;
                    break;
                case 175:
                    key = 249;
                    break;
                case 176:
                    key = 211;
                    break;
                case 177:
                    key = 194;
                    break;
                case 178:
                    key = 158;
                    break;
                case 179:
                    key = 188;
                    break;
                case 180:
                    key = 28;
                    break;
                case 181:
                    key = 79;
                    break;
                case 182:
                    key = 66;
                    break;
                case 183:
                    key = 192;
                    break;
                case 184:
                    key = 187;
                    break;
                case 185:
                    key = 134;
                    break;
                case 186:
                    key = 69;
                    break;
                case 187:
                    key = 41;
                    break;
                case 188:
                    key = 238;
                    break;
                case 189:
                    key = 81;
                    break;
                case 190:
                    key = 147;
                    break;
                case 191:
                    key = 210;
                    break;
                case 192:
                    key = 126;
                    break;
                case 193:
                    key = 98;
                    break;
                case 194:
                    key = 171;
                    break;
                case 195:
                    key = 68;
                    break;
                case 196:
                    key = 119;
                    break;
                case 197:
                    key = 233;
                    break;
                case 198:
                    key = 78;
                    break;
                case 199:
                    key = 244;
                    break;
                case 200:
                    key = 6;
                    break;
                case 201:
                    key = 161;
                    break;
                case 202:
                    key = 131;
                    break;
                case 203:
                    key = 42;
                    break;
                case 204:
                    key = 165;
                    break;
                case 205:
                    key = 96;
                    break;
                case 206:
                    key = 75;
                    break;
                case 207:
                    key = 125;
                    break;
                case 208:
                    key = 231;
                    break;
                case 209:
                    key = 63;
                    break;
                case 210:
                    key = 160;
                    break;
                case 211:
                    key = 213;
                    break;
                case 212:
                    key = 167;
                    break;
                case 213:
                    key = 2;
                    break;
                case 214:
                    key = 18;
                    break;
                case 215:
                    key = 230;
                    break;
                case 216:
                    key = 178;
                    break;
                case 217:
                    key = 248;
                    break;
                case 218:
                    key = 135;
                    break;
                case 219:
                    key = 237;
                    break;
                case 220:
                    key = 102;
                    break;
                case 221:
                    key = 48;
                    break;
                case 222:
                    key = 148;
                    break;
                case 223:
                    key = 169;
                    break;
                case 224:
                    key = 87;
                    break;
                case 225:
                    key = 133;
                    break;
                case 226:
                    key = 225;
                    break;
                case 227:
                    key = 110;
                    break;
                case 228:
                    key = 189;
                    break;
                case 229:
                    key = 1;
                    break;
                case 230:
                    key = 31;
                    break;
                case 231:
                    key = 132;
                    break;
                case 232:
                    key = 204;
                    break;
                case 233:
                    key = 139;
                    break;
                case 234:
                    key = 29;
                    break;
                case 235:
                    key = 183;
                    break;
                case 236:
                    key = 152;
                    break;
                case 237:
                    key = 219;
                    break;
                case 238:
                    key = 136;
                    break;
                case 239:
                    key = 229;
                    break;
                case 240:
                    key = 153;
                    break;
                case 241:
                    key = 226;
                    break;
                case 242:
                    key = 52;
                    break;
                case 243:
                    key = 176;
                    break;
                case 244:
                    key = 121;
                    break;
                case 245:
                    key = 8;
                    break;
                case 246:
                    key = 228;
                    break;
                case 247:
                    key = 199;
                    break;
                case 248:
                    key = 106;
                    break;
                case 249:
                    key = 209;
                    break;
                case 250:
                    key = 44;
                    break;
                case 251:
                    key = 22;
                    break;
                case 252:
                    key = 108;
                    break;
                case 253:
                    key = 240;
                    break;
                case 254:
                    key = 111;
                    break;
                default:
                    key = 159;
                    break;
            }

            int evenKey = (seed & 0xff) - key;
            if (evenKey < 0) {
                evenKey += 256;
            }

            int oddKey = ((seed & 0xffff) >>> 8) - key;
            if (oddKey < 0) {
                oddKey += 256;
            }

            for (int index = 0; index < chars.length; index++) {
                if (index % 2 == 0) {
                    chars[index] = (char)(chars[index] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[index]) & 0xff;
                } else {
                    chars[index] = (char)(chars[index] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[index]) & 0xff;
                }
            }

            decodedStrings[slot] = (new String(chars)).intern();
        }

        return decodedStrings[slot];
    }

    // Builds the encoded string table from two length-prefixed segment sequences.
    static {
        String[] strings = new String[12];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char segmentLength = '\u0002';
        int position = -1;
        boolean secondPass = false;

        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 55;
                        break;
                    case 1:
                        key = 2;
                        break;
                    case 2:
                        key = 79;
                        break;
                    case 3:
                        key = 96;
                        break;
                    case 4:
                        key = 51;
                        break;
                    case 5:
                        key = 29;
                        break;
                    default:
                        key = 89;
                        break;
                }

                chars[index] = (char)(chars[index] ^ key);
                index++;
            } while (index < chars.length);

            strings[count++] = (new String(chars)).intern();
            position += segmentLength;
            if (position < encodedLength) {
                segmentLength = encoded.charAt(position);
                continue;
            }

            if (secondPass) {
                encodedStrings = strings;
                decodedStrings = new String[12];
                break;
            }

            encoded = "";
            encodedLength = "".length();
            segmentLength = '\u0005';
            position = -1;
            secondPass = true;
        }
    }

}
