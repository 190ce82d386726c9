package com.soldanor.mpn.registry;

/**
 * Whether an operation goes on or stops.
 */
public enum OperationDecision {
    ContinueOperation, AbortOperation
}
