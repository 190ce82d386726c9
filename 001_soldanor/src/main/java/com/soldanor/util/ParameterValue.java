package com.soldanor.util;

import com.soldanor.request.BadRequestException;
import com.soldanor.session.SimpleAccessLevel;

/** A request parameter's value as the client sent it; it equals a String of the same text. */
public final class ParameterValue {
    private final String text;

    public ParameterValue(String text) {
        this.text = text;
    }

    /**
     * The value's text, at most maxLength characters long; the access level ANY, the only one,
     * takes any character. name names the parameter in the refusal.
     */
    public static String read(ParameterValue value, SimpleAccessLevel level, int maxLength, String name)
            throws BadRequestException {
        if (value.text.length() > maxLength) {
            throw new BadRequestException("Parameter " + name + " is longer than " + maxLength + " characters");
        }
        return value.text;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ParameterValue ? text.equals(((ParameterValue) other).text) : text.equals(other);
    }

    @Override
    public int hashCode() {
        return text.hashCode();
    }

    @Override
    public String toString() {
        return text;
    }
}
