/*
 * Keeps a queue of handlers in a ring list, with a head cursor marking the first handler not yet
 * consumed. Nodes before the head stay queued until expire drops them from the front by age and
 * size. Byte counts track both the consumed prefix and the whole queue, and reserve can move the
 * head back so consumed handlers are replayed within a byte limit. A separate pending handler is
 * attached to the head by markTime and released by flushPending, which dequeueHead calls first.
 * When pooling is on, released handlers feed a single held handler that takeMessage reuses.
 */
package com.soldanor.buffer;

import com.soldanor.l.util.RingList;
import com.soldanor.init.ConfigReader;
import com.soldanor.session2.Handler;
import com.soldanor.session.api.ControlSession;

public class BufferQueue {
  private static final long fixedDelay;
  private static final long closeDelay;
  private static final long retention;
  private static final long baseTime;
  /**
   * Set by setPending and released by flushPending, with at most one at a time; peekCurrent
   * prefers it over the head.
   */
  private Handler pending = null;
  /**
   * First node not yet consumed; null when every queued node is consumed or none exist.
   */
  private QueueNode head = null;
  private RingList queue = new RingList();
  /**
   * Sum of getLength over the nodes before the head; dequeueHead adds to it and reserve lowers it.
   */
  private long headBytes = 0;
  /**
   * Sum of getSize over all queued nodes; enqueue adds, expire subtracts and clear resets it to
   * zero.
   */
  private long totalBytes = 0;
  private long lastTimestamp;
  /**
   * One reusable handler kept by release when pooling is on, handed out once by takeMessage.
   */
  private Handler held = null;
  private static final boolean trackSizes;
  private static final boolean pooled;

  /**
   * Returns the held handler reset to key and value, and clears the slot so it is not given out
   * twice; otherwise the control session creates a fresh handler.
   */
  public Handler takeMessage(long key, long value, ControlSession controlSession) {
    if (this.held != null) {
      this.held.reset(key, value);
      Handler h = this.held;
      this.held = null;
      return h;
    }
    return controlSession.createHandler(key, value);
  }

  public void enqueue(Handler handler) {
    QueueNode qn = new QueueNode(handler);
    this.queue.add(qn);
    // A new node becomes the head only when nothing is waiting, so earlier unconsumed nodes keep
    // their place.
    if (this.head == null) {
      this.head = qn;
    }
    this.totalBytes += handler.getSize();
    // Without pooling, the handler is completed as soon as it is queued.
    if (!pooled) {
      handler.complete();
    }
  }

  public void setPending(Handler handler) {
    assert (this.pending == null);
    this.pending = handler;
  }

  public void markTime(long timestamp) {
    if (this.pending != null) {
      // The pending handler is linked to the current head handler, if there is one, before the
      // time is recorded.
      Handler hCurr = this.peekHead();
      if (hCurr != null) {
        this.pending.attach(hCurr);
      }
      if (!pooled) {
        this.pending.complete();
      }
    }
    // The timestamp is kept only while there is a pending or head handler to go with it.
    if (this.peekCurrent() != null) {
      this.lastTimestamp = timestamp;
    }
  }

  public void dequeueHead() {
    // Pending is released first so that peekCurrent then falls back to the new head.
    this.flushPending();
    if (this.head != null) {
      assert (!this.queue.isEmpty());
      this.headBytes += this.head.handler.getLength();
      this.head = (QueueNode) this.head.getNext();
    }
  }

  public void flushPending() {
    if (this.pending != null) {
      release(this.pending);
      this.pending = null;
    }
  }

  public Handler peekHead() {
    return this.head == null ? null : this.head.handler;
  }

  public Handler peekCurrent() {
    return this.pending != null ? this.pending : this.peekHead();
  }

  /**
   * Moves the head backwards over consumed nodes, subtracting each node's length from headBytes,
   * until headBytes is at most limit. It returns false and leaves head and headBytes unchanged if
   * even the first node leaves too many bytes. For example, headBytes 300, with the two preceding
   * nodes of length 100 and 150 and a limit of 100, steps 300, 200, 50 and stops with headBytes
   * 50.
   */
  public boolean reserve(long limit) {
    QueueNode headSave = null;
    // With no head, a sentinel node with no handler is appended so the walk can start past the
    // last node; its handler is never read, because the walk only reads nodes it has moved back
    // to.
    if (this.head == null) {
      headSave = new QueueNode(null);
      this.queue.add(headSave);
      this.head = headSave;
    }
    try {
      QueueNode n = this.head;
      long t = this.headBytes;
      do {
        if (t <= limit) {
          this.head = n;
          this.headBytes = t;
          return true;
        }
        if (n == this.queue.getFirst()) {
          return false;
        }
        n = (QueueNode) n.getPrevious();
        t -= n.handler.getLength();
        assert (t >= 0);
      } while (true);
    } finally {
      // The sentinel is removed again in every case, and if the head was left on it the head
      // returns to null.
      if (headSave != null) {
        this.queue.remove(headSave);
        if (this.head == headSave) {
          this.head = null;
        }
      }
    }
  }

  public long getLastTimestamp() {
    return this.lastTimestamp;
  }

  public long getHeadBytes() {
    return this.headBytes;
  }

  /**
   * Drops nodes from the front while the queue is over the size threshold or the front node's
   * timestamp is not later than the current time less baseTime. With a zero token, the threshold
   * always ends as the policy's max size and at most one node is removed per call. With a nonzero
   * token, the threshold is 0 when unbounded, closeDelay or Long.MAX_VALUE when closing, and
   * otherwise fixedDelay or the max size; removal then stops at the head.
   */
  public void expire(boolean bounded, QueuePolicy policy) {
    int token = SlotRegistry.tokenCheck();
    long threshold;
    compute: {
      if (!bounded) {
        threshold = 0L;
        if (token != 0) {
          break compute;
        }
      }
      if (policy.isClosing()) {
        if (closeDelay >= 0L) {
          threshold = closeDelay;
          if (token != 0) {
            break compute;
          }
        }
        threshold = Long.MAX_VALUE;
        if (token != 0) {
          break compute;
        }
      }
      if (fixedDelay >= 0L) {
        threshold = fixedDelay;
        if (token == 0) {
          threshold = policy.getMaxSize();
        }
      } else {
        threshold = policy.getMaxSize();
      }
    }
    long ts = System.currentTimeMillis() - baseTime;
    long maxSize = threshold;
    // A closing queue already over the threshold gets a zero size limit, so front nodes are
    // removed regardless of age until another stop applies.
    if (policy.isClosing() && this.totalBytes > threshold) {
      maxSize = 0L;
    }
    while (!this.queue.isEmpty()) {
      QueueNode node = (QueueNode) this.queue.getFirst();
      if (node == this.head && token != 0 || this.totalBytes <= maxSize && node.timestamp > ts) {
        break;
      }
      this.queue.removeFirst();
      this.totalBytes -= node.handler.getSize();
      release(node.handler);
      if (this.queue.isEmpty()) {
        assert (this.totalBytes == 0);
      } else {
        assert (this.totalBytes >= 0);
      }
      if (token == 0) {
        break;
      }
    }
  }

  /**
   * With pooling and a zero token, the first released handler is retained as held. A later one
   * with larger capacity replaces it and the old held handler is disposed, and any other handler
   * is disposed. Without pooling, the handler is simply disposed.
   */
  public void release(Handler handler) {
    int token = SlotRegistry.getToken();
    if (pooled) {
      if (this.held == null) {
        handler.retain();
        this.held = handler;
        if (token == 0) return;
      }
      if (handler.getCapacity() > this.held.getCapacity()) {
        this.held.dispose();
        handler.retain();
        this.held = handler;
        if (token == 0) return;
      }
      handler.dispose();
      if (token == 0) return;
    }
    handler.dispose();
  }

  /**
   * Disposes the held, pending and queued handlers and zeroes totalBytes, while headBytes and
   * lastTimestamp keep their values; with a zero token the loop drains the whole queue.
   */
  public void clear() {
    int token = SlotRegistry.getToken();
    if (this.held != null) {
      this.held.dispose();
      this.held = null;
    }
    if (this.pending != null) {
      this.pending.dispose();
      this.pending = null;
    }
    this.head = null;
    while (!this.queue.isEmpty()) {
      ((QueueNode) this.queue.removeFirst()).handler.dispose();
      if (token != 0) {
        break;
      }
    }
    this.totalBytes = 0;
  }

  static {
    // Six config keys are filled by two unpack calls, the second writing after the count returned
    // by the first.
    String[] keys = new String[6];
    int count = unpack("", '\u0018', 25, keys, 0);
    unpack("", '\u0012', 72, keys, count);
    fixedDelay = ConfigReader.getLong(keys[3], -1L);
    closeDelay = ConfigReader.getLong(keys[0], -1L);
    // retention is the default for baseTime, and trackSizes is the default for pooled.
    retention = ConfigReader.getInt(keys[5], 0);
    baseTime = ConfigReader.getLong(keys[1], retention);
    trackSizes = ConfigReader.getBoolean(keys[2], "", true);
    pooled = ConfigReader.getBoolean(keys[4], "", trackSizes);
  }

  // Splits a packed string of length-prefixed parts and decodes each part.
  private static int unpack(String packed, char firstLength, int key, String[] out, int count) {
    int length = packed.length();
    char partLength = firstLength;
    // Starting at -1 lets the pos++ in the loop land on the first character; after that, pos++
    // steps over the length character that precedes each following part.
    int pos = -1;
    while (true) {
      if (packed.length() == 0) return count; // the string table was left empty
      pos++;
      out[count++] = decode(packed.substring(pos, pos + partLength).toCharArray(), key);
      pos += partLength;
      if (pos >= length) {
        return count;
      }
      partLength = packed.charAt(pos);
    }
  }

  /**
   * Each character is XORed with key combined with a mask that cycles through seven values by
   * index modulo 7, and the result is interned.
   */
  private static String decode(char[] chars, int key) {
    int i = 0;
    do {
      int mask;
      switch (i % 7) {
        case 0:
          mask = 82;
          break;
        case 1:
          mask = 110;
          break;
        case 2:
          mask = 94;
          break;
        case 3:
          mask = 89;
          break;
        case 4:
          mask = 113;
          break;
        case 5:
          mask = 120;
          break;
        default:
          mask = 75;
          break;
      }
      chars[i] = (char) (chars[i] ^ (key ^ mask));
      i++;
    } while (i < chars.length);
    return new String(chars).intern();
  }
}
