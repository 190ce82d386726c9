package com.soldanor.session;

/** What an item's sender signals along with, or instead of, the values of the client's next update. */
public enum NotificationType {
    SNAPSHOT(UpdateType.SNAPSHOT),
    EMPTY(UpdateType.EMPTY),
    ENDOFSNAPSHOT(UpdateType.END_OF_SNAPSHOT),
    CLEARSNAPSHOT(UpdateType.CLEAR_SNAPSHOT);

    /** The kind of update it makes. */
    final UpdateType type;

    NotificationType(UpdateType type) {
        this.type = type;
    }
}
