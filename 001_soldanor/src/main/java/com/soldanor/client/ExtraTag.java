package com.soldanor.client;

/**
 * Marker type for the package-private constructor of {@link RequestHandler2}.
 */
class ExtraTag {
    // empty
}
