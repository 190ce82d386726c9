/*
 * Maps a raw string to a Date using the formatter from DateFormats.
 */
package com.soldanor.http;

import com.soldanor.util.StringMapper;

import java.text.ParseException;
import java.util.Date;

class DateParser implements StringMapper<Date> {
    final ParseContext context;
    
    DateParser(ParseContext context) {
        this.context = context;
    }

    @Override
    public Date map(String raw) {
        try {
            return DateFormats.formatter.get().parse(raw);
        } catch (ParseException e) {
            // A failed parse yields null, so callers must treat null as unparseable input.
            return null;
        }
    }
}
