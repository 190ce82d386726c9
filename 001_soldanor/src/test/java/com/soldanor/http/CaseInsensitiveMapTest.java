/*
 * Checks that a case-insensitive map finds its entries in any letter case and returns them as
 * stored. Values are looked up by value and entries by name.
 */
package com.soldanor.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldanor.util.SafeString;

import org.junit.jupiter.api.Test;

class CaseInsensitiveMapTest {

    @Test
    void lookingUpAValueInAnyCaseLeavesTheMapAsItWas() {
        CaseInsensitiveMap map = new CaseInsensitiveMap();
        // The one value is stored in lower case.
        map.add(SafeString.of("content-type"));
        // Lookups in other cases find it, and return it in its stored form.
        assertTrue(map.hasValue(SafeString.of("Content-Type")));
        assertFalse(map.hasValue(SafeString.of("Accept")));
        assertEquals("content-type", SafeString.valueOf(map.findByValue(SafeString.of("CONTENT-TYPE"))));
        // Entry lookup by plain string also ignores case, and an absent name gives false.
        assertTrue(map.hasEntry("Content-Type"));
        assertFalse(map.hasEntry("Accept"));
    }

    @Test
    void aValidNameIsFoundInAnyCase() {
        CaseInsensitiveMap map = new CaseInsensitiveMap();
        map.add(SafeString.of("content-type"));
        // findEntry returns the entry holding the stored value, and null for a name not in the
        // map.
        assertEquals("content-type", SafeString.valueOf(map.findEntry("Content-Type").value));
        assertEquals(null, map.findEntry("Accept"));
    }
}
