/*
 * Looks up entries in a static catalog and returns the entry under the default key when no match
 * is found.
 */
package com.soldanor.buffer2;

import com.soldanor.util.SafeString;
import com.soldanor.l.util.PropertyMap;

import java.util.Locale;

/**
 * Looks up catalog entries by key, falling back to a default entry.
 *
 */
public class MessageCatalog {

	private final static PropertyMap catalog;

	private final static String defaultKey;

	static {
		defaultKey = "";
		catalog = new CatalogMap();
	}

	public static CatalogEntry lookup(SafeString key) {
		// The English locale keeps the lowercasing independent of the platform's default locale.
		CatalogEntry ce = (CatalogEntry) catalog.find(key.toLowerCase(Locale.ENGLISH));
		if (ce == null) {
			return (CatalogEntry) catalog.get(defaultKey);
		}
		return ce;
	}

	public static CatalogEntry lookupString(String name) {
		return lookup(SafeString.of(name));
	}
}
