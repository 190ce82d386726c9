/*
 * Parses a JSON text with Jackson's streaming parser into plain Java values. parse checks that the
 * text is exactly one JSON object, and the recursive value method walks the tokens from the
 * current one, building LinkedHashMaps, ArrayLists, strings, numbers, booleans and nulls.
 */
package com.soldanor.mpn.json;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.soldanor.mpn.ProtocolException;
import com.soldanor.subscription.ErrorCode;

/**
 * Reads a notification format, a JSON object, into maps, lists, strings, numbers and booleans.
 */
public class NotificationFormatParser {

    private static final JsonFactory factory = new JsonFactory();

    public static Map<String, Object> parse(String json) throws ProtocolException, IOException {
        try (JsonParser parser = factory.createParser(json)) {
            // An empty text yields no token at all, so it also fails here; syntax errors come out
            // of Jackson as IOException.
            if (parser.nextToken() != JsonToken.START_OBJECT) {
                throw new ProtocolException("The notification format is not a JSON object",
                    ErrorCode.INVALID_NOTIFICATION_FORMAT);
            }
            @SuppressWarnings("unchecked")
            Map<String, Object> format = (Map<String, Object>) value(parser);
            // For example, "{}{}" is refused here, because a second object follows the first.
            if (parser.nextToken() != null) {
                throw new ProtocolException("Text after the notification format",
                    ErrorCode.INVALID_NOTIFICATION_FORMAT);
            }
            return format;
        }
    }

    private static Object value(JsonParser parser) throws IOException {
        switch (parser.currentToken()) {
        case START_OBJECT:
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            // Each FIELD_NAME is followed by its value token, and the loop ends at END_OBJECT; a
            // repeated key keeps its last value.
            while (parser.nextToken() == JsonToken.FIELD_NAME) {
                String name = parser.getCurrentName();
                parser.nextToken();
                map.put(name, value(parser));
            }
            return map;
        case START_ARRAY:
            List<Object> list = new ArrayList<Object>();
            while (parser.nextToken() != JsonToken.END_ARRAY) {
                list.add(value(parser));
            }
            return list;
        case VALUE_STRING:
            return parser.getText();
        case VALUE_NUMBER_INT:
        case VALUE_NUMBER_FLOAT:
            // Jackson picks the smallest fitting type: Integer for 7, Long beyond the int range,
            // Double for 1.5.
            return parser.getNumberValue();
        case VALUE_TRUE:
        case VALUE_FALSE:
            return parser.getBooleanValue();
        default:
            // A JSON null arrives here and is stored as a null value.
            return null;
        }
    }
}
