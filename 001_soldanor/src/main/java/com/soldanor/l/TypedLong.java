package com.soldanor.l;

/**
 * Generic strongly typed long wrapper.<br>
 * The internal value object is final and cannot be modified.
 * 
 */
class TypedLong {

    /**
     * The wrapped value.
     */
    protected final long value;

    /**
     * Creates an instance with the specified value.
     * 
     * @param value the wrapped value.
     */
    private TypedLong(long value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return Long.toString(value);
    }

    TypedLong(long value, ConstructorMarker marker) {
        this(value);
    }
}
