package com.soldanor.l;

/**
 * Generics strongly typed long wrapper.<br>
 * The internal value object is final and cannot be modified.
 * 
 */
public final class ao extends TypedLong {

    /**
     * Creates an instance with the specified value.
     * 
     * @param value the wrapped value.
     */
    private ao(long value) {
        super(value, null);
    }

    ao(long value, ConstructorMarker marker) {
        this(value);
    }
}
