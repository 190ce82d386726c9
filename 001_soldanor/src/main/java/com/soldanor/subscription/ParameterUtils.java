package com.soldanor.subscription;

import com.soldanor.client.ParameterBase;
import com.soldanor.util.InvalidNumberException;
import com.soldanor.util.SafeString;

/** Reads the typed parameters of a subscription request. */
final class ParameterUtils {
    private ParameterUtils() {
    }

    /** The parameter as an int, or null when it is not given and not required. */
    static Integer getInteger(ParameterBase params, String name, boolean required) throws ProtocolException {
        SafeString value = params.getValue(name);
        if (value == null) {
            if (required) {
                throw new ProtocolException("Missing parameter " + name);
            }
            return null;
        }
        try {
            return Integer.valueOf(value.parseInt());
        } catch (InvalidNumberException e) {
            throw new ProtocolException("Not a number in parameter " + name + ": " + value.truncate(100));
        }
    }

    /** The parameter as a decimal number, or null when it is not given. */
    static Double getDouble(ParameterBase params, String name) throws ProtocolException {
        SafeString value = params.getValue(name);
        if (value == null) {
            return null;
        }
        try {
            return Double.valueOf(value.toString());
        } catch (NumberFormatException e) {
            throw new ProtocolException("Not a number in parameter " + name + ": " + value.truncate(100));
        }
    }
}
