/*
 * Parses a line of '&'-separated key=value elements into a parameter registry and looks values up
 * by name, lower-casing keys when the inherited ignoreCase flag is set. The constructor fills the
 * registry once; findParam only reads it. resolveParam skips the registry and delegates to a new
 * ChildParameters built over the same source.
 */
package com.soldanor.client;

import com.soldanor.client.text.codec.ValueDecoder;
import com.soldanor.buffer2.WrappedError;
import com.soldanor.util.ElementIterator;
import com.soldanor.util.SafeString;
import com.soldanor.util.TextView;
import com.soldanor.l.util.ObjectRegistry;
import java.util.Locale;

class ParameterParser extends ParameterBase {

    private static final String paramKey;

    /**
     * Set in the static block to the inverse of SessionContext's assertion status, so the
     * AssertionError checks run only when assertions are enabled for that class.
     */
    static final boolean assertionsDisabled;

    final SessionContext session;

    private final ObjectRegistry params = new ObjectRegistry();

    public ParameterParser(SessionContext session, TextView line) throws WrappedError {
        super(session, line);
        String sessionTag = ClientRequest.getSessionTag();
        this.session = session;
        for (ElementIterator it = line.elementAt('&'); it.hasNext();) {
            TextView par = it.next();
            // Only the first '=' splits an element, so "k=a=b" gives key "k" and value "a=b";
            // elements with no '=' store nothing.
            int ix = par.indexOfChar('=', 0);
            if (ix != -1) {
                SafeString key = par.subSlice(0, ix).cursor();
                // Each value is decoded with paramKey before it is stored.
                SafeString value = ValueDecoder.decode(par.slice(ix + 1).cursor(), paramKey);
                if (ignoreCase) {
                    // With ignoreCase and no session tag, "a=1&B=2" stores the keys "a" and "b".
                    params.replace(key.toLowerCase(Locale.ENGLISH), value);
                    // without a session tag only the lower-case key is stored
                    if (sessionTag == null) {
                        continue;
                    }
                }
                params.replace(key, value);
            }
            // with a session tag only the first element is parsed
            if (sessionTag != null) {
                break;
            }
        }
    }

    @Override
    public SafeString findParam(String pName) {
        if (!assertionsDisabled && pName.indexOf("") != -1) {
            throw new AssertionError();
        }
        if (!assertionsDisabled && pName.indexOf("") != -1) {
            throw new AssertionError();
        }
        if (ignoreCase) {
            // Lower-cased with the same English locale as the stored keys, so findParam("B") finds
            // the entry stored as "b".
            pName = pName.toLowerCase(Locale.ENGLISH);
        }
        return params.get(pName);
    }

    @Override
    public SafeString resolveParam(String name, String actionAdapter) {
        ParameterBase child;
        try {
            child = new ChildParameters(session, getSource(), null);
        } catch (WrappedError e) {
            if (!assertionsDisabled) {
                throw new AssertionError();
            }
            // Reached only when assertions are off; with them on, a failed child build throws
            // instead.
            return SafeString.NONE;
        }
        return child.resolveParam(name, actionAdapter);
    }

    static {
        // Decodes the obfuscated string constant.
        char[] chars = "".toCharArray();
        int i = 0;
        // The XOR mask repeats with a period of seven characters, selected by i % 7.
        if (chars.length > 0) do {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 123;
                    break;
                case 1:
                    mask = 81;
                    break;
                case 2:
                    mask = 6;
                    break;
                case 3:
                    mask = 98;
                    break;
                case 4:
                    mask = 38;
                    break;
                case 5:
                    mask = 95;
                    break;
                default:
                    mask = 43;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (111 ^ mask));
            i++;
        } while (i < chars.length);
        paramKey = new String(chars).intern();
        assertionsDisabled = !SessionContext.class.desiredAssertionStatus();
    }
}
