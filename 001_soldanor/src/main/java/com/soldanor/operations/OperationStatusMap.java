/*
 * Lookup table from OperationDecision ordinals to fixed numbers: ContinueOperation gives 1,
 * AbortOperation gives 2, and any other constant gives 0.
 */
package com.soldanor.operations;

import com.soldanor.mpn.registry.OperationDecision;

class OperationStatusMap {

    static final int[] ordinals;
    static {
        ordinals = new int[OperationDecision.values().length];
        try {
            // Catching NoSuchFieldError means a constant absent from the loaded enum leaves its
            // slot at 0 instead of failing class initialisation.
            ordinals[OperationDecision.ContinueOperation.ordinal()] = 1;
        } catch(NoSuchFieldError e) {
        }
        try {
            ordinals[OperationDecision.AbortOperation.ordinal()] = 2;
        } catch(NoSuchFieldError e) {
        }
    }

}
