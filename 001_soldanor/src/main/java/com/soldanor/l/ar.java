package com.soldanor.l;

/**
 * Generics strongly typed long wrapper.<br>
 * The internal value object is final and cannot be modified.
 * 
 */
public final class ar extends TypedLong {

    /**
     * Creates an instance with the specified value.
     * 
     * @param value the wrapped value.
     */
    private ar(long value) {
        super(value, null);
    }

    ar(long value, ConstructorMarker marker) {
        this(value);
    }
}
