package com.soldanor.json;

/**
 * How a template refers to a field: by name, ${name}, or by its 1-based position, $[n].
 */
public enum ItemType {
    Named, Indexed
}
