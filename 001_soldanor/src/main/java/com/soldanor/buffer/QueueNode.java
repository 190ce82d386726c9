package com.soldanor.buffer;

import com.soldanor.l.util.RingNode;
import com.soldanor.session2.Handler;

/** A message in a BufferQueue, with the time it was queued. */
final class QueueNode extends RingNode {
    final Handler handler;
    final long timestamp = System.currentTimeMillis();

    QueueNode(Handler handler) {
        this.handler = handler;
    }
}
