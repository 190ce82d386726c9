package com.soldanor.table.internal;

/** Tells the adapter classes the server ships from those of the adapter sets. */
public final class AdapterKinds {
    private static final String SERVER_PACKAGE = "com.soldanor.";

    private AdapterKinds() {
    }

    /** Whether the class is one of the server's own (loaded over the server's data loader). */
    public static boolean isBuiltin(String className) {
        return className != null && className.startsWith(SERVER_PACKAGE);
    }
}
