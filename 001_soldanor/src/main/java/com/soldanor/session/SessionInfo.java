package com.soldanor.session;

/** What an error report tells of the session it happened in: the session's user. */
public class SessionInfo {
    private final String user;

    public SessionInfo(String user) {
        this.user = user;
    }

    public static String getUser(SessionInfo info) {
        return info == null ? null : info.user;
    }
}
