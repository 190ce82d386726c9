package com.soldanor.l;

/**
 * Generic strongly typed long wrapper.<br>
 * The internal value object is final and cannot be modified.
 * 
 */
class an {

    /**
     * The wrapped value.
     */
    protected final long a;

    /**
     * Creates an instance with the specified value.
     * 
     * @param value the wrapped value.
     */
    private an(long value) {
        this.a = value;
    }

    @Override
    public String toString() {
        return Long.toString(a);
    }

    an(long value, ag marker) {
        this(value);
    }
}
