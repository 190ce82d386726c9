package com.soldanor.init;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A set of configuration values by key: an element's text under the path of element names below
 * the root, joined by '/', an attribute under that path, '@' and its name.
 */
public class Config {
    private final Map<String, String> values;

    public Config(Map<String, String> values) {
        this.values = Collections.unmodifiableMap(new LinkedHashMap<String, String>(values));
    }

    /** The value of the attribute (of the element's text when attribute is empty), or null. */
    public String get(String key, String attribute) {
        return values.get(attribute == null || attribute.isEmpty() ? key : key + "@" + attribute);
    }

    /** All the values, by key; fileId names the file for configurations made of several. */
    public Map<String, String> getProperties(String fileId) {
        return values;
    }
}
