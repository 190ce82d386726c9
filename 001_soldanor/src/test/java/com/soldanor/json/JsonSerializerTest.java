/*
 * Checks the JSON text the serializer writes for nested maps and lists, for null values, and for a
 * plain object written through its fields.
 */
package com.soldanor.json;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class JsonSerializerTest {

    @Test
    void notificationFormatWithNestedValuesBecomesJson() throws Exception {
        // LinkedHashMap keeps insertion order, so the keys appear in the expected string in the
        // order they were put.
        Map<String, Object> alert = new LinkedHashMap<String, Object>();
        alert.put("body", "Price ${last_price}");
        alert.put("badge", 3);
        Map<String, Object> format = new LinkedHashMap<String, Object>();
        format.put("aps", alert);
        format.put("args", Arrays.asList("a", true));
        // The placeholder text passes through unchanged, while the integer and the boolean are
        // written unquoted.
        assertEquals("{\"aps\":{\"body\":\"Price ${last_price}\",\"badge\":3},\"args\":[\"a\",true]}",
            JsonSerializer.toJson(format));
    }

    @Test
    void nullValuesOfAMapAndAListAreWrittenAsNull() throws Exception {
        Map<String, Object> format = new LinkedHashMap<String, Object>();
        format.put("sound", null);
        format.put("args", Arrays.asList("a", null));
        assertEquals("{\"sound\":null,\"args\":[\"a\",null]}", JsonSerializer.toJson(format));
    }

    /** A value of a class with no JSON form of its own, written field by field. */
    static class Badge {
        int count = 3;
        boolean sound = true;
        String label = "new";
    }

    @Test
    void fieldsOfPrimitiveTypeAreWritten() throws Exception {
        // The expected text lists the fields in declaration order, with the int and the boolean
        // unquoted and the string quoted.
        assertEquals("{\"badge\":{\"count\":3,\"sound\":true,\"label\":\"new\"}}",
            JsonSerializer.toJson(Collections.<String, Object>singletonMap("badge", new Badge())));
    }
}
