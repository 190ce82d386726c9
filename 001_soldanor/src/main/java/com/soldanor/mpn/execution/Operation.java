package com.soldanor.mpn.execution;

/**
 * A unit of MPN work whose end an OperationCallback hears of.
 */
public interface Operation {
}
