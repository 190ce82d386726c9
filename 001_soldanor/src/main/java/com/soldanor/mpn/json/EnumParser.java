package com.soldanor.mpn.json;

/**
 * Reads an enum constant from a request parameter, whatever its case.
 */
public class EnumParser {

    public static <E extends Enum<E>> E parse(Class<E> type, String value) {
        for (E constant : type.getEnumConstants()) {
            if (constant.name().equalsIgnoreCase(value)) {
                return constant;
            }
        }
        throw new IllegalArgumentException("No " + type.getSimpleName() + " named " + value);
    }
}
