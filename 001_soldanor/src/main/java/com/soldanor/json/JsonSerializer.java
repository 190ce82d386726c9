/*
 * Serializes maps, lists and single subscription objects to JSON text, using a Jackson streaming
 * generator that writes into a StringWriter. Each public entry point creates a generator, hands
 * the value to writeFields or writeValue, closes the generator and returns the buffered string.
 * writeFields walks an object's declared fields up its superclass chain by reflection and passes
 * each chosen field to writeValue. writeValue picks a JSON form from the declared type, recursing
 * into lists and maps and falling back to writeFields. Loop exits and early returns also depend on
 * the values read from ControlFlags at each call, and a few literal strings come from the lazily
 * filled table behind __decStr.
 */
package com.soldanor.json;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.soldanor.init.DebugSwitch;
import com.soldanor.mpndb.transport.AbstractDevice;
import com.soldanor.mpndb.transport.AbstractSubscription;

import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds only static methods and static string tables, so no per-instance state exists and callers
 * never construct it.
 */
public class JsonSerializer {
    /**
     * Starts at writeValue with the map's runtime class, so the Map branch there writes one field
     * per key and types each value by its own runtime class; a null map fails at getClass before
     * anything is written.
     */
    public static String toJson(Map<String, Object> obj) throws IOException, JsonGenerationException {
        final StringWriter out = new StringWriter();
        
        final JsonFactory factory = new JsonFactory();
        final JsonGenerator gen = factory.createGenerator(out);
        writeValue(gen, obj.getClass(), obj);
        // Closing the generator flushes its internal buffer into out, so reading out before this
        // could return truncated JSON.
        gen.close();
        out.flush();
        
        return out.toString();
    }
    
    /**
     * Writes an object keyed by the map keys, with each subscription expanded field by field
     * through writeFields rather than reduced to its id as a nested subscription would be in
     * writeValue; entries appear in the map's own iteration order.
     */
    public static String mapToJson(Map<String, AbstractSubscription> obj) throws IOException, JsonGenerationException {
        final StringWriter out = new StringWriter();
        // This level decides how far the loop runs: when it is nonzero every entry is written, and
        // when it is zero the loop stops after the first entry, so a two-entry map then yields a
        // one-field object.
        final int flag = ControlFlags.level();
        final JsonFactory factory = new JsonFactory();
        final JsonGenerator gen = factory.createGenerator(out);

        gen.writeStartObject();
        Iterator it = obj.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry)it.next();
            String field = (String)pairs.getKey();
            Object value = pairs.getValue();
            
            gen.writeFieldName(field);
            writeFields(gen, value);
            if (flag != 0) continue;
            // Stores back the debug setting just read, then leaves the loop.
            DebugSwitch.setEnabled(DebugSwitch.isEnabled());
            break;
        }
        
        gen.writeEndObject();
        
        gen.close();
        out.flush();
        
        return out.toString();
    }
    
    /**
     * Writes a JSON array of subscriptions, each expanded by writeFields; an empty list gives an
     * empty array, and with level 0 only the first element is written.
     */
    public static String listToJson(List<AbstractSubscription> list) throws IOException, JsonGenerationException {
        final StringWriter out = new StringWriter();
        final JsonFactory factory = new JsonFactory();
        final JsonGenerator gen = factory.createGenerator(out);
        int flag = ControlFlags.level();

        gen.writeStartArray();
        for(AbstractSubscription it: list){
            writeFields(gen, it);
            if (flag == 0) break;
        }
        gen.writeEndArray();
        
        gen.close();
        out.flush();
        
        String json = out.toString();
        // With debugging on, the level read at the start is incremented and passed to setLevel, so
        // level 0 is stored as 1 for later reads.
        if (DebugSwitch.isEnabled()) {
            flag++;
            ControlFlags.setLevel(flag);
        }
        return json;
    }
    
    /**
     * Expands one subscription into a JSON object of its fields, unlike writeValue, which would
     * write only its subscription id.
     */
    public static String toJson(AbstractSubscription obj) throws IOException, JsonGenerationException {
        final StringWriter out = new StringWriter();
        
        final JsonFactory factory = new JsonFactory();
        final JsonGenerator gen = factory.createGenerator(out);
        writeFields(gen, obj);
        gen.close();
        out.flush();
        
        return out.toString();
    }
    
    /**
     * Emits obj as a JSON object by scanning the declared fields of its class and then of each
     * superclass, so a subclass's own fields come before inherited ones; order within one class is
     * whatever getDeclaredFields returns.
     */
    private static void writeFields(JsonGenerator gen, Object obj) throws IOException, JsonGenerationException {
        gen.writeStartObject();
        // Mode affects both the filter and the loop: when it is nonzero every field type passes
        // the filter, but the scan stops after the first field of each class.
        final int flag = ControlFlags.mode();
        
        Class<?> clazz = obj.getClass();
        do {
            Field[] fields = clazz.getDeclaredFields();
            for (Field field : fields) {
                try {
                    // Needed so that field.get can read private and protected fields, which most
                    // model fields are likely to be.
                    field.setAccessible(true);
                    Class<?> ftype = field.getType();
                    // getPackage returns null for primitive and array types, so such fields pass
                    // this test only through isPrimitive or a nonzero mode.
                    Package pkg = ftype.getPackage();
                    if (null != pkg || ftype.isPrimitive() || flag != 0) {
                        // An empty name is used when there is no package, so the startsWith tests
                        // below run without a null check.
                        String pkgName = null != pkg ? pkg.getName() : "";
                        // In mode 0 only primitives and types whose package name begins with one
                        // of three table strings are written; any other field is skipped entirely,
                        // with neither name nor value emitted.
                        if (ftype.isPrimitive() || pkgName.startsWith(__decStr(-9330, 20555)) ||
                                pkgName.startsWith(__decStr(-9331, -12801)) ||
                                pkgName.startsWith(__decStr(-9329, -10334)) ||
                                flag != 0) {
                            gen.writeFieldName(field.getName());
                            // field.get boxes primitive values, which is why the declared type is
                            // passed separately: it lets writeValue route primitives to
                            // writePrimitive.
                            writeValue(gen, ftype, field.get(obj));
                        }
                    }
                } catch (IllegalAccessException ex) {
                    // Of the calls in the try, only field.get throws this, and it runs after
                    // writeFieldName, so this string becomes that field's value and the object
                    // stays well formed.
                    gen.writeString(__decStr(-9332, 29497));
                }
                
                if (flag != 0) break;
            }
            // The walk ends after Object, whose getSuperclass is null; interfaces are never
            // visited.
            clazz = clazz.getSuperclass();
        } while(clazz != null);
        gen.writeEndObject();
    }
    
    /**
     * Chooses the JSON form from the declared type rather than from obj, except inside lists and
     * maps, where each element's runtime class is used. Checks run in a fixed order: null,
     * primitive, String, numeric wrappers, Boolean, Date, Enum, device, subscription, List, Map,
     * and finally writeFields.
     */
    private static void writeValue(JsonGenerator gen, Class<?> field, Object obj) throws IOException, JsonGenerationException {
        final int flag = ControlFlags.mode();

        if (obj == null) {
            gen.writeNull();
            // In mode 0 a null value ends here as JSON null; in other modes the checks below
            // continue with obj still null.
            if (flag == 0) return;
        }
        
        /* Primitive types can't cast to Object because the values would be converted to Objects also
         * so we check them separately.
         */
        if (field.isPrimitive()) {
            writePrimitive(gen, field, obj);
            if (flag == 0) return;
        }
        
        // Because the test is on the declared type, a field declared as Object fails every branch
        // and falls through to writeFields even when it holds a String.
        if (String.class.isAssignableFrom(field)) {
            gen.writeString((String)obj);
            if (flag == 0) return;
        }
        
        /*
         * Classi numeriche
         */
        if (BigInteger.class.isAssignableFrom(field)) {
            // Each wrapper branch casts obj to the matching class, so the runtime value must agree
            // with the declared type.
            gen.writeNumber((BigInteger)obj);
            if (flag == 0) return;
        }
        if (Long.class.isAssignableFrom(field)) {
            gen.writeNumber(((Long)obj).longValue());
            if (flag == 0) return;
        }
        if (Integer.class.isAssignableFrom(field)) {
            gen.writeNumber(((Integer)obj).intValue());
            if (flag == 0) return;
        }
        if (Short.class.isAssignableFrom(field)) {
            gen.writeNumber(((Short)obj).shortValue());
            if (flag == 0) return;
        }
        if (BigDecimal.class.isAssignableFrom(field)) {
            gen.writeNumber((BigDecimal)obj);
            if (flag == 0) return;
        }
        if (Double.class.isAssignableFrom(field)) {
            gen.writeNumber(((Double)obj).doubleValue());
            if (flag == 0) return;
        }
        if (Float.class.isAssignableFrom(field)) {
            gen.writeNumber(((Float)obj).floatValue());
            if (flag == 0) return;
        }
        if (Boolean.class.isAssignableFrom(field)) {
            gen.writeBoolean((Boolean)obj);
            if (flag == 0) return;
        }
        
        /*
         * Classi complesse/usate nel modello
         */
        if (Date.class.isAssignableFrom(field)) {
            // A Date becomes its milliseconds since the epoch as a JSON number, so a Date one
            // second after the epoch is written as 1000.
            gen.writeNumber(((Date)obj).getTime());
            if (flag == 0) return;
        }
        if (Enum.class.isAssignableFrom(field)) {
            // Enums are written with toString, which is the constant name unless the enum
            // overrides it.
            gen.writeString(obj.toString());
            if (flag == 0) return;
        }
        if (AbstractDevice.class.isAssignableFrom(field)) {
            // Devices and subscriptions held in a field are written only as their identifier
            // strings, so their own fields are not expanded here.
            gen.writeString(((AbstractDevice)obj).getDeviceId());
            if (flag == 0) return;
        }
        if (AbstractSubscription.class.isAssignableFrom(field)) {
            gen.writeString(((AbstractSubscription)obj).getSubscriptionId());
            if (flag == 0) return;
        }
        if (List.class.isAssignableFrom(field)) {
            gen.writeStartArray();
            // Each element is typed by its own runtime class because the declared List type
            // carries no element type at runtime; a null element gets Object.class and, in mode 0,
            // becomes JSON null.
            for (Object it : ((List)obj)) {
                /*
                 * Uso il getClass di ogni elemento
                 */
                writeValue(gen, it != null ? it.getClass() : Object.class, it);
                // In a nonzero mode only the first element is written.
                if (flag != 0) break;
            }
            gen.writeEndArray();
            if (flag == 0) return;
        }
        if (Map.class.isAssignableFrom(field)) {
            gen.writeStartObject();
            Map<?, ?> objMap = ((Map)obj);
            // Keys are written with toString, so a map keyed by numbers or enums still yields
            // string field names, and a null key would throw a NullPointerException there.
            for (Object eachObj : objMap.keySet()) {
                // Each value is fetched again with get, one lookup per key, and a null value is
                // typed as Object so it reaches the null branch.
                Object target = objMap.get(eachObj);
                Class<?> targetClass = target != null ? target.getClass() : Object.class;
                gen.writeFieldName(eachObj.toString());
                writeValue(gen, targetClass, target);
                if (flag != 0) break;
            }
            gen.writeEndObject();
            // In mode 0 a map ends here; anything that matched no branch goes on to writeFields as
            // a nested object.
            if (flag == 0) return;
        }
        
        /*
         * Classi che non ho supportato, cerco di trasformarle in JSON da sole
         */
        writeFields(gen, obj);
    }
    
    /**
     * Writes a boxed primitive according to its declared primitive class, widening int to long and
     * float to double first, so 0.1f is written as 0.10000000149011612. byte, short and char have
     * no branch and reach the exception.
     */
    private static void writePrimitive(JsonGenerator gen, Class<?> field, Object obj) throws IOException, JsonGenerationException {
        final int flag = ControlFlags.level();
        // The cast matches because field.get boxed the int value as an Integer.
        if (int.class.isAssignableFrom(field)) {
            gen.writeNumber(((Integer)obj).longValue());
            if (flag != 0) return;
        }
        if (long.class.isAssignableFrom(field)) {
            gen.writeNumber(((Long)obj).longValue());
            if (flag != 0) return;
        }
        if (boolean.class.isAssignableFrom(field)) {
            gen.writeBoolean(((Boolean)obj));
            if (flag != 0) return;
        }
        if (double.class.isAssignableFrom(field)) {
            gen.writeNumber(((Double)obj).doubleValue());
            if (flag != 0) return;
        }
        if (float.class.isAssignableFrom(field)) {
            gen.writeNumber(((Float)obj).doubleValue());
            if (flag != 0) return;
        }
        
        // The message is a table string followed by the primitive's name, for example byte.
        throw new JsonGenerationException(__decStr(-9334, -8371) + field.getName(), gen);
    }
    
    // ************ ADDS OBFUSCATIONS BEGINS ****************
    
    private static final String[] ENCODED_STRINGS;
    /**
     * Cache of decoded values, one slot per ENCODED_STRINGS entry; a null slot means that entry
     * has not been decoded yet.
     */
    private static final String[] DECODED_STRINGS;

    /*
     * Builds the encoded string table from two sources, each split into
     * length-prefixed parts and unmasked with its own seed.
     */
    static {
        // There are five slots, and count grows by one for each decoded part, so a source holding
        // more than five parts in all would overrun the array.
        String[] decoded = new String[5];
        int count = 0;
        String source = "";
        int sourceLength = source.length();
        // The first part has a fixed length of 9, and each later part's length is read from the
        // character just before it, which is why pos starts at -1 and is incremented before each
        // read.
        int partLength = 9;
        int pos = -1;
        int seed = 71;
        boolean lastSource = false;
        // The loop runs only while the current source has characters; for the second source this
        // is checked again after the switch below.
        while (sourceLength > 0) {
            pos++;
            char[] chars = source.substring(pos, pos + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles through seven values by position and is XORed with the source's
                // seed, so one character value decodes differently at different positions and in
                // different sources.
                switch (index % 7) {
                    case 0: mask = 71; break;
                    case 1: mask = 18; break;
                    case 2: mask = 40; break;
                    case 3: mask = 33; break;
                    case 4: mask = 97; break;
                    case 5: mask = 33; break;
                    default: mask = 81; break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ mask));
                index++;
            } while (index < chars.length);
            // Interning lets equal decoded parts share a single String instance.
            decoded[count++] = new String(chars).intern();
            // pos moves past the part just decoded; if text remains, the character there is the
            // next part's length prefix and the loop reads that part.
            if ((pos += partLength) < sourceLength) {
                partLength = source.charAt(pos);
                continue;
            }
            // When the first source runs out, the loop switches once to the second source,
            // resetting pos and partLength and using seed 56; running out of the second source
            // ends the loop.
            if (lastSource) {
                break;
            }
            lastSource = true;
            source = "";
            sourceLength = source.length();
            partLength = 9;
            pos = -1;
            seed = 56;
        }
        ENCODED_STRINGS = decoded;
        // Decoded values start empty and are filled on first use by __decStr.
        DECODED_STRINGS = new String[5];
    }

    /**
     * Returns the plain string for a table slot selected by n, decoding it on first request and
     * caching it; p supplies two key bytes. Concurrent first calls may both decode a slot, but
     * they store equal interned strings.
     */
    private static String __decStr(int n, int p) {
        // The slot index is n XORed with a fixed constant, keeping the low 16 bits; the result
        // must be below 5 to fit the arrays.
        int index = (n ^ 0xffffdb8e) & 0xffff;
        if (DECODED_STRINGS[index] == null) {
            // A slot with no encoded entry yields an empty string instead of throwing.
            if (ENCODED_STRINGS[index] == null) return "";
            char[] b = ENCODED_STRINGS[index].toCharArray();
            int offset;
            // The low byte of the first character selects one of 256 fixed offsets, with default
            // covering 255.
            switch (b[0] & 0xff) {
                case 0: offset = 76; break;
                case 1: offset = 160; break;
                case 2: offset = 83; break;
                case 3: offset = 105; break;
                case 4: offset = 150; break;
                case 5: offset = 42; break;
                case 6: offset = 75; break;
                case 7: offset = 176; break;
                case 8: offset = 152; break;
                case 9: offset = 153; break;
                case 10: offset = 16; break;
                case 11: offset = 67; break;
                case 12: offset = 66; break;
                case 13: offset = 185; break;
                case 14: offset = 39; break;
                case 15: offset = 65; break;
                case 16: offset = 180; break;
                case 17: offset = 11; break;
                case 18: offset = 204; break;
                case 19: offset = 112; break;
                case 20: offset = 229; break;
                case 21: offset = 166; break;
                case 22: offset = 138; break;
                case 23: offset = 60; break;
                case 24: offset = 40; break;
                case 25: offset = 209; break;
                case 26: offset = 35; break;
                case 27: offset = 41; break;
                case 28: offset = 70; break;
                case 29: offset = 2; break;
                case 30: offset = 69; break;
                case 31: offset = 6; break;
                case 32: offset = 214; break;
                case 33: offset = 108; break;
                case 34: offset = 73; break;
                case 35: offset = 137; break;
                case 36: offset = 189; break;
                case 37: offset = 147; break;
                case 38: offset = 149; break;
                case 39: offset = 33; break;
                case 40: offset = 222; break;
                case 41: offset = 195; break;
                case 42: offset = 23; break;
                case 43: offset = 72; break;
                case 44: offset = 211; break;
                case 45: offset = 116; break;
                case 46: offset = 18; break;
                case 47: offset = 206; break;
                case 48: offset = 12; break;
                case 49: offset = 194; break;
                case 50: offset = 158; break;
                case 51: offset = 165; break;
                case 52: offset = 235; break;
                case 53: offset = 118; break;
                case 54: offset = 49; break;
                case 55: offset = 217; break;
                case 56: offset = 84; break;
                case 57: offset = 219; break;
                case 58: offset = 186; break;
                case 59: offset = 155; break;
                case 60: offset = 146; break;
                case 61: offset = 101; break;
                case 62: offset = 22; break;
                case 63: offset = 93; break;
                case 64: offset = 253; break;
                case 65: offset = 57; break;
                case 66: offset = 51; break;
                case 67: offset = 226; break;
                case 68: offset = 161; break;
                case 69: offset = 99; break;
                case 70: offset = 183; break;
                case 71: offset = 216; break;
                case 72: offset = 181; break;
                case 73: offset = 231; break;
                case 74: offset = 141; break;
                case 75: offset = 196; break;
                case 76: offset = 228; break;
                case 77: offset = 46; break;
                case 78: offset = 50; break;
                case 79: offset = 145; break;
                case 80: offset = 8; break;
                case 81: offset = 109; break;
                case 82: offset = 132; break;
                case 83: offset = 156; break;
                case 84: offset = 107; break;
                case 85: offset = 24; break;
                case 86: offset = 61; break;
                case 87: offset = 3; break;
                case 88: offset = 91; break;
                case 89: offset = 240; break;
                case 90: offset = 163; break;
                case 91: offset = 172; break;
                case 92: offset = 220; break;
                case 93: offset = 123; break;
                case 94: offset = 249; break;
                case 95: offset = 94; break;
                case 96: offset = 197; break;
                case 97: offset = 29; break;
                case 98: offset = 88; break;
                case 99: offset = 202; break;
                case 100: offset = 184; break;
                case 101: offset = 38; break;
                case 102: offset = 117; break;
                case 103: offset = 103; break;
                case 104: offset = 142; break;
                case 105: offset = 128; break;
                case 106: offset = 82; break;
                case 107: offset = 135; break;
                case 108: offset = 190; break;
                case 109: offset = 215; break;
                case 110: offset = 168; break;
                case 111: offset = 31; break;
                case 112: offset = 5; break;
                case 113: offset = 187; break;
                case 114: offset = 97; break;
                case 115: offset = 34; break;
                case 116: offset = 52; break;
                case 117: offset = 95; break;
                case 118: offset = 81; break;
                case 119: offset = 234; break;
                case 120: offset = 126; break;
                case 121: offset = 100; break;
                case 122: offset = 27; break;
                case 123: offset = 243; break;
                case 124: offset = 114; break;
                case 125: offset = 59; break;
                case 126: offset = 198; break;
                case 127: offset = 213; break;
                case 128: offset = 92; break;
                case 129: offset = 179; break;
                case 130: offset = 170; break;
                case 131: offset = 106; break;
                case 132: offset = 15; break;
                case 133: offset = 148; break;
                case 134: offset = 1; break;
                case 135: offset = 43; break;
                case 136: offset = 218; break;
                case 137: offset = 242; break;
                case 138: offset = 37; break;
                case 139: offset = 110; break;
                case 140: offset = 177; break;
                case 141: offset = 144; break;
                case 142: offset = 98; break;
                case 143: offset = 20; break;
                case 144: offset = 79; break;
                case 145: offset = 102; break;
                case 146: offset = 193; break;
                case 147: offset = 125; break;
                case 148: offset = 14; break;
                case 149: offset = 115; break;
                case 150: offset = 205; break;
                case 151: offset = 7; break;
                case 152: offset = 47; break;
                case 153: offset = 113; break;
                case 154: offset = 178; break;
                case 155: offset = 143; break;
                case 156: offset = 28; break;
                case 157: offset = 208; break;
                case 158: offset = 239; break;
                case 159: offset = 151; break;
                case 160: offset = 130; break;
                case 161: offset = 127; break;
                case 162: offset = 191; break;
                case 163: offset = 25; break;
                case 164: offset = 121; break;
                case 165: offset = 246; break;
                case 166: offset = 90; break;
                case 167: offset = 203; break;
                case 168: offset = 164; break;
                case 169: offset = 122; break;
                case 170: offset = 63; break;
                case 171: offset = 230; break;
                case 172: offset = 192; break;
                case 173: offset = 13; break;
                case 174: offset = 221; break;
                case 175: offset = 77; break;
                case 176: offset = 104; break;
                case 177: offset = 133; break;
                case 178: offset = 136; break;
                case 179: offset = 87; break;
                case 180: offset = 9; break;
                case 181: offset = 251; break;
                case 182: offset = 124; break;
                case 183: offset = 207; break;
                case 184: offset = 96; break;
                case 185: offset = 129; break;
                case 186: offset = 80; break;
                case 187: offset = 199; break;
                case 188: offset = 175; break;
                case 189: offset = 236; break;
                case 190: offset = 78; break;
                case 191: offset = 140; break;
                case 192: offset = 44; break;
                case 193: offset = 131; break;
                case 194: offset = 45; break;
                case 195: offset = 139; break;
                case 196: offset = 223; break;
                case 197: offset = 159; break;
                case 198: offset = 248; break;
                case 199: offset = 86; break;
                case 200: offset = 36; break;
                case 201: offset = 21; break;
                case 202: offset = 71; break;
                case 203: offset = 233; break;
                case 204: offset = 111; break;
                case 205: offset = 64; break;
                case 206: offset = 224; break;
                case 207: offset = 10; break;
                case 208: offset = 157; break;
                case 209: offset = 62; break;
                case 210: offset = 188; break;
                case 211: offset = 74; break;
                case 212: offset = 171; break;
                case 213: offset = 250; break;
                case 214: offset = 56; break;
                case 215: offset = 174; break;
                case 216: offset = 53; break;
                case 217: offset = 55; break;
                case 218: offset = 252; break;
                case 219: offset = 154; break;
                case 220: offset = 227; break;
                case 221: offset = 134; break;
                case 222: offset = 212; break;
                case 223: offset = 232; break;
                case 224: offset = 237; break;
                case 225: offset = 26; break;
                case 226: offset = 254; break;
                case 227: offset = 68; break;
                case 228: offset = 245; break;
                case 229: offset = 247; break;
                case 230: offset = 210; break;
                case 231: offset = 241; break;
                case 232: offset = 182; break;
                case 233: offset = 17; break;
                case 234: offset = 244; break;
                case 235: offset = 120; break;
                case 236: offset = 255; break;
                case 237: offset = 48; break;
                case 238: offset = 85; break;
                case 239: offset = 119; break;
                case 240: offset = 225; break;
                case 241: offset = 201; break;
                case 242: offset = 4; break;
                case 243: offset = 32; break;
                case 244: offset = 167; break;
                case 245: offset = 30; break;
                case 246: offset = 162; break;
                case 247: offset = 200; break;
                case 248: offset = 89; break;
                case 249: offset = 0; break;
                case 250: offset = 58; break;
                case 251: offset = 238; break;
                case 252: offset = 19; break;
                case 253: offset = 173; break;
                case 254: offset = 169; break;
                default: offset = 54; break;
            }
            // Each key byte is one byte of p minus the offset, wrapped into 0..255; for example, a
            // low byte of 10 with offset 76 gives k0 = 10 - 76 + 256 = 190.
            int k0 = (p & 0xff) - offset;
            if (k0 < 0) {
                k0 += 256;
            }
            int k1 = ((p & 0xffff) >>> 8) - offset;
            if (k1 < 0) {
                k1 += 256;
            }
            // Even positions use k0 and odd positions k1; after each character, its key is rotated
            // right by 3 within 8 bits and XORed with the decoded character, so each output
            // depends on every earlier character of the same parity.
            for (int i = 0; i < b.length; ++i)
                if (i % 2 == 0) {
                    b[i] ^= k0;
                    k0 = (((k0 >>> 3) | (k0 << 5)) ^ b[i]) & 0x0FF;
                } else {
                    b[i] ^= k1;
                    k1 = (((k1 >>> 3) | (k1 << 5)) ^ b[i]) & 0x0FF;
                }

            // The decoded value is interned and cached, so later calls for this slot skip
            // decoding.
            DECODED_STRINGS[index] = new String(b).intern();
        }

        return DECODED_STRINGS[index];
    }

}
