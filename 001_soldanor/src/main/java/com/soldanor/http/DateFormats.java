package com.soldanor.http;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/** The date format of HTTP headers (RFC 1123), one formatter per thread. */
public final class DateFormats {

    public static final ThreadLocal<SimpleDateFormat> formatter = ThreadLocal.withInitial(() -> {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    });

    private DateFormats() {
    }
}
