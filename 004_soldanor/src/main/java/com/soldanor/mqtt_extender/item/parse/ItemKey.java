/*
 * Parses separated item strings into ItemKey values, which have no setters, and formats them back
 * into item strings. Each static parse entry point fixes the expected prefix and field count.
 * parseItem splits the string and checks the count, then build walks the fields with one running
 * index: prefix-specific fields first, then seven fields shared by every form. toItemString and
 * toItemStrings rebuild strings in the same order that build reads them. Error texts and charset
 * names come from decodeString, which decodes entries of the table filled by the static
 * initializer and caches each result.
 */
package com.soldanor.mqtt_extender.item.parse;

import com.soldanor.mqtt_client.packet.ControlPacketImpl;
import com.soldanor.mqtt_client.packet.Message;
import com.soldanor.mqtt_client.packet.ProtocolException;
import com.soldanor.mqtt_client.packet.QoS;
import com.soldanor.mqtt_extender.payload.PayloadDecoder;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Instances are created only through build, because the constructor is private; each field is set
 * at most once there.
 */
public final class ItemKey {

	/**
	 * Full connection layout: the prefix, four connection fields (qos, topic, retained, payload)
	 * and the seven common fields, so 1 + 4 + 7 = 12.
	 */
	private static final int ITEM_FIELD_COUNT = 12;
	
	private static final String ITEM_FIELD_SEPARATOR = "";
	
	/**
	 * True when the subscribe-key field equals the separator constant exactly.
	 */
	private boolean blankKey;
	private String name;
	private ItemPrefix prefix;
	private String schema;
	private QoS qos;
	private int limit;
	private String selector;
	private String extra;
	private String param;
	private String label;
	private Message message;
	
	/**
	 * Read by toItemStrings: while set, a subscribe key also emits the connection-form strings.
	 */
	public static boolean flag;
	
	/**
	 * The connection id is joined in front of the item string as an extra leading token. Passing
	 * true makes build construct a Message and require non-blank limit and extra fields.
	 */
	public static ItemKey parseConnectionPrefixed(String itemStr, String connectionId) {
		return parseItem(ItemPrefix.CONNECTION_ITEM_PREFIX, connectionId + ITEM_FIELD_SEPARATOR + itemStr, true, ITEM_FIELD_COUNT);
	}
	
	public static ItemKey parseConnection(String itemStr) {
		return parseItem(ItemPrefix.CONNECTION_ITEM_PREFIX, itemStr, false, ITEM_FIELD_COUNT);
	}

	public static ItemKey parseSubscribe(String itemStr) {
		// Ten fields: prefix, qos and param, plus the seven common fields.
		return parseItem(ItemPrefix.SUBSCRIBE_ITEM_PREFIX, itemStr, false, ITEM_FIELD_COUNT - 2);
	}
	
	public static ItemKey parseService(String itemStr) {
		// Eight fields: the prefix plus the seven common fields, with no prefix-specific fields
		// between them.
		return parseItem(ItemPrefix.SERVICE_ITEM_PREFIX, itemStr, false, ITEM_FIELD_COUNT - 4);
	}
	
	public static ItemKey parseSubscribePrefixed(String itemStr, String connectionId) {
		return parseItem(ItemPrefix.SUBSCRIBE_ITEM_PREFIX, connectionId + ITEM_FIELD_SEPARATOR + itemStr, true, ITEM_FIELD_COUNT - 2);
	}
	
	public static ItemKey parseUnprefixed(String itemStr, String connectionId) {
		// Seven fields and a null expected prefix, so build skips the prefix check. The prefix
		// field stays null and neither prefix-specific branch runs.
		return parseItem(null, connectionId + ITEM_FIELD_SEPARATOR + itemStr, true, ITEM_FIELD_COUNT - 5);
	}
	
	private static ItemKey parseItem(ItemPrefix expectedPrefix, String itemStr, boolean includeConnectionId, int fields) {
		// splitPreserveAllTokens keeps empty tokens between adjacent separators, so an empty field
		// still occupies its position and the count check below stays meaningful.
		String[] itemFields = StringUtils.splitPreserveAllTokens(itemStr, ITEM_FIELD_SEPARATOR);
		// A wrong count is rejected before build indexes into the array, so build never reads past
		// the end for a count that matches its layout.
		if (itemFields.length != fields) {
			throw new ExtenderArgumentException(decodeString(24023, 17668) + itemFields.length + ITEM_FIELD_SEPARATOR);
		}
		return build(expectedPrefix, itemFields, includeConnectionId);
	}
	
	/**
	 * A field equal to the separator constant becomes null. Any other field is URL-decoded with
	 * the charset named by decodeString, and an unsupported charset is rethrown unchecked.
	 */
	static String urlDecode(String str) {
		if (ITEM_FIELD_SEPARATOR.equals(str)) return null;
		if (str.equals(ITEM_FIELD_SEPARATOR)) return "";
		try {
			return URLDecoder.decode(str, decodeString(24018, -7207));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * The inverse of urlDecode for formatting: null and empty strings both become the separator
	 * constant, and other values are URL-encoded.
	 */
	static String urlEncode(String str) {
		if (str == null) return ITEM_FIELD_SEPARATOR;
		if (str.isEmpty()) return ITEM_FIELD_SEPARATOR;
		try {
			return URLEncoder.encode(str, decodeString(24031, -13266));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The order of field reads is the wire layout. Moving, adding or dropping one read shifts
	 * every later field, and the counts passed by the parse methods must change to match.
	 */
	static ItemKey build(ItemPrefix expectedPrefix, String[] ItemFields, boolean includeConnectionId) {
		ItemKey itemKey = new ItemKey();
		int fieldIndex = 0;
		if (expectedPrefix != null) {
			String prefixSubscribeStr = ItemFields[fieldIndex++]; 
			// Whatever fromPrefix returns for the first field, any result not equal to the
			// expected prefix aborts the parse.
			ItemPrefix prefix = ItemPrefix.fromPrefix(prefixSubscribeStr);
			if (!expectedPrefix.equals(prefix)) {
				throw new ExtenderArgumentException(decodeString(24020, -4848) + prefixSubscribeStr + ITEM_FIELD_SEPARATOR);
			}
			itemKey.prefix = prefix;
		}
		if (ItemPrefix.SUBSCRIBE_ITEM_PREFIX.equals(itemKey.prefix)) {
			String qosStr = ItemFields[fieldIndex++];
			// An empty qos field leaves qos null. A non-integer, or a level that QoS.fromLevel
			// rejects, becomes an ExtenderArgumentException.
			if (StringUtils.isNotEmpty(qosStr)) {
				try {
					itemKey.qos = QoS.fromLevel(Integer.parseInt(qosStr));
				} catch (NumberFormatException | ProtocolException e) {
					throw new ExtenderArgumentException(decodeString(24028, -13577) + qosStr + ITEM_FIELD_SEPARATOR);
				}
			}
			itemKey.param = urlDecode(ItemFields[fieldIndex++]);
		}
		// All four connection fields are consumed even when no message is built, which keeps the
		// index aligned for the common fields.
		if (ItemPrefix.CONNECTION_ITEM_PREFIX.equals(itemKey.prefix)) {			
			String qosStr = ItemFields[fieldIndex++];
			String topic = ItemFields[fieldIndex++];
			String retained = ItemFields[fieldIndex++];
			String payload = ItemFields[fieldIndex++];
			// A Message is built only for connection-prefixed parsing with a non-blank qos. A
			// blank qos leaves message null even when topic and payload are present.
			if (includeConnectionId && StringUtils.isNotBlank(qosStr)) {
				QoS qos = null;
				try {
					qos = QoS.fromLevel(Integer.parseInt(qosStr));
				} catch (NumberFormatException | ProtocolException e) { 
					throw new ExtenderArgumentException(decodeString(24019, -22890) + qosStr + ITEM_FIELD_SEPARATOR);
				}
				// retained counts as true only when the field equals the separator constant
				// exactly.
				boolean retainedFlag = retained.equals(ITEM_FIELD_SEPARATOR);
				byte[] messages = PayloadDecoder.getInstance().decode(payload);
				itemKey.message = new Message(urlDecode(topic), messages, qos, retainedFlag);
			}
		}
		// The selector is stored raw, while label and schema are URL-decoded. formatFields matches
		// this by encoding only label and schema.
		itemKey.selector = ItemFields[fieldIndex++];
		itemKey.label = urlDecode(ItemFields[fieldIndex++]);
		itemKey.schema = urlDecode(ItemFields[fieldIndex++]);
		String subscribeKey = ItemFields[fieldIndex++]; 
		String topicFilter = ItemFields[fieldIndex++];
		// A subscribe key must have a blank topic filter. An empty filter is accepted only with
		// the blank-key marker and without a message.
		if (ItemPrefix.SUBSCRIBE_ITEM_PREFIX.equals(itemKey.prefix) && StringUtils.isNotBlank(topicFilter)) {
			throw new ExtenderArgumentException(decodeString(24022, 26502) + topicFilter + ITEM_FIELD_SEPARATOR);
		}
		if (StringUtils.isEmpty(topicFilter) && !subscribeKey.equals(ITEM_FIELD_SEPARATOR)) {
			throw new ExtenderArgumentException(decodeString(24030, -29335) + subscribeKey + ITEM_FIELD_SEPARATOR);
		}
		if (StringUtils.isEmpty(topicFilter) && itemKey.message != null) {
			throw new ExtenderArgumentException(decodeString(24017, -23482));
		}
		// The blank-key state and the name are set only after all three checks pass.
		itemKey.blankKey = subscribeKey.equals(ITEM_FIELD_SEPARATOR);
		itemKey.name = topicFilter;
		String limitField = ItemFields[fieldIndex++];
		// Commons Lang 2 isNumeric returns true for an empty string, so an empty limit passes here
		// and reaches the default below. A digit string over Integer.MAX_VALUE, such as
		// "99999999999", also passes, but parseInt then throws NumberFormatException rather than
		// ExtenderArgumentException.
		if (!StringUtils.isNumeric(limitField)) {
			throw new ExtenderArgumentException(decodeString(24016, 4241) + limitField + ITEM_FIELD_SEPARATOR);
		}
		String extraField = ItemFields[fieldIndex++];
		// With a connection id, both limit and extra must be present, so the default limit is used
		// only by the other parse paths.
		if (includeConnectionId && (StringUtils.isBlank(extraField) || StringUtils.isBlank(limitField))) {
			throw new ExtenderArgumentException(decodeString(24029, 9196));
		}
		// A blank limit takes a fixed default from decodeString. Otherwise the digits already
		// checked above are parsed.
		String limit = StringUtils.isBlank(limitField) ? decodeString(24021, -21620) : limitField;
		itemKey.limit = Integer.parseInt(limit);
		itemKey.extra = extraField;
		if(ControlPacketImpl.flag) flag = !flag;
		return itemKey;
	}

	private ItemKey() {}
	
	/**
	 * Compares all eleven instance fields: enums and primitives by identity or value, and the rest
	 * null-safely with equals. The static flag is not part of equality.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		ItemKey other = (ItemKey) obj;
		if (blankKey != other.blankKey) return false;
		if (name == null) {
			if (other.name != null) return false;
		} else if (!name.equals(other.name)) return false;
		if (prefix != other.prefix) return false;
		if (schema == null) {
			if (other.schema != null) return false;
		} else if (!schema.equals(other.schema)) return false;
		if (qos != other.qos) return false;
		if (limit != other.limit) return false;
		if (selector == null) {
			if (other.selector != null) return false;
		} else if (!selector.equals(other.selector)) return false;
		if (extra == null) {
			if (other.extra != null) return false;
		} else if (!extra.equals(other.extra)) return false;
		if (param == null) {
			if (other.param != null) return false;
		} else if (!param.equals(other.param)) return false;
		if (label == null) {
			if (other.label != null) return false;
		} else if (!label.equals(other.label)) return false;
		if (message == null) {
			if (other.message != null) return false;
		} else if (!message.equals(other.message)) return false;
		return true;
	}

	public String getName() {
		return name;
	}
	
	/**
	 * Limit and extra are written only when the name is non-empty. An empty name yields empty
	 * slots instead.
	 */
	public String toItemString() {
		return formatFields(!isNameEmpty());
	}
	
	/**
	 * Produces zero, one or two strings. A null prefix, or one not handled below, gives an empty
	 * array.
	 */
	public String[] toItemStrings() {
		List<String> buf = new ArrayList<>();
		if (prefix != null) {
			switch (prefix) {
				case SUBSCRIBE_ITEM_PREFIX:
					// The subscribe form carries an empty qos slot and the encoded param, so a
					// reparse leaves qos null even if this key had one.
					buf.add(StringUtils.join(new String[] { prefix.getPrefix(), "", urlEncode(getParam()), toItemString() }, ""));
					if (!flag) {
						break;
					}
					// falls through when the flag is set
				case CONNECTION_ITEM_PREFIX:
					// The four empty slots stand for qos, topic, retained and payload. Reparsing
					// therefore builds no Message, because build needs a non-blank qos.
					buf.add(StringUtils.join(new String[] { prefix.getPrefix(), "", "", "", "", toItemString() }, ""));
					if (isNameEmpty()) {
						// A key with an empty name also gets a service-prefixed string that always
						// includes limit and extra, matching the eight-field service layout.
						buf.add(StringUtils.join(new String[] { ItemPrefix.SERVICE_ITEM_PREFIX.getPrefix(), formatFields(true) }, ""));
					}
					break;
				default:
			}
		}
		return buf.toArray(new String[buf.size()]);
	}
	
	public String getSchema() {
		return schema;
	}
	
	public QoS getQos() {
		return qos;
	}
	
	public int getLimit() {
		return limit;
	}
	
	public String getSelector() {
		return selector;
	}
	
	public String getExtra() {
		return extra;
	}
	
	public String getParam() {
		return param;
	}

	public String getLabel() {
		return label;
	}
	
	public Message getMessage() {
		return message;
	}

	/**
	 * Mixes the same eleven fields as equals with multiplier 31, using 1231 and 1237 for the
	 * boolean, so equal keys produce equal hashes.
	 */
	@Override
	public int hashCode() {
		final boolean flag = ItemKey.flag;
		final int prime = 31;
		int result = 1;
		result = prime * result + (blankKey ? 1231 : 1237);
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((prefix == null) ? 0 : prefix.hashCode());
		result = prime * result + ((schema == null) ? 0 : schema.hashCode());
		result = prime * result + ((qos == null) ? 0 : qos.hashCode());
		result = prime * result + limit;
		result = prime * result + ((selector == null) ? 0 : selector.hashCode());
		result = prime * result + ((extra == null) ? 0 : extra.hashCode());
		result = prime * result + ((param == null) ? 0 : param.hashCode());
		result = prime * result + ((label == null) ? 0 : label.hashCode());
		result = prime * result + ((message == null) ? 0 : message.hashCode());
		if (flag) ControlPacketImpl.flag = !ControlPacketImpl.flag;
		return result;
	}
	
	public boolean isBlankKey() {
		return blankKey;
	}
	
	public boolean isNameEmpty() {
		return StringUtils.isEmpty(getName());
	}
	
	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
	}
	
	/**
	 * The seven slots follow the order of the common fields read by build: selector, label,
	 * schema, subscribe key, name, limit, extra. With false, limit and extra are empty; the
	 * numeric check in build accepts an empty limit.
	 */
	private String formatFields(boolean includeLimitAndExtra) {
		return StringUtils.join(new String[] {
			getSelector(), 
			urlEncode(getLabel()), 
			urlEncode(getSchema()),
			blankKey ? "" : "", 
			getName(), 
			includeLimitAndExtra ? String.valueOf(getLimit()) : "", 
			includeLimitAndExtra ? getExtra() : ""
		}, ITEM_FIELD_SEPARATOR);
	}

	private static final String[] packedStrings;
	private static final String[] stringCache;

	// Decodes an entry of the packed string table on first use and caches it
	private static String decodeString(int key1, int key2) {
		// The first key is XOR-ed with a constant and masked to 16 bits to give the index into
		// both the cache and the packed table; a cache hit skips decoding.
		key1 = (key1 ^ 0x5dd5);
		String result = null;
		if ((result = stringCache[key1 = key1 & '\uffff']) != null) {
			return result;
		}
		String encoded = packedStrings[key1];
		char[] arr = encoded.toCharArray();
		int xor = 69;
		// The low byte of the entry's first char selects a base value from this fixed table; a low
		// byte with no case keeps the initial value.
		switch (arr[0] & 0xff) {
		case 0:
			xor = 52;
			break;
		case 1:
			xor = 56;
			break;
		case 2:
			xor = 74;
			break;
		case 3:
			xor = 118;
			break;
		case 4:
			xor = 99;
			break;
		case 5:
			xor = 85;
			break;
		case 6:
			xor = 10;
			break;
		case 7:
			xor = 3;
			break;
		case 8:
			xor = 250;
			break;
		case 9:
			xor = 14;
			break;
		case 10:
			xor = 180;
			break;
		case 11:
			xor = 25;
			break;
		case 12:
			xor = 238;
			break;
		case 13:
			xor = 234;
			break;
		case 14:
			xor = 122;
			break;
		case 15:
			xor = 93;
			break;
		case 16:
			xor = 189;
			break;
		case 17:
			xor = 30;
			break;
		case 18:
			xor = 110;
			break;
		case 19:
			xor = 75;
			break;
		case 20:
			xor = 215;
			break;
		case 21:
			xor = 83;
			break;
		case 22:
			xor = 91;
			break;
		case 23:
			xor = 7;
			break;
		case 24:
			xor = 37;
			break;
		case 25:
			xor = 246;
			break;
		case 26:
			xor = 223;
			break;
		case 27:
			xor = 98;
			break;
		case 28:
			xor = 253;
			break;
		case 29:
			xor = 237;
			break;
		case 30:
			xor = 164;
			break;
		case 31:
			xor = 32;
			break;
		case 32:
			xor = 33;
			break;
		case 33:
			xor = 150;
			break;
		case 34:
			xor = 21;
			break;
		case 35:
			xor = 140;
			break;
		case 36:
			xor = 127;
			break;
		case 37:
			xor = 144;
			break;
		case 38:
			xor = 8;
			break;
		case 39:
			xor = 137;
			break;
		case 40:
			xor = 229;
			break;
		case 41:
			xor = 248;
			break;
		case 42:
			xor = 167;
			break;
		case 43:
			xor = 76;
			break;
		case 44:
			xor = 154;
			break;
		case 45:
			xor = 226;
			break;
		case 46:
			xor = 173;
			break;
		case 47:
			xor = 188;
			break;
		case 48:
			xor = 139;
			break;
		case 49:
			xor = 151;
			break;
		case 50:
			xor = 208;
			break;
		case 51:
			xor = 153;
			break;
		case 52:
			xor = 55;
			break;
		case 53:
			xor = 62;
			break;
		case 54:
			xor = 120;
			break;
		case 55:
			xor = 46;
			break;
		case 56:
			xor = 205;
			break;
		case 57:
			xor = 54;
			break;
		case 58:
			xor = 105;
			break;
		case 59:
			xor = 45;
			break;
		case 60:
			xor = 64;
			break;
		case 61:
			xor = 36;
			break;
		case 62:
			xor = 252;
			break;
		case 63:
			xor = 126;
			break;
		case 64:
			xor = 209;
			break;
		case 65:
			xor = 193;
			break;
		case 66:
			xor = 9;
			break;
		case 67:
			xor = 255;
			break;
		case 68:
			xor = 80;
			break;
		case 69:
			xor = 155;
			break;
		case 70:
			xor = 107;
			break;
		case 71:
			xor = 95;
			break;
		case 72:
			xor = 119;
			break;
		case 73:
			xor = 15;
			break;
		case 74:
			xor = 2;
			break;
		case 75:
			xor = 186;
			break;
		case 76:
			xor = 249;
			break;
		case 77:
			xor = 72;
			break;
		case 78:
			xor = 212;
			break;
		case 79:
			xor = 161;
			break;
		case 80:
			xor = 129;
			break;
		case 81:
			xor = 158;
			break;
		case 82:
			xor = 12;
			break;
		case 83:
			xor = 40;
			break;
		case 84:
			xor = 216;
			break;
		case 85:
			xor = 58;
			break;
		case 86:
			xor = 31;
			break;
		case 87:
			xor = 79;
			break;
		case 88:
			xor = 176;
			break;
		case 89:
			xor = 206;
			break;
		case 90:
			xor = 174;
			break;
		case 91:
			xor = 244;
			break;
		case 92:
			xor = 133;
			break;
		case 93:
			xor = 240;
			break;
		case 94:
			xor = 0;
			break;
		case 95:
			xor = 59;
			break;
		case 96:
			xor = 87;
			break;
		case 97:
			xor = 146;
			break;
		case 98:
			xor = 217;
			break;
		case 99:
			xor = 227;
			break;
		case 100:
			xor = 44;
			break;
		case 101:
			xor = 152;
			break;
		case 102:
			xor = 116;
			break;
		case 103:
			xor = 6;
			break;
		case 104:
			xor = 147;
			break;
		case 105:
			xor = 196;
			break;
		case 106:
			xor = 213;
			break;
		case 107:
			xor = 190;
			break;
		case 108:
			xor = 175;
			break;
		case 109:
			xor = 132;
			break;
		case 110:
			xor = 247;
			break;
		case 111:
			xor = 185;
			break;
		case 112:
			xor = 162;
			break;
		case 113:
			xor = 225;
			break;
		case 114:
			xor = 251;
			break;
		case 115:
			xor = 135;
			break;
		case 116:
			xor = 195;
			break;
		case 117:
			xor = 214;
			break;
		case 118:
			xor = 117;
			break;
		case 119:
			xor = 179;
			break;
		case 120:
			xor = 115;
			break;
		case 121:
			xor = 194;
			break;
		case 122:
			xor = 68;
			break;
		case 123:
			xor = 114;
			break;
		case 124:
			xor = 19;
			break;
		case 125:
			xor = 228;
			break;
		case 126:
			xor = 86;
			break;
		case 127:
			xor = 70;
			break;
		case 128:
			xor = 200;
			break;
		case 129:
			xor = 109;
			break;
		case 130:
			xor = 16;
			break;
		case 131:
			xor = 104;
			break;
		case 132:
			xor = 184;
			break;
		case 133:
			xor = 94;
			break;
		case 134:
			xor = 111;
			break;
		case 135:
			xor = 24;
			break;
		case 136:
			xor = 142;
			break;
		case 137:
			xor = 192;
			break;
		case 138:
			xor = 77;
			break;
		case 139:
			xor = 67;
			break;
		case 140:
			xor = 78;
			break;
		case 141:
			xor = 27;
			break;
		case 142:
			xor = 71;
			break;
		case 143:
			xor = 204;
			break;
		case 144:
			xor = 20;
			break;
		case 145:
			xor = 106;
			break;
		case 146:
			xor = 48;
			break;
		case 147:
			xor = 191;
			break;
		case 148:
			xor = 101;
			break;
		case 149:
			xor = 183;
			break;
		case 150:
			xor = 159;
			break;
		case 151:
			xor = 60;
			break;
		case 152:
			xor = 134;
			break;
		case 153:
			xor = 43;
			break;
		case 154:
			xor = 210;
			break;
		case 155:
			xor = 61;
			break;
		case 156:
			xor = 143;
			break;
		case 157:
			xor = 241;
			break;
		case 158:
			xor = 148;
			break;
		case 159:
			xor = 218;
			break;
		case 160:
			xor = 128;
			break;
		case 161:
			xor = 113;
			break;
		case 162:
			xor = 28;
			break;
		case 163:
			xor = 207;
			break;
		case 164:
			xor = 166;
			break;
		case 165:
			xor = 245;
			break;
		case 166:
			xor = 219;
			break;
		case 167:
			xor = 125;
			break;
		case 168:
			xor = 1;
			break;
		case 169:
			xor = 165;
			break;
		case 170:
			xor = 156;
			break;
		case 171:
			xor = 18;
			break;
		case 172:
			xor = 65;
			break;
		case 173:
			xor = 138;
			break;
		case 174:
			xor = 103;
			break;
		case 175:
			xor = 112;
			break;
		case 176:
			xor = 34;
			break;
		case 177:
			xor = 177;
			break;
		case 178:
			xor = 181;
			break;
		case 179:
			xor = 108;
			break;
		case 180:
			xor = 13;
			break;
		case 181:
			xor = 96;
			break;
		case 182:
			xor = 88;
			break;
		case 183:
			xor = 171;
			break;
		case 184:
			xor = 211;
			break;
		case 185:
			xor = 81;
			break;
		case 186:
			xor = 63;
			break;
		case 187:
			xor = 169;
			break;
		case 188:
			xor = 145;
			break;
		case 189:
			xor = 222;
			break;
		case 190:
			xor = 201;
			break;
		case 191:
			xor = 49;
			break;
		case 192:
			xor = 42;
			break;
		case 193:
			xor = 100;
			break;
		case 194:
			xor = 39;
			break;
		case 195:
			xor = 92;
			break;
		case 196:
			xor = 23;
			break;
		case 197:
			xor = 17;
			break;
		case 198:
			xor = 4;
			break;
		case 199:
			xor = 233;
			break;
		case 200:
			xor = 66;
			break;
		case 201:
			xor = 136;
			break;
		case 202:
			xor = 50;
			break;
		case 203:
			xor = 170;
			break;
		case 204:
			xor = 236;
			break;
		case 205:
			xor = 22;
			break;
		case 206:
			xor = 221;
			break;
		case 207:
			xor = 57;
			break;
		case 208:
			xor = 121;
			break;
		case 209:
			xor = 197;
			break;
		case 210:
			xor = 53;
			break;
		case 211:
			xor = 199;
			break;
		case 212:
			xor = 254;
			break;
		case 213:
			xor = 235;
			break;
		case 214:
			xor = 182;
			break;
		case 215:
			xor = 29;
			break;
		case 216:
			xor = 198;
			break;
		case 217:
			xor = 47;
			break;
		case 218:
			xor = 131;
			break;
		case 219:
			xor = 97;
			break;
		case 220:
			xor = 224;
			break;
		case 221:
			xor = 11;
			break;
		case 222:
			xor = 5;
			break;
		case 223:
			xor = 84;
			break;
		case 224:
			xor = 220;
			break;
		case 225:
			xor = 123;
			break;
		case 226:
			xor = 172;
			break;
		case 227:
			xor = 157;
			break;
		case 228:
			xor = 90;
			break;
		case 229:
			xor = 130;
			break;
		case 230:
			xor = 149;
			break;
		case 231:
			xor = 26;
			break;
		case 232:
			xor = 168;
			break;
		case 233:
			xor = 41;
			break;
		case 234:
			xor = 187;
			break;
		case 235:
			xor = 243;
			break;
		case 236:
			xor = 239;
			break;
		case 237:
			xor = 73;
			break;
		case 238:
			xor = 202;
			break;
		case 239:
			xor = 141;
			break;
		case 240:
			xor = 160;
			break;
		case 241:
			xor = 232;
			break;
		case 242:
			xor = 124;
			break;
		case 243:
			xor = 230;
			break;
		case 244:
			xor = 102;
			break;
		case 245:
			xor = 89;
			break;
		case 246:
			xor = 163;
			break;
		case 247:
			xor = 51;
			break;
		case 248:
			xor = 178;
			break;
		case 249:
			xor = 242;
			break;
		case 250:
			xor = 35;
			break;
		case 251:
			xor = 82;
			break;
		case 252:
			xor = 38;
			break;
		case 253:
			xor = 203;
			break;
		case 254:
			xor = 231;
			break;
		}
		int base = xor;
		// Two 8-bit keys come from the low and high bytes of the second key, each minus the base
		// and wrapped into 0..255. For example, a low byte of 16 with a base of 32 gives -16,
		// which wraps to 240.
		int evenKey = (key2 & '\u00ff') - base;
		if (evenKey < 0) {
			evenKey += 256;
		}
		int oddKey = ((key2 & '\uffff') >>> 8) - base;
		if (oddKey < 0) {
			oddKey += 256;
		}
		// Even and odd positions use separate rolling keys. After each char, its key is rotated
		// within 8 bits and XOR-ed with the char just produced, so each output depends on every
		// earlier char at the same parity.
		for (int index = 0; index < arr.length; ++index) {
			switch (index % 2) {
			case 1:
				arr[index] = (char) (arr[index] ^ oddKey);
				oddKey = (oddKey >>> 3 | oddKey << 5) ^ arr[index];
				oddKey = (oddKey & '\u00ff');
				break;
			case 0:
				arr[index] = (char) (arr[index] ^ evenKey);
				evenKey = (evenKey >>> 3 | evenKey << 5) ^ arr[index];
				evenKey = (evenKey & '\u00ff');
				break;
			}
		}
		// The result is interned and cached, so later calls with the same first key return the
		// same instance without decoding again.
		stringCache[key1] = new String(arr).intern();
		return stringCache[key1];
	}

	// Unpacks the length-prefixed pieces of the two packed chunks into the string table
	static {
		// The table holds twelve entries, the same size as the cache that decodeString indexes.
		String[] strings = new String[12];
		int key1 = 0;
		String chunk = "";
		int len = chunk.length();
		int count = 2;
		int from = -1;
		boolean lastChunk = false;
		while (true) {
			from += 1;
			// Each piece starts one char after the current position. That skipped char is the
			// length that was read before this piece.
			char[] arr = chunk.substring(from, from + count).toCharArray();
			int i = 0;
			do {
				int xor;
				// Chars in a piece are XOR-ed with a key that repeats every seven positions,
				// restarting at zero for each piece.
				switch (i % 7) {
				case 0:
					xor = 24;
					break;
				case 1:
					xor = 32;
					break;
				case 2:
					xor = 78;
					break;
				case 3:
					xor = 64;
					break;
				case 4:
					xor = 8;
					break;
				case 5:
					xor = 94;
					break;
				default:
					xor = 9;
					break;
				}
				arr[i] = (char) (arr[i] ^ xor);
				++i;
			} while (i < arr.length);
			strings[key1++] = new String(arr).intern();
			from += count;
			// When chars remain, the char at the new position gives the next piece's length and
			// the loop reads that piece.
			if (from < len) {
				count = chunk.charAt(from);
				continue;
			}
			if (lastChunk) {
				break;
			}
			// When the first chunk is used up, the loop switches to the second chunk with a first
			// piece length of 5. Finishing that chunk ends the loop.
			chunk = "";
			len = chunk.length();
			count = 5;
			from = -1;
			lastChunk = true;
		}
		packedStrings = strings;
		stringCache = new String[12];
	}
}
