/*
 * Converts between MQTT item strings and immutable MqttItem objects in both directions. A string
 * is split into tokens and the token count is checked for its kind. fromParts then walks the
 * tokens with one running cursor: first the prefix, then the subscription or connection fields,
 * then a common tail of seven fields. buildString and toItemStrings write the same layout back,
 * URL-encoding group, subject and filter. Error messages and charset names come from decodeString,
 * which reads a table unpacked once in the static initializer and caches each entry after its
 * first use.
 */
package com.soldanor.mqtt_extender.ack;

import com.soldanor.mqtt_client.packet.Message;
import com.soldanor.mqtt_client.packet.ProtocolException;
import com.soldanor.mqtt_client.packet.QoS;
import com.soldanor.mqtt_extender.codec.PayloadCodec;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public final class MqttItem {

   /**
    * Token count of a connection item. The common tail is 7 tokens and a prefix adds 1. A
    * connection adds 4 more (1+4+7 = 12), a subscription adds 2 (10), a service item has only the
    * prefix (8), and a session item has no prefix (7).
    */
   private static final int FIELD_COUNT = 12;

   private String clientId;

   private String group;

   private String subject;

   private boolean retained;

   private String itemName;

   /**
    * Taken from the index token, or from the fallback table entry when that token is empty.
    */
   private int index;

   private String value;

   /**
    * URL-decoded subscription filter; set only for subscribe items.
    */
   private String filter;

   /**
    * Set only for subscribe items with a non-empty QoS token; a connection's QoS goes into message
    * instead.
    */
   private QoS qos;

   /**
    * Built only for connection items parsed for creation with a non-blank QoS token; null
    * otherwise.
    */
   private Message message;

   /**
    * Null for session items. It decides which optional fields fromParts reads and which strings
    * toItemStrings emits.
    */
   private ItemPrefix prefix;

   private static final String EMPTY = "";

   /**
    * Joins group and clientId with EMPTY and parses the result in creation mode, so the joined
    * string must split into exactly 12 tokens.
    */
   public static MqttItem forConnection(String clientId, String group) {
      return parse(ItemPrefix.CONNECTION_ITEM_PREFIX, group + EMPTY + clientId, true, FIELD_COUNT);
   }
   /**
    * Passes no expected prefix, so no prefix token is read, only the 7-token tail. The item's
    * prefix stays null and toItemStrings returns an empty array for it.
    */
   public static MqttItem forSession(String clientId, String group) {
      return parse(null, group + EMPTY + clientId, true, FIELD_COUNT - 5);
   }

   /**
    * Creation mode with the 10-token subscribe layout: prefix, QoS, filter, then the common tail.
    */
   public static MqttItem forSubscribe(String clientId, String group) {
      return parse(ItemPrefix.SUBSCRIBE_ITEM_PREFIX, group + EMPTY + clientId, true, FIELD_COUNT
            - 2);
   }

   /**
    * Non-creation mode: the four message tokens are read but no Message is built, and index or
    * value may be blank.
    */
   public static MqttItem parseConnection(String item) {
      return parse(ItemPrefix.CONNECTION_ITEM_PREFIX, item, false, FIELD_COUNT);
   }

   /**
    * Service layout is the prefix token followed directly by the 7-token tail; fromParts takes
    * neither the subscribe nor the connection branch for it.
    */
   public static MqttItem parseService(String item) {
      return parse(ItemPrefix.SERVICE_ITEM_PREFIX, item, false, FIELD_COUNT - 4);
   }

   public static MqttItem parseSubscribe(String item) {
      return parse(ItemPrefix.SUBSCRIBE_ITEM_PREFIX, item, false, FIELD_COUNT - 2);
   }

   /**
    * splitPreserveAllTokens keeps empty tokens between adjacent separators, so empty fields still
    * count. The count must match exactly, and fromParts relies on this to index tokens without
    * bounds checks. For example, a connection string splitting into 11 tokens throws
    * ItemFormatException with "11" appended.
    */
   private static MqttItem parse(ItemPrefix expectedPrefix, String item, boolean isForCreation,
         int itemFieldCount) {
      String[] tokens = StringUtils.splitPreserveAllTokens(item, EMPTY);
      if (tokens.length != itemFieldCount)
         throw new ItemFormatException(decodeString(17063, 25822)
               + tokens.length + "");

      return fromParts(expectedPrefix, tokens, isForCreation);
   }

   /**
    * URL-decodes one token using the charset name held in table entry 4 (17061 XOR 17057). The
    * marker checks run before URLDecoder. UnsupportedEncodingException is wrapped in
    * RuntimeException so callers need not declare it.
    */
   static String decodeValue(String aValue) {
      if ("".equals(aValue)) {
         return null;
      }
      if ("".equals(aValue)) {
         return "";
      }

      try {
         return URLDecoder.decode(aValue, decodeString(17061, -6405));
      } catch (UnsupportedEncodingException e) {
         throw new RuntimeException(e);
      }
   }

   /**
    * Inverse of decodeValue, used by buildString and toItemStrings for group, subject and filter.
    * Null and empty inputs return before URLEncoder is reached. The charset name comes from table
    * entry 3 (17058 XOR 17057).
    */
   static String encodeValue(String aValue) {
      if (aValue == null) {
         return "";
      }
      if (aValue.isEmpty()) {
         return "";
      }

      try {
         return URLEncoder.encode(aValue, decodeString(17058, -19201));
      } catch (UnsupportedEncodingException e) {
         throw new RuntimeException(e);
      }
   }

   /**
    * Each branch consumes a fixed number of tokens through the shared cursor i. The reading order
    * must stay in step with buildString and toItemStrings. Being package-private, it can be called
    * without parse's count check, and then a short array throws ArrayIndexOutOfBoundsException.
    */
   static MqttItem fromParts(ItemPrefix expectedPrefix, String[] tokens, boolean isForCreation) {
      MqttItem mqttItem = new MqttItem();
      int i = 0;

      // A mismatch between the parsed prefix and the expected one throws, and the message carries
      // the raw prefix token.
      if (expectedPrefix != null) {
         final String prefixString = tokens[i++];
         ItemPrefix prefix = ItemPrefix.fromString(prefixString);
         if (!expectedPrefix.equals(prefix)) {
            throw new ItemFormatException(decodeString(17059, 31847) + prefixString + "");
         }
         mqttItem.prefix = prefix;
      }

      // Tests the prefix stored just above, so a null expected prefix skips both optional
      // branches.
      if (ItemPrefix.SUBSCRIBE_ITEM_PREFIX.equals(mqttItem.prefix)) {
         final String itemQos = tokens[i++];
         // An empty QoS token leaves qos null. A non-integer token, or a level QoS.fromLevel
         // rejects, becomes an ItemFormatException quoting the token.
         if (StringUtils.isNotEmpty(itemQos)) {
            try {
               mqttItem.qos = QoS.fromLevel(Integer.parseInt(itemQos));
            } catch (NumberFormatException | ProtocolException e) {
               throw new ItemFormatException(decodeString(17062, 3874) + itemQos + "");
            }
         }
         mqttItem.filter = decodeValue(tokens[i++]);
      }

      // All four message tokens are consumed even when no Message is built, so the cursor stays
      // aligned with the common tail.
      if (ItemPrefix.CONNECTION_ITEM_PREFIX.equals(mqttItem.prefix)) {
         final String qosString = tokens[i++];
         final String topic = tokens[i++];
         final String retain = tokens[i++];
         final String payload = tokens[i++];

         // Only creation mode with a non-blank QoS token builds the Message; otherwise the four
         // tokens are read and dropped.
         if (isForCreation && StringUtils.isNotBlank(qosString)) {
            QoS qos;
            try {
               qos = QoS.fromLevel(Integer.parseInt(qosString));
            } catch (NumberFormatException | ProtocolException e) {
               throw new ItemFormatException(decodeString(17060, 17452) + qosString + "");
            }

            // The retain flag is true only when the token equals EMPTY exactly.
            boolean retained = retain.equals(EMPTY);

            // The payload goes through the PayloadCodec singleton, and the topic is URL-decoded
            // before the Message is built.
            byte[] payloadBytes = PayloadCodec.getInstance().decode(payload);
            mqttItem.message = new Message(decodeValue(topic), payloadBytes, qos, retained);
         }
      }

      // clientId is stored raw, unlike group and subject, and buildString also writes it raw.
      mqttItem.clientId = tokens[i++];
      mqttItem.group = decodeValue(tokens[i++]);
      mqttItem.subject = decodeValue(tokens[i++]);
      final String itemRetained = tokens[i++];
      final String itemName = tokens[i++];

      // Subscribe items must leave the name token blank; any non-blank name throws.
      if (ItemPrefix.SUBSCRIBE_ITEM_PREFIX.equals(mqttItem.prefix)) {
         if (StringUtils.isNotBlank(itemName))
            throw new ItemFormatException(decodeString(17067, 6879) + itemName + "");
      }
      // With no name, the retained token must equal EMPTY and no Message may exist. So a
      // connection created with a message must also carry a name.
      if (StringUtils.isEmpty(itemName)) {
         if (!itemRetained.equals(EMPTY))
            throw new ItemFormatException(decodeString(17057, -10002) + itemRetained + "");
         if (mqttItem.message != null)
            throw new ItemFormatException(decodeString(17064, 5836));
      }

      mqttItem.retained = itemRetained.equals(EMPTY);
      mqttItem.itemName = itemName;

      // In commons-lang 2 isNumeric accepts the empty string and rejects signs, spaces and decimal
      // points. So "-1" or " 3" throw here, while an empty index passes on to the fallback below.
      // A digit string beyond int range passes this check but makes parseInt throw
      // NumberFormatException.
      final String itemIndex = tokens[i++];
      if (!StringUtils.isNumeric(itemIndex))
         throw new ItemFormatException(decodeString(17065, 31010) + itemIndex + "");

      final String itemValue = tokens[i++];

      // Creation needs both index and value, so an empty index never reaches the fallback in
      // creation mode.
      if (isForCreation && (StringUtils.isBlank(itemValue) || StringUtils.isBlank(itemIndex))) {
         throw new ItemFormatException(decodeString(17056, -16215));
      }

      // From now on, we have all the required information.
      if (StringUtils.isBlank(itemIndex)) {
         // Reached only with an empty index token. The fallback is parsed from table entry 11
         // (17066 XOR 17057).
         mqttItem.index = Integer.parseInt(decodeString(17066, -2555));
      } else {
         mqttItem.index = Integer.parseInt(itemIndex);
      }
      // Stored as read, without URL decoding, and buildString writes it back as is.
      mqttItem.value = itemValue;

      return mqttItem;
   }

   /**
    * Private, so the static factories are the only way to build an item and fields cannot change
    * afterwards.
    */
   private MqttItem() {

   }

   /**
    * Compares every field null-safely; prefix and qos are compared by reference. Uses the same
    * fields as hashCode, so equal items hash equally.
    */
   @Override
   public boolean equals(Object obj) {
      if (this == obj)
         return true;
      if (obj == null)
         return false;
      if (getClass() != obj.getClass())
         return false;
      MqttItem other = (MqttItem) obj;
      if (retained != other.retained)
         return false;
      if (itemName == null) {
         if (other.itemName != null)
            return false;
      } else if (!itemName.equals(other.itemName))
         return false;
      if (prefix != other.prefix)
         return false;
      if (subject == null) {
         if (other.subject != null)
            return false;
      } else if (!subject.equals(other.subject))
         return false;
      if (qos != other.qos)
         return false;
      if (index != other.index)
         return false;
      if (clientId == null) {
         if (other.clientId != null)
            return false;
      } else if (!clientId.equals(other.clientId))
         return false;
      if (value == null) {
         if (other.value != null)
            return false;
      } else if (!value.equals(other.value))
         return false;
      if (filter == null) {
         if (other.filter != null)
            return false;
      } else if (!filter.equals(other.filter))
         return false;
      if (group == null) {
         if (other.group != null)
            return false;
      } else if (!group.equals(other.group))
         return false;
      if (message == null) {
         if (other.message != null)
            return false;
      } else if (!message.equals(other.message))
         return false;
      return true;
   }

   public String getItemName() {
      return itemName;
   }

   /**
    * Writes the 7-field tail. Index and value are filled only when a name is present; otherwise
    * those slots are written as EMPTY.
    */
   public String toWireString() {
      return buildString(!isNameEmpty());
   }

   /**
    * Emits the strings stored for this item, one per layout it belongs to.
    */
   public String[] toItemStrings() {
      List<String> items = new ArrayList<>();
      if (prefix != null) {
         switch (prefix) {
         case SUBSCRIBE_ITEM_PREFIX:
            // The slot right after the prefix is written as EMPTY, and the qos field is not
            // written. The filter is URL-encoded before joining.
            items.add(StringUtils.join(new String[] { prefix.getPrefix(), EMPTY, encodeValue(getFilter()),
               toWireString() }, EMPTY));
            break;
         case CONNECTION_ITEM_PREFIX:
            // Four EMPTY entries fill the positions fromParts reads as QoS, topic, retain and
            // payload, so the Message is not written out.
            items.add(StringUtils.join(new String[] { prefix.getPrefix(), EMPTY, EMPTY, EMPTY, EMPTY,
               toWireString() }, EMPTY));
            // An unnamed connection also yields a service-layout string. It uses
            // buildString(true), so index and value appear there even though toWireString left
            // them out.
            if (isNameEmpty()) {
               items.add(StringUtils.join(new String[] { ItemPrefix.SERVICE_ITEM_PREFIX.getPrefix(),
                  buildString(true) }, EMPTY));
            }
            break;
         default:
            break;
         }
      }
      // Empty array when prefix is null or is neither subscribe nor connection.
      return items.toArray(new String[0]);
   }

   public String getSubject() {
      return subject;
   }

   public QoS getQos() {
      return qos;
   }

   public int getIndex() {
      return index;
   }

   public String getClientId() {
      return clientId;
   }

   public String getValue() {
      return value;
   }

   public String getFilter() {
      return filter;
   }

   public String getGroup() {
      return group;
   }

   public Message getMessage() {
      return message;
   }

   /**
    * Uses the 31-multiplier scheme over the same fields as equals. 1231 and 1237 are the values
    * Boolean.hashCode uses for true and false.
    */
   @Override
   public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + (retained ? 1231 : 1237);
      result = prime * result + ((itemName == null) ? 0 : itemName.hashCode());
      result = prime * result + ((prefix == null) ? 0 : prefix.hashCode());
      result = prime * result + ((subject == null) ? 0 : subject.hashCode());
      result = prime * result + ((qos == null) ? 0 : qos.hashCode());
      result = prime * result + index;
      result = prime * result + ((clientId == null) ? 0 : clientId.hashCode());
      result = prime * result + ((value == null) ? 0 : value.hashCode());
      result = prime * result + ((filter == null) ? 0 : filter.hashCode());
      result = prime * result + ((group == null) ? 0 : group.hashCode());
      result = prime * result + ((message == null) ? 0 : message.hashCode());
      return result;
   }

   public boolean isRetained() {
      return retained;
   }

   /**
    * True for both null and empty names; it decides whether index and value are written.
    */
   public boolean isNameEmpty() {
      return StringUtils.isEmpty(itemName);
   }

   @Override
   public String toString() {
      // Reflection lists every instance field, including message.
      return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
   }

   /**
    * Field order matches the tail that fromParts reads: clientId, group, subject, retained, name,
    * index, value. String.valueOf writes an index of 0 as "0".
    */
   private String buildString(boolean includeItemAttr) {
      return StringUtils.join(new String[] { getClientId(), // 0
         encodeValue(getGroup()), // 1
         encodeValue(getSubject()), // 2
         retained ? EMPTY : EMPTY, // 3
         getItemName(), // 4
         (includeItemAttr) ? String.valueOf(getIndex()) : EMPTY, // 5
         (includeItemAttr) ? getValue() : EMPTY }, // 6
         EMPTY);
   }

   /**
    * Twelve scrambled entries, filled once by the static block below.
    */
   private static final String[] scrambledStrings;

   /**
    * Decoded results, filled lazily by decodeString; a null slot means the entry has not been
    * decoded yet.
    */
   private static final String[] stringCache;

   // Unpacks the scrambled string table read by decodeString
   static {
      // Sized for 12 segments across both packed strings; a thirteenth segment would throw
      // ArrayIndexOutOfBoundsException.
      String[] unpacked = new String[12];
      int count = 0;
      String[] packedTables = { "", "" };
      // Char literals used as int lengths, 50 and 36, for the first segment of each packed string.
      int[] firstSegmentLengths = { '2', '$' };
      int[] mask = { 29, 6, 48, 17, 120, 92, 30 };
      for (int t = 0; t < packedTables.length; t++) {
         String packed = packedTables[t];
         int segmentLength = firstSegmentLengths[t];
         int pos = 0;
         // Each pass takes one segment. The character right after it holds the next segment's
         // length, so the packed string carries its own framing.
         while (true) {
            char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
            for (int n = 0; n < chars.length; n++) {
               // The mask cycles every 7 characters and restarts at mask[0] for each segment.
               chars[n] ^= mask[n % 7];
            }
            unpacked[count++] = new String(chars).intern();
            pos += segmentLength;
            // Stops when the cursor reaches or passes the end, so a trailing length character is
            // never read.
            if (pos >= packed.length()) {
               break;
            }
            segmentLength = packed.charAt(pos);
            pos++;
         }
      }
      scrambledStrings = unpacked;
      stringCache = new String[12];
   }

   /**
    * The low 16 bits of i XOR 17057 give the table slot; for example 17063 gives 6. j carries two
    * key bytes, and its low byte and second byte seed the two alternating keys.
    */
   private static String decodeString(int i, int j) {
      i ^= 17057;
      i &= 65535;
      if ((stringCache[i] != null)) {
         return stringCache[i];
      }
      // Decodes a copy of the scrambled entry, so scrambledStrings is never changed.
      char[] c = scrambledStrings[i].toCharArray();
      final int k = j & 255;
      int l;
      // Picks an offset l from the low byte of the entry's first scrambled character. The cases
      // cover 0 to 254, and 255 falls to the default.
      switch (c[0] & 255) {
         case 0:
         l = 172;
         break;
         case 1:
         l = 27;
         break;
         case 2:
         l = 50;
         break;
         case 3:
         l = 146;
         break;
         case 4:
         l = 153;
         break;
         case 5:
         l = 249;
         break;
         case 6:
         l = 183;
         break;
         case 7:
         l = 218;
         break;
         case 8:
         l = 33;
         break;
         case 9:
         l = 128;
         break;
         case 10:
         l = 56;
         break;
         case 11:
         l = 225;
         break;
         case 12:
         l = 73;
         break;
         case 13:
         l = 84;
         break;
         case 14:
         l = 91;
         break;
         case 15:
         l = 96;
         break;
         case 16:
         l = 116;
         break;
         case 17:
         l = 178;
         break;
         case 18:
         l = 161;
         break;
         case 19:
         l = 148;
         break;
         case 20:
         l = 15;
         break;
         case 21:
         l = 200;
         break;
         case 22:
         l = 246;
         break;
         case 23:
         l = 22;
         break;
         case 24:
         l = 69;
         break;
         case 25:
         l = 79;
         break;
         case 26:
         l = 220;
         break;
         case 27:
         l = 18;
         break;
         case 28:
         l = 250;
         break;
         case 29:
         l = 82;
         break;
         case 30:
         l = 117;
         break;
         case 31:
         l = 188;
         break;
         case 32:
         l = 236;
         break;
         case 33:
         l = 163;
         break;
         case 34:
         l = 120;
         break;
         case 35:
         l = 170;
         break;
         case 36:
         l = 160;
         break;
         case 37:
         l = 239;
         break;
         case 38:
         l = 66;
         break;
         case 39:
         l = 255;
         break;
         case 40:
         l = 31;
         break;
         case 41:
         l = 28;
         break;
         case 42:
         l = 154;
         break;
         case 43:
         l = 14;
         break;
         case 44:
         l = 92;
         break;
         case 45:
         l = 254;
         break;
         case 46:
         l = 231;
         break;
         case 47:
         l = 47;
         break;
         case 48:
         l = 121;
         break;
         case 49:
         l = 202;
         break;
         case 50:
         l = 61;
         break;
         case 51:
         l = 78;
         break;
         case 52:
         l = 251;
         break;
         case 53:
         l = 227;
         break;
         case 54:
         l = 127;
         break;
         case 55:
         l = 103;
         break;
         case 56:
         l = 89;
         break;
         case 57:
         l = 253;
         break;
         case 58:
         l = 135;
         break;
         case 59:
         l = 4;
         break;
         case 60:
         l = 238;
         break;
         case 61:
         l = 76;
         break;
         case 62:
         l = 226;
         break;
         case 63:
         l = 102;
         break;
         case 64:
         l = 105;
         break;
         case 65:
         l = 125;
         break;
         case 66:
         l = 42;
         break;
         case 67:
         l = 95;
         break;
         case 68:
         l = 126;
         break;
         case 69:
         l = 204;
         break;
         case 70:
         l = 23;
         break;
         case 71:
         l = 164;
         break;
         case 72:
         l = 192;
         break;
         case 73:
         l = 209;
         break;
         case 74:
         l = 201;
         break;
         case 75:
         l = 147;
         break;
         case 76:
         l = 145;
         break;
         case 77:
         l = 60;
         break;
         case 78:
         l = 52;
         break;
         case 79:
         l = 157;
         break;
         case 80:
         l = 34;
         break;
         case 81:
         l = 115;
         break;
         case 82:
         l = 97;
         break;
         case 83:
         l = 189;
         break;
         case 84:
         l = 171;
         break;
         case 85:
         l = 240;
         break;
         case 86:
         l = 198;
         break;
         case 87:
         l = 138;
         break;
         case 88:
         l = 72;
         break;
         case 89:
         l = 130;
         break;
         case 90:
         l = 215;
         break;
         case 91:
         l = 196;
         break;
         case 92:
         l = 6;
         break;
         case 93:
         l = 223;
         break;
         case 94:
         l = 98;
         break;
         case 95:
         l = 185;
         break;
         case 96:
         l = 180;
         break;
         case 97:
         l = 74;
         break;
         case 98:
         l = 68;
         break;
         case 99:
         l = 156;
         break;
         case 100:
         l = 32;
         break;
         case 101:
         l = 243;
         break;
         case 102:
         l = 182;
         break;
         case 103:
         l = 165;
         break;
         case 104:
         l = 88;
         break;
         case 105:
         l = 71;
         break;
         case 106:
         l = 37;
         break;
         case 107:
         l = 193;
         break;
         case 108:
         l = 142;
         break;
         case 109:
         l = 144;
         break;
         case 110:
         l = 12;
         break;
         case 111:
         l = 44;
         break;
         case 112:
         l = 208;
         break;
         case 113:
         l = 59;
         break;
         case 114:
         l = 184;
         break;
         case 115:
         l = 177;
         break;
         case 116:
         l = 5;
         break;
         case 117:
         l = 85;
         break;
         case 118:
         l = 13;
         break;
         case 119:
         l = 149;
         break;
         case 120:
         l = 101;
         break;
         case 121:
         l = 168;
         break;
         case 122:
         l = 194;
         break;
         case 123:
         l = 99;
         break;
         case 124:
         l = 64;
         break;
         case 125:
         l = 174;
         break;
         case 126:
         l = 55;
         break;
         case 127:
         l = 90;
         break;
         case 128:
         l = 247;
         break;
         case 129:
         l = 77;
         break;
         case 130:
         l = 222;
         break;
         case 131:
         l = 211;
         break;
         case 132:
         l = 186;
         break;
         case 133:
         l = 43;
         break;
         case 134:
         l = 7;
         break;
         case 135:
         l = 10;
         break;
         case 136:
         l = 245;
         break;
         case 137:
         l = 114;
         break;
         case 138:
         l = 221;
         break;
         case 139:
         l = 244;
         break;
         case 140:
         l = 100;
         break;
         case 141:
         l = 58;
         break;
         case 142:
         l = 3;
         break;
         case 143:
         l = 166;
         break;
         case 144:
         l = 242;
         break;
         case 145:
         l = 210;
         break;
         case 146:
         l = 83;
         break;
         case 147:
         l = 54;
         break;
         case 148:
         l = 122;
         break;
         case 149:
         l = 9;
         break;
         case 150:
         l = 11;
         break;
         case 151:
         l = 234;
         break;
         case 152:
         l = 124;
         break;
         case 153:
         l = 213;
         break;
         case 154:
         l = 75;
         break;
         case 155:
         l = 207;
         break;
         case 156:
         l = 232;
         break;
         case 157:
         l = 16;
         break;
         case 158:
         l = 248;
         break;
         case 159:
         l = 108;
         break;
         case 160:
         l = 1;
         break;
         case 161:
         l = 113;
         break;
         case 162:
         l = 216;
         break;
         case 163:
         l = 40;
         break;
         case 164:
         l = 86;
         break;
         case 165:
         l = 118;
         break;
         case 166:
         l = 176;
         break;
         case 167:
         l = 134;
         break;
         case 168:
         l = 206;
         break;
         case 169:
         l = 137;
         break;
         case 170:
         l = 87;
         break;
         case 171:
         l = 104;
         break;
         case 172:
         l = 51;
         break;
         case 173:
         l = 65;
         break;
         case 174:
         l = 229;
         break;
         case 175:
         l = 203;
         break;
         case 176:
         l = 191;
         break;
         case 177:
         l = 53;
         break;
         case 178:
         l = 217;
         break;
         case 179:
         l = 252;
         break;
         case 180:
         l = 228;
         break;
         case 181:
         l = 169;
         break;
         case 182:
         l = 45;
         break;
         case 183:
         l = 36;
         break;
         case 184:
         l = 152;
         break;
         case 185:
         l = 24;
         break;
         case 186:
         l = 173;
         break;
         case 187:
         l = 224;
         break;
         case 188:
         l = 70;
         break;
         case 189:
         l = 187;
         break;
         case 190:
         l = 139;
         break;
         case 191:
         l = 233;
         break;
         case 192:
         l = 132;
         break;
         case 193:
         l = 25;
         break;
         case 194:
         l = 199;
         break;
         case 195:
         l = 0;
         break;
         case 196:
         l = 141;
         break;
         case 197:
         l = 136;
         break;
         case 198:
         l = 80;
         break;
         case 199:
         l = 30;
         break;
         case 200:
         l = 129;
         break;
         case 201:
         l = 29;
         break;
         case 202:
         l = 140;
         break;
         case 203:
         l = 17;
         break;
         case 204:
         l = 214;
         break;
         case 205:
         l = 205;
         break;
         case 206:
         l = 107;
         break;
         case 207:
         l = 35;
         break;
         case 208:
         l = 131;
         break;
         case 209:
         l = 2;
         break;
         case 210:
         l = 197;
         break;
         case 211:
         l = 93;
         break;
         case 212:
         l = 19;
         break;
         case 213:
         l = 167;
         break;
         case 214:
         l = 67;
         break;
         case 215:
         l = 49;
         break;
         case 216:
         l = 123;
         break;
         case 217:
         l = 143;
         break;
         case 218:
         l = 20;
         break;
         case 219:
         l = 110;
         break;
         case 220:
         l = 212;
         break;
         case 221:
         l = 81;
         break;
         case 222:
         l = 133;
         break;
         case 223:
         l = 21;
         break;
         case 224:
         l = 94;
         break;
         case 225:
         l = 237;
         break;
         case 226:
         l = 181;
         break;
         case 227:
         l = 235;
         break;
         case 228:
         l = 230;
         break;
         case 229:
         l = 38;
         break;
         case 230:
         l = 175;
         break;
         case 231:
         l = 155;
         break;
         case 232:
         l = 63;
         break;
         case 233:
         l = 62;
         break;
         case 234:
         l = 111;
         break;
         case 235:
         l = 151;
         break;
         case 236:
         l = 195;
         break;
         case 237:
         l = 57;
         break;
         case 238:
         l = 8;
         break;
         case 239:
         l = 190;
         break;
         case 240:
         l = 219;
         break;
         case 241:
         l = 159;
         break;
         case 242:
         l = 48;
         break;
         case 243:
         l = 106;
         break;
         case 244:
         l = 109;
         break;
         case 245:
         l = 162;
         break;
         case 246:
         l = 41;
         break;
         case 247:
         l = 179;
         break;
         case 248:
         l = 241;
         break;
         case 249:
         l = 158;
         break;
         case 250:
         l = 150;
         break;
         case 251:
         l = 39;
         break;
         case 252:
         l = 112;
         break;
         case 253:
         l = 119;
         break;
         case 254:
         l = 26;
         break;
         default:
         l = 46;
         break;
      }
      // Subtraction modulo 256. For example, k = 20 and l = 50 give -30, then 226.
      final int burstLen1 = (k - l) < 0 ? k - l + 256 : k - l;
      int key1 = burstLen1;
      // Second byte of j's low 16 bits; j = -6405 gives 230 here and 251 for k above.
      final int m = (j & 65535) >>> 8;
      final int burstLen2 = (m - l) < 0 ? m - l + 256 : m - l;
      int key2 = burstLen2;
      int n = 0;
      // Even positions use key1 and odd positions use key2, so the two key streams never mix.
      while (n < c.length) {
         if (n % 2 == 0) {
            c[n] ^= key1;
            // Rotates the key right by 3 within 8 bits and mixes in the character just decoded.
            // For example, key1 = 1 becomes 32 before the XOR. Because each key depends on earlier
            // output, decoding must run left to right.
            key1 = (key1 >>> 3 | key1 << 5) ^ c[n];
            // Keep the key within one byte
            key1 &= 255;
         } else {
            c[n] ^= key2;
            key2 = (key2 >>> 3 | key2 << 5) ^ c[n];
            // Keep the key within one byte
            key2 &= 255;
         }
         ++n;
      }
      // Cached and interned, so later calls with the same i return the same instance without
      // decoding again.
      stringCache[i] = new String(c).intern();
      return stringCache[i];
   }

}
