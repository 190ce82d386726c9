package com.soldanor.l.util;

/**
 * What an AbstractTask works for; told when the task is done.
 */
public interface TaskTarget {
    void finish();
}
