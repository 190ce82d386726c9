/*
 * Extends the raw HashMap, adding only a private int count field and no methods.
 */
package com.soldanor.l.util;

import java.util.HashMap;

final class TrackedHashMap
extends HashMap {
    private int count;
}
