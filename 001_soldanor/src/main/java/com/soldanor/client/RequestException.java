/*
 * Reports a refused request. It carries either the parse context with a detail text, or a flag
 * saying whether the refusal is answered with 400. All instances share one message, decoded once
 * at class initialisation.
 */
package com.soldanor.client;

import com.soldanor.http.ParseContext;
import com.soldanor.init.BaseException;

public class RequestException extends BaseException {
    
    private static final String messageText;

    // the message text is stored encoded and decoded once here
    static {
        char[] chars = "".toCharArray();
        int index = 0;
        if (chars.length > 0) do {
            int key;
            switch (index % 7) {
            case 0:
                key = 117;
                break;
            case 1:
                key = 44;
                break;
            case 2:
                key = 109;
                break;
            case 3:
                key = 45;
                break;
            case 4:
                key = 118;
                break;
            case 5:
                key = 32;
                break;
            default:
                key = 103;
                break;
            }
            // Same scheme as the other messages but with base 44. Index 0 uses key 117, so its
            // mask is 44 ^ 117 = 89.
            chars[index] = (char) (chars[index] ^ (44 ^ key));
            index++;
        } while (index < chars.length);
        messageText = new String(chars).intern();
    }
    
    private final ParseContext request;
    private final String detail;
    /**
     * This is not final because the boolean constructor sets it after delegating. The two-argument
     * constructor leaves it false.
     */
    private boolean badRequest;

    public RequestException(ParseContext request, String detail) {
        super(messageText);
        this.request = request;
        this.detail = detail;
    }

    /** A request the handling refuses: answered 400 when badRequest, else ended without an answer. */
    public RequestException(boolean badRequest) {
        // Delegation leaves request and detail null, so getRequest and getDetail return null for
        // these instances.
        this(null, null);
        this.badRequest = badRequest;
    }

    public boolean isBadRequest() {
        return badRequest;
    }

    public ParseContext getRequest() {
        return request;
    }

    public String getDetail() {
        return detail;
    }

}
