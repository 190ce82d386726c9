package com.soldanor.session;

import com.soldanor.engine.SessionStateException;
import com.soldanor.init.Logger;
import com.soldanor.util.FormatException;
import com.soldanor.util.SafeString;

import java.security.Principal;

/** Runs the requests of client sessions: each request's entry goes to the handler's state listener. */
public abstract class AbstractSessionHandler {
    protected static final Logger logger = Logger.getLogger("com.soldanor.sessions");

    public abstract StateListener getStateHandler();

    /** Runs a request of a client. */
    public void submit(ItemEntry entry) {
        getStateHandler().onRequest(entry);
    }

    /** The id of the session a request names in the given parameter: letters, digits, '-' and '_'. */
    protected String parseName(SafeString parameter, String parameterName) throws FormatException {
        String name = SafeString.toStringOrNull(parameter);
        if (name == null || name.isEmpty()) {
            throw new FormatException("No session id in " + parameterName);
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '-' && c != '_') {
                throw new FormatException("Bad session id in " + parameterName + ": " + SafeString.of(name).truncate(100));
            }
        }
        return name;
    }

    /** A session takes requests from the user it was opened for only. */
    protected void checkOwner(Principal requestOwner, Principal sessionOwner) throws SessionStateException {
        if (!requestOwner.getName().equals(sessionOwner.getName())) {
            throw new SessionStateException(null, "The session belongs to another user");
        }
    }
}
