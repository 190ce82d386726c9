package com.soldanor.client;

import com.soldanor.buffer2.WrappedError;
import com.soldanor.util.SafeString;
import com.soldanor.util.TextView;

/**
 * The parameters of a request seen from one adapter: a parameter given for the adapter
 * (its name followed by the adapter's) stands before the common one.
 */
class ChildParameters extends ParameterParser {

    private final String scope;

    ChildParameters(SessionContext session, TextView line, String scope) throws WrappedError {
        super(session, line);
        this.scope = scope;
    }

    @Override
    public SafeString findParam(String pName) {
        SafeString value = scope == null ? null : super.findParam(pName + scope);
        return value != null ? value : super.findParam(pName);
    }

    @Override
    public SafeString resolveParam(String name, String actionAdapter) {
        SafeString value = actionAdapter == null ? null : findParam(name + actionAdapter);
        return value != null ? value : findParam(name);
    }
}
