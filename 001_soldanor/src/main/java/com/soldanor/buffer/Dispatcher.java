package com.soldanor.buffer;

import com.soldanor.l.util.TaskTarget;

/** Where the tasks of a session's subscriptions report that they are done. */
public interface Dispatcher extends TaskTarget {
}
