package com.soldanor.session;

import com.soldanor.request.BadRequestException;
import com.soldanor.util.ParameterValue;

/** Reads the parameters a request must carry. */
public final class ParameterReader {
    private ParameterReader() {
    }

    /** The value's text; an empty one is refused, naming the parameter. */
    public static String require(ParameterValue value, String name) throws BadRequestException {
        String text = value.toString();
        if (text.isEmpty()) {
            throw new BadRequestException("Parameter " + name + " is empty");
        }
        return text;
    }
}
