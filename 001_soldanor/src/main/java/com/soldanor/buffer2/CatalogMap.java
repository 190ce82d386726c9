package com.soldanor.buffer2;

import com.soldanor.l.util.PropertyMap;

/** The entries of the MessageCatalog by name: the default entry, named "", and those added to it. */
final class CatalogMap extends PropertyMap<CatalogEntry> {
    CatalogMap() {
        add(new CatalogEntry(""));
    }
}
