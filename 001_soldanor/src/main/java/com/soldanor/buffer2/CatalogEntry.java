package com.soldanor.buffer2;

/** An entry of the MessageCatalog, kept under its (lower case) name. */
public class CatalogEntry {
    private final String name;

    public CatalogEntry(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
