package com.soldanor.client;

/**
 * What the server knows of the client a request comes from: the user it authenticated as and how its request parameters are read.
 */
public class SessionContext {

    /** A user as the metadata adapter accepted it, with what it may use. */
    public static class User {
        public final String name;
        public final com.soldanor.util.Privileges privileges;

        public User(String name, com.soldanor.util.Privileges privileges) {
            this.name = name;
            this.privileges = privileges;
        }
    }

    private final User user;

    private final boolean ignoreCase;

    private final boolean extended;

    public SessionContext(User user, boolean ignoreCase, boolean extended) {
        this.user = user;
        this.ignoreCase = ignoreCase;
        this.extended = extended;
    }

    public User getUser() {
        return user;
    }

    boolean ignoresCase() {
        return ignoreCase;
    }

    boolean isExtended() {
        return extended;
    }
}
