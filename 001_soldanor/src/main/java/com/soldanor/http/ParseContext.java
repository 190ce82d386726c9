package com.soldanor.http;

import com.soldanor.buffer2.Codec;
import com.soldanor.buffer2.ParseError;
import com.soldanor.buffer2.ValueList;
import com.soldanor.buffer2.WrappedError;
import com.soldanor.util.SafeString;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * An HTTP request: its request line, its headers and its body, decoded as text.
 */
public class ParseContext {

    private static final AtomicInteger lastRequestId = new AtomicInteger();

    /** The number of the request, in the order the server read the requests, from 1. */
    private final int requestId = lastRequestId.incrementAndGet();

    private final String method;

    private final String target;

    private final String version;

    /** Header values by lower-case name, in the order received. */
    private final Map<String, List<String>> headers;

    private String body = "";

    private List<ParsedItem> items;

    public ParseContext(String method, String target, String version, Map<String, List<String>> headers) {
        this.method = method;
        this.target = target;
        this.version = version;
        this.headers = headers;
    }

    /**
     * Parses the head of a request (request line and header lines, up to the
     * empty line, ISO-8859-1).
     */
    public static ParseContext parseHead(String head) throws StatusException {
        String[] lines = head.split("\r\n");
        String[] parts = new LineTrimmer().map(lines[0]).split(" ");
        if (parts.length != 3 || parts[0].isEmpty() || parts[1].isEmpty() || !parts[2].startsWith("HTTP/")) {
            throw new StatusException(400, "Bad Request", "Malformed request line");
        }
        Map<String, List<String>> headers = new LinkedHashMap<>();
        for (int i = 1; i < lines.length; i++) {
            String line = lines[i];
            if (line.isEmpty()) {
                break;
            }
            int colon = line.indexOf(':');
            if (colon <= 0) {
                throw new StatusException(400, "Bad Request", "Malformed header line");
            }
            String name = line.substring(0, colon).trim().toLowerCase(Locale.ENGLISH);
            headers.computeIfAbsent(name, k -> new ArrayList<>()).add(line.substring(colon + 1).trim());
        }
        return new ParseContext(parts[0], parts[1], parts[2], headers);
    }

    public int getRequestId() {
        return requestId;
    }

    /** The request as the answers and the log lines name it: see {@link #id()} and {@link #toString()}. */
    public ParseContext getSession() {
        return this;
    }

    public int id() {
        return requestId;
    }

    /** The session the request is for: the last segment of its path (as in a bind to an existing session). */
    public String getSessionId() {
        String path = getPath().toString();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public SafeString getRequestType() {
        return safe(method);
    }

    /** The path of the request target, without the query. */
    public SafeString getPath() {
        int query = target.indexOf('?');
        return safe(query == -1 ? target : target.substring(0, query));
    }

    public String getTarget() {
        return target;
    }

    public String getVersion() {
        return version;
    }

    /** The value of a header, the values of a repeated header joined by commas; null when absent. */
    public SafeString getHeader(String name) {
        String value = headerText(name);
        return value == null ? null : safe(value);
    }

    public String headerText(String name) {
        List<String> values = headers.get(name.toLowerCase(Locale.ENGLISH));
        return values == null ? null : String.join(",", values);
    }

    /** The content codings of the body (Content-Encoding), or null when the body is not encoded. */
    public ValueList getValueList() {
        String value = headerText("Content-Encoding");
        if (value == null) {
            return null;
        }
        ValueList list = new ValueList();
        for (String coding : value.split(",")) {
            if (!coding.trim().isEmpty()) {
                list.add(safe(coding.trim().toLowerCase(Locale.ENGLISH)));
            }
        }
        return list;
    }

    /** The charset named in the Content-Type, or null when it names none. */
    public SafeString getSafeString() throws ParseError {
        String type = headerText("Content-Type");
        if (type == null) {
            return null;
        }
        for (String param : type.split(";")) {
            int eq = param.indexOf('=');
            if (eq != -1 && param.substring(0, eq).trim().equalsIgnoreCase("charset")) {
                String name = param.substring(eq + 1).trim();
                if (name.startsWith("\"")) {
                    if (name.length() < 2 || !name.endsWith("\"")) {
                        throw new ParseError("Malformed charset in " + type);
                    }
                    name = name.substring(1, name.length() - 1);
                }
                return safe(name);
            }
        }
        return null;
    }

    /** Whether the client asked to keep the connection for further requests. */
    public boolean keepsAlive() {
        String connection = headerText("Connection");
        if (connection != null) {
            return !connection.toLowerCase(Locale.ENGLISH).contains("close");
        }
        return "HTTP/1.1".equals(version);
    }

    public boolean isChunked() {
        String coding = headerText("Transfer-Encoding");
        return coding != null && coding.toLowerCase(Locale.ENGLISH).trim().endsWith("chunked");
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
        this.items = null;
    }

    /**
     * The value of a field of a percent-encoded body (application/x-www-form-urlencoded),
     * or of the query when the body has none; null when absent.
     */
    public String getParameter(String name) throws WrappedError {
        if (items == null) {
            items = new ArrayList<>();
            int query = target.indexOf('?');
            if (query != -1) {
                parseItems(target.substring(query + 1));
            }
            String type = headerText("Content-Type");
            if (type != null && type.toLowerCase(Locale.ENGLISH).startsWith("application/x-www-form-urlencoded")) {
                parseItems(body);
            }
        }
        for (ParsedItem item : items) {
            if (item.key.equals(name)) {
                return item.text;
            }
        }
        return null;
    }

    private void parseItems(String encoded) throws WrappedError {
        for (String field : encoded.split("&")) {
            if (field.isEmpty()) {
                continue;
            }
            int eq = field.indexOf('=');
            ParsedItem item = new ParsedItem();
            item.key = Codec.decodeValue(eq == -1 ? field : field.substring(0, eq));
            item.text = eq == -1 ? "" : Codec.decodeValue(field.substring(eq + 1));
            item.escaped = field.indexOf('%') != -1 || field.indexOf('+') != -1;
            item.complete = true;
            items.add(item);
        }
    }

    private static SafeString safe(String text) {
        return SafeString.of(text);
    }

    @Override
    public String toString() {
        return method + " " + target + " " + version;
    }
}
