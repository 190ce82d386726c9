package com.soldanor.client;

import com.soldanor.util.SafeString;
import com.soldanor.util.TextView;

/**
 * The parameters of a client request, read from its text.
 */
public abstract class ParameterBase {

    /** Whether parameter names are matched whatever their case. */
    protected final boolean ignoreCase;

    private final TextView source;

    private final boolean extended;

    protected ParameterBase(SessionContext session, TextView source) {
        this.source = source;
        this.ignoreCase = session.ignoresCase();
        this.extended = session.isExtended();
    }

    /** The text the parameters were read from. */
    public TextView getSource() {
        return source;
    }

    /** The value of the named parameter as sent, or null if it is not there. */
    public abstract SafeString findParam(String name);

    /** The value of the named parameter as meant for the given adapter. */
    public abstract SafeString resolveParam(String name, String actionAdapter);

    /** Whether the client's protocol takes the extended (numbered) form of the item parameters. */
    public boolean isExtended() {
        return extended;
    }

    public SafeString getRawValue(String name) {
        return findParam(name);
    }

    /** The value of the named parameter, or null if it is missing or empty. */
    public SafeString getValue(String name) {
        SafeString value = findParam(name);
        return value == null || value.isEmpty() ? null : value;
    }
}
