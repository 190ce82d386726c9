package com.soldanor.buffer;

/** The branch switches of the message queue, read from the slot registry's token like the other queues of the package. */
final class BranchFlag {
    private BranchFlag() {
    }

    /** Not zero: a branch that is done returns. */
    static int get() {
        return SlotRegistry.tokenCheck();
    }

    /** Zero: a search that found its place stops. */
    static int getAlternate() {
        return SlotRegistry.getToken();
    }
}
