package com.soldanor.interfaces.metadata;

/** An update whose field values the metadata adapter may replace before it is sent. */
public interface CustomizableItemEvent {

    void setValueAsString(String field, String value);

    void setValueAsByteArray(String field, byte[] value);
}
