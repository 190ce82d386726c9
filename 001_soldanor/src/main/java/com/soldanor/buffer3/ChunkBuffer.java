/*
 * Holds a byte sequence as a circular doubly linked ring of byte windows. head is the newest node
 * and Node.next(head) the oldest, so appends splice in after head and reads start at the node
 * after it. Each mutation keeps totalBytes and nodeCount equal to the summed remaining() and the
 * number of linked windows, which checkInvariants checks when assertions are on. Small appends are
 * copied into CompactingBuffer absorbers, large byte strings are linked by reference, and once
 * NODE_LIMIT nodes pile up the whole ring is flattened into one node. split, discard, readChunk,
 * toByteArray and encodeTo consume from the front; encodeTo decodes through the calling thread's
 * absorber from pool and may hand undecoded trailing bytes back to the ring.
 */
package com.soldanor.buffer3;

import com.soldanor.buffer2.CharRope;
import java.nio.charset.CharacterCodingException;

public final class ChunkBuffer implements ByteSequence
{
  /**
   * Starting value of chunkSize, the capacity given to new absorbers in appendEntry.
   */
  private static final int DEFAULT_SIZE = 50;
  /**
   * Once this many nodes are linked, the next appendEntry flattens the ring into a single node.
   */
  private static final int NODE_LIMIT = 10;
  /**
   * Upper bound for chunkSize as it grows after each flatten.
   */
  private static final int MAX_SIZE = 1000;

  /**
   * One absorber per thread, created in the static initializer; encodeTo expects it empty on entry
   * and empties it again in its finally block.
   */
  private static ThreadLocal<CompactingBuffer> pool;

  /**
   * Newest node; Node.next(head) is the oldest, and null means the ring is empty.
   */
  private Node head = null;
  /**
   * Sum of remaining() over all linked windows; code that drains a window while it stays linked
   * must adjust this by hand.
   */
  private int totalBytes = 0;
  private int nodeCount = 0;
  /**
   * Capacity for absorbers created in appendEntry; raised or doubled on each flatten, never above
   * MAX_SIZE.
   */
  private int chunkSize = DEFAULT_SIZE;

  /**
   * Links a new node for source after head and makes it the new head, that is, the end of the
   * sequence.
   */
  private void addEntry(ByteWindow source)
  {
    int testMode = ByteWindow.getTestMode();
    assert checkInvariants();

    Node h = new Node(source, null);
    link:
    {
      // An empty ring gets a self-linked single node; when testMode is zero the splice below is
      // skipped.
      if (head == null)
      {
        Node.setPrev(h, h);
        Node.setNext(h, h);
        if (testMode == 0)
          break link;
      }

      // Splices h between the old head and the oldest node, so Node.next(h) is still the oldest.
      Node.setPrev(h, head);
      Node.setNext(h, Node.next(head));

      Node.setPrev(Node.next(h), h);
      Node.setNext(head, h);
    }

    head = h;
    // Bytes are counted at link time, so a linked window that is later drained in place needs a
    // matching totalBytes change.
    totalBytes += source.remaining();
    nodeCount++;

    assert checkInvariants();
  }

  /**
   * Removes n from the ring and subtracts its current bytes, but leaves n's own prev and next
   * links as they are; appendAll, flatten, split and discard rely on this to step to Node.next(n)
   * after unlinking. The window itself is not drained here.
   */
  private void unlinkNode(Node n)
  {
    int flushDelay = ByteWindow.getFlushDelay();
    assert checkInvariants();
    assert containsNode(n);

    totalBytes -= Node.window(n).remaining();
    nodeCount--;

    update:
    {
      // Removing the newest node moves head back to its predecessor; removing the only node leaves
      // the ring empty.
      if (head == n)
      {
        if (Node.prev(n) == n)
        {
          assert totalBytes == 0;
          assert nodeCount == 0;

          head = null;
          if (flushDelay != 0)
            break update;
        }
        head = Node.prev(n);

        if (flushDelay != 0)
          break update;
      }
      assert head != null;
    }

    // For a lone node these calls relink n to itself, which leaves it ready for setHead.
    Node.setNext(Node.prev(n), Node.next(n));
    Node.setPrev(Node.next(n), Node.prev(n));

    assert checkInvariants();
  }

  /**
   * Reinstalls a detached, self-linked node as the only node of an empty ring; encodeTo uses it to
   * give a partly decoded chunk back.
   */
  private void setHead(Node n)
  {
    assert checkInvariants();

    assert head == null;
    assert Node.prev(n) == n && Node.next(n) == n;

    head = n;
    totalBytes += Node.window(n).remaining();
    nodeCount++;

    assert checkInvariants();
  }

  /**
   * Assertion helper: checks head, then walks backwards through prev links looking for n.
   */
  private boolean containsNode(Node n)
  {
    int flushDelay = ByteWindow.getFlushDelay();
    if (head == null)
      return false;
    if (head == n)
      return true;

    Node p = Node.prev(head);
    while (p != head)
    {
      if (p == n)
        return true;
      p = Node.prev(p);
      if (flushDelay == 0)
        break;
    }

    return false;
  }

  /**
   * Walks nodeCount steps backwards from head, checking that links are mutual, that no window is
   * empty, that head is not met again early, and that the summed bytes equal totalBytes. It
   * returns true so it can sit inside assert statements; its checks only fire when assertions are
   * enabled.
   */
  private boolean checkInvariants()
  {
    int testMode = ByteWindow.getTestMode();
    if (head != null)
    {
      assert totalBytes > 0 && nodeCount > 0;

      int measuredBytes = 0;
      Node current = head;
      int i = 0;
      while (true)
      {
        if (i < nodeCount)
        {
          assert current != null;
          assert i == 0 || current != head;
          assert Node.prev(Node.next(current)) == current && Node.next(Node.prev(current)) == current;
          assert !Node.window(current).isEmpty();

          measuredBytes += Node.window(current).remaining();
          current = Node.prev(current);

          i++;

          if (testMode != 0)
            break;
        }
        else
          break;
      }
      assert current == head;
      assert measuredBytes == totalBytes;
    }
    else
      assert (totalBytes == 0 && nodeCount == 0);

    return true;
  }

  /**
   * Calls recycle on every linked window, walking backwards from head until it comes back to head;
   * the ring and the counters are left unchanged.
   */
  @Override
  public void release()
  {
    // Called outside assert, but its own checks still run only with assertions enabled.
    checkInvariants();
    Node current = head;
    if (head != null)
    {
      while (true)
      {
        Node.window(current).recycle();
        current = Node.prev(current);

        if (current == head)
          break;
      }
    }
  }

  /**
   * Constructs an empty <i>chunk buffer</i>.
   */
  public ChunkBuffer()
  {
    assert checkInvariants();
  }

  /**
   * Oldest node, where every read begins, or null when the ring is empty.
   */
  private Node firstNode()
  {
    if (head == null)
      return null;

    return Node.next(head);
  }

  /**
   * Adds a given <i>byte string</i> to the end of this <i>chunk buffer</i>, either by keeping a reference to it
   * or by copying it into a buffer already held by this <i>chunk buffer</i>.
   * 
   * @param source
   *          - the <i>byte string</i> to append
   */
  public void append(ByteString source)
  {
    // The result is false whenever the bytes were copied, but copying drains source, so the
    // assertion holds either way.
    boolean appended = appendEntry(source, true);
    assert appended || source.isEmpty();
  }

  // Returns true only if the given window itself has been linked into this
  // buffer; otherwise it was empty or its content has been copied.
  private boolean appendEntry(ByteWindow in, boolean forceRetention)
  {
    int testMode = ByteWindow.getTestMode();
    assert checkInvariants();

    // Flattening keeps the ring short, and chunkSize grows so later absorbers are larger. E.g.
    // with chunkSize 50 and 80 bytes flattened, 80 is not above 100, so chunkSize doubles to 100;
    // with 400 bytes it becomes 400 when testMode is zero; with 5000 bytes it is capped at 1000.
    if (nodeCount >= NODE_LIMIT)
    {
      byte[] writtenData = flatten(decodeString(-27451, -30497));
      assert isEmpty();

      addEntry(new ByteString(writtenData, null));
      if (writtenData.length > chunkSize * 2)
      {
        chunkSize = writtenData.length;
        if (testMode != 0)
          chunkSize *= 2;
      }
      else
        chunkSize *= 2;
      chunkSize = Math.min(chunkSize, MAX_SIZE);
    }

    // Checked after the flatten, so even an empty input can trigger it.
    if (in.isEmpty())
    {
      assert checkInvariants();
      return false;
    }

    // An append that fits in the head absorber's free space is copied there; nodeCount stays the
    // same and totalBytes is raised by hand because addEntry is not used.
    if (head != null && Node.window(head) instanceof CompactingBuffer)
    {
      CompactingBuffer w = (CompactingBuffer) Node.window(head);
      if (w.freeSpace() >= in.remaining())
      {
        totalBytes += in.remaining();
        w.append(in);

        assert in.isEmpty();
        assert checkInvariants();
        return false;
      }
    }

    // Inputs of at most half a chunk are copied into a fresh absorber of chunkSize capacity,
    // leaving room for later small appends; with chunkSize 50 that means up to 25 bytes.
    if (in.remaining() <= chunkSize / 2)
    {
      CompactingBuffer newAbsorber = new CompactingBuffer(chunkSize);
      newAbsorber.append(in);
      assert in.isEmpty();
      addEntry(newAbsorber);
      assert checkInvariants();
      return false;
    }

    // Larger inputs are linked by reference if they are byte strings or the caller forces
    // retention; this is the only path that returns true.
    if ((in instanceof ByteString) || forceRetention)
    {
      addEntry(in);
      assert checkInvariants();
      return true;
    }

    // Any other large window is read out into a new byte string, which drains it.
    byte[] data = in.readBytes();
    addEntry(new ByteString(data, null));
    assert in.isEmpty();
    assert checkInvariants();
    return false;
  }

  /**
   * Appends all data from a given <i>chunk buffer</i> and leaves it empty.
   * 
   * @param source
   *          - the <i>chunk buffer</i> to consume
   */
  public void appendAll(ChunkBuffer source)
  {
    int flushDelay = ByteWindow.getFlushDelay();
    assert checkInvariants();
    assert source.checkInvariants();

    // Fixed up front because small windows may be merged into absorbers on the way, so only the
    // byte count is preserved, not the node layout.
    int expectedTotal = totalBytes + source.length3();

    Node h = source.firstNode();
    while (true)
    {
      if (source.isEmpty())
        break;

      // Unlinking first keeps source's counters right; the detached node's next link still points
      // at source's new oldest node, which the step below follows.
      source.unlinkNode(h);
      // Forced retention links large windows as they are instead of copying their bytes.
      appendEntry(Node.window(h), true);

      h = Node.next(h);
      if (flushDelay == 0)
        break;
    }
    assert totalBytes == expectedTotal;
    assert source.isEmpty();
    assert checkInvariants();
    assert source.checkInvariants();
  }

  /**
   * Returns the number of bytes in this <i>chunk buffer</i>.
   * 
   * @return the number of bytes in this <i>chunk buffer</i>
   */
  @Override
  public int length3()
  {
    return totalBytes;
  }

  /**
   * Tells whether this <i>chunk buffer</i> is empty.
   * 
   * @return <code>true</code> if and only if this <i>chunk buffer</i> is empty
   */
  @Override
  public boolean isEmpty()
  {
    // Equivalent to an empty ring because the invariants forbid empty linked windows.
    return totalBytes == 0;
  }

  /**
   * Returns the entire content of this <i>chunk buffer</i> as a byte array. After this operation has been
   * completed, this <i>chunk buffer</i> is empty.
   *
   * @return a byte array with the contents of this <i>chunk buffer</i>
   */
  @Override
  public byte[] toByteArray()
  {
    // flatten unlinks every node, which is why this call leaves the buffer empty.
    byte[] writtenData = flatten(decodeString(-27452, 6746));
    return writtenData;
  }

  // This buffer is emptied.
  private byte[] flatten(String w)
  {
    int flushDelay = ByteWindow.getFlushDelay();
    assert checkInvariants();

    // Sized before the loop, since each unlinkNode lowers totalBytes.
    byte[] flattened = new byte[totalBytes];
    int expectedBytes = totalBytes;

    int offset = 0;
    Node h = firstNode();
    while (true)
    {
      if (isEmpty())
        break;

      // Copies straight from the window's backing array at its start offset; the window is then
      // only unlinked, so remaining() still gives the right size for the offset step.
      System.arraycopy(ByteWindow.dataOf(Node.window(h)), ByteWindow.offsetOf(Node.window(h)), flattened, offset,
          Node.window(h).remaining());
      offset += Node.window(h).remaining();

      unlinkNode(h);
      // Follows the link kept on the unlinked node to the next oldest node.
      h = Node.next(h);
      if (flushDelay == 0)
        break;
    }
    assert offset == expectedBytes;
    assert checkInvariants();
    return flattened;
  }

  /**
   * Same copy as flatten but leaves the ring untouched, stopping when the walk from the oldest
   * node wraps back to it.
   */
  @Override
  public byte[] copyBytes()
  {
    assert checkInvariants();

    byte[] flattened = new byte[totalBytes];
    int expectedBytes = totalBytes;

    int offset = 0;
    Node h = firstNode();
    if (h != null)
    {
      while (true)
      {
        System.arraycopy(ByteWindow.dataOf(Node.window(h)), ByteWindow.offsetOf(Node.window(h)), flattened, offset,
            Node.window(h).remaining());
        offset += Node.window(h).remaining();
        h = Node.next(h);

        if (h == firstNode())
          break;
      }
    }
    assert offset == expectedBytes;
    assert checkInvariants();
    return flattened;
  }

  /**
   * Returns the first <i>byte window</i> of this <i>chunk buffer</i> without removing it. If it is not the only
   * one and its size is smaller than <code>desiredMinimum</code>, the following chunks are merged into a new
   * window of that capacity as far as they fit.
   * 
   * @param desiredMinimum
   *          - the desired minimum size of the returned <i>byte window</i>
   * @return the first <i>byte window</i>, or an empty one if this buffer is empty
   */
  @Override
  public ByteWindow readChunk(int desiredMinimum)
  {
    int testMode = ByteWindow.getTestMode();
    assert checkInvariants();

    Node h = firstNode();
    if (h == null)
      return ByteString.EMPTY;

    // A lone node is returned as is, even when smaller than desiredMinimum, since there is nothing
    // to merge it with.
    if (h == head)
      return Node.window(h);

    if (Node.window(h).remaining() >= desiredMinimum)
      return Node.window(h);

    // The first window is replaced by an absorber of desiredMinimum capacity that holds its bytes;
    // totalBytes stays the same because the bytes remain linked at the same position.
    CompactingBuffer munch = new CompactingBuffer(desiredMinimum);
    munch.append(Node.window(h));
    assert Node.window(h).isEmpty();
    Node.setWindow(h, munch);

    while (Node.next(h) != h)
    {
      Node hnn = Node.next(h);
      // A following chunk larger than the free space is given to munch.append without being
      // unlinked, so whatever the absorber does not take stays in the ring as the next node and
      // totalBytes needs no change.
      if (Node.window(hnn).remaining() > munch.freeSpace())
      {
        munch.append(Node.window(hnn));
        break;
      }

      // A chunk that fits is unlinked first, which subtracts its bytes, and munchDelta adds back
      // what the absorber took. E.g. a 20-byte chunk merged into the absorber lowers totalBytes by
      // 20 and raises it by 20, leaving it unchanged.
      unlinkNode(hnn);
      assert !isEmpty();

      int munchDelta = munch.append(Node.window(hnn));
      totalBytes += munchDelta; // Discounted by unlinkNode, so re-adjust here.

      assert Node.window(hnn).isEmpty();

      // With testMode zero the loop keeps merging until a chunk does not fit or h is the only node
      // left.
      if (testMode == 0)
        continue;
      munch.append(Node.window(hnn));
      break;
    }
    // Once every other chunk has been merged, h is the sole node and unlinkNode has moved head
    // onto it.
    if (Node.next(h) == h)
    {
      assert Node.next(h) == h && Node.prev(h) == h;
      assert head == Node.next(h);
    }
    else
    {
      assert head != null;
    }

    assert checkInvariants();
    return munch;
  }

  /**
   * Removes the first <code>n</code> bytes from this <i>chunk buffer</i> and returns a <i>byte sequence</i> with
   * those bytes.
   * 
   * @param n
   *          - the number of bytes to return
   * 
   * @return a <i>byte sequence</i> containing this sequence's first <code>n</code> bytes, or <code>null</code> if
   *         this buffer is empty
   */
  @Override
  public ByteSequence split(int n)
  {
    int flushDelay = ByteWindow.getFlushDelay();
    assert checkInvariants();
    assert n <= totalBytes;

    // Expected remainder, checked at the end against all three cases below.
    int finalFlattenedLength = totalBytes - n;
    int originalN = n;

    ByteSequence derivatedBuffer = null;
    // An empty buffer leaves derivatedBuffer null.
    Node h = firstNode();
    if (h != null)
    {
      // Case one: n spans several windows, so whole windows move into a new chunk buffer and the
      // last one is sliced. E.g. windows of 10, 20 and 30 bytes with n = 25: the 10-byte window
      // moves whole (n = 15), then 15 bytes are sliced off the 20-byte window, leaving 5 linked.
      if (Node.window(h).remaining() < n)
      {
        derivatedBuffer = new ChunkBuffer();

        while (true)
        {
          if (isEmpty())
            break;

          // A window that fits within n moves whole and by reference since retention is forced; if
          // n hits exactly zero this way, the next pass slices zero bytes from the following
          // window, which adds nothing.
          if (Node.window(h).remaining() <= n)
          {
            int delta = Node.window(h).remaining();
            unlinkNode(h);
            ((ChunkBuffer) derivatedBuffer).appendEntry(Node.window(h), true);
            n -= delta;

            if (flushDelay != 0)
            {
              h = Node.next(h);
              if (flushDelay == 0)
                break;

              continue;
            }
          }

          // slice takes the first n bytes out of the window while the node stays linked, so
          // totalBytes is lowered by hand.
          ByteString excerpt = (ByteString) Node.window(h).slice(n);
          totalBytes -= n;

          ((ChunkBuffer) derivatedBuffer).append(excerpt);
          n = 0;
          break;
        }
      }
      else if (Node.window(h).remaining() != n)
      {
        // Case two: the first window holds more than n bytes, so a slice of it is the result and
        // its node stays linked.
        derivatedBuffer = Node.window(h).slice(n);
        totalBytes -= n;
        n = 0;
      }
      else
      {
        // Case three: the first window holds exactly n bytes; unlinking it already lowers
        // totalBytes, and it is then sliced whole.
        unlinkNode(h);
        derivatedBuffer = Node.window(h).slice(n);
        n = 0;
      }
      assert derivatedBuffer.length3() == originalN;
    }

    assert n == 0;
    assert totalBytes == finalFlattenedLength;
    assert checkInvariants();
    return derivatedBuffer;
  }

  /**
   * Discards the first <code>n</code> bytes from this <i>byte sequence</i>.
   * 
   * @param n
   *          - the number of bytes to remove
   */
  @Override
  public void discard(int n)
  {
    int testMode = ByteWindow.getTestMode();
    assert checkInvariants();
    assert n <= totalBytes;

    int expectedTotal = totalBytes - n;

    Node h = firstNode();
    while (true)
    {
      if (isEmpty())
        break;

      advance:
      {
        // Windows that fit within n are unlinked and n is lowered by their size, read after
        // unlinking since unlinkNode does not drain them. E.g. windows of 10 and 20 with n = 15:
        // the first is unlinked (n = 5), then 5 bytes are skipped in the second.
        if (Node.window(h).remaining() <= n)
        {
          unlinkNode(h);
          n -= Node.window(h).remaining();
          if (testMode == 0)
            break advance;
        }

        // skip drains the window in place while it stays linked, so totalBytes is adjusted here;
        // right after a window boundary this skips zero bytes.
        Node.window(h).skip(n);

        totalBytes -= n;
        n = 0;

        if (testMode == 0)
          break;
      }
      // Follows the link kept on the unlinked node.
      h = Node.next(h);
      if (testMode != 0)
        break;
    }
    assert n == 0;
    assert totalBytes == expectedTotal;
    assert checkInvariants();
  }

  /**
   * Writes the content of this <i>byte sequence</i> to the <code>destination</code> array, starting with the
   * position <code>off</code>.
   */
  @Override
  public void writeTo(byte[] destination, int off)
  {
    // destination must have room for totalBytes bytes from off onward; the ring is not changed.
    assert checkInvariants();

    Node h = firstNode();
    if (h != null)
    {
      while (true)
      {
        Node.window(h).copyTo(destination, off);
        // off advances by remaining() read after copyTo, so each window is expected to keep its
        // bytes.
        off += Node.window(h).remaining();
        h = Node.next(h);

        if (h == firstNode())
          break;
      }
    }
    assert checkInvariants();
  }

  /**
   * Decodes the content of this <i>chunk buffer</i> into a given <code>rope</code>, chunk by chunk. Bytes that
   * could not be decoded yet are kept in this buffer.
   * 
   * @param rope
   *          - the <i>char rope</i> into which to decode
   * @param copy
   *          - the flag passed on when decoding the last chunk
   */
  @Override
  public void encodeTo(CharRope rope, boolean copy) throws CharacterCodingException
  {
    int testMode = ByteWindow.getTestMode();
    assert checkInvariants();

    Node h = firstNode();
    if (h != null)
    {
      // The calling thread's absorber collects bytes that cross chunk boundaries; it must arrive
      // empty and is emptied again in the finally block, even if decoding throws.
      CompactingBuffer absorber = pool.get();
      assert absorber.isEmpty();

      try
      {
        while (true)
        {
          // Every chunk except the newest is unlinked and decoded with copy false; only the last
          // one gets the caller's flag.
          if (h == head)
            break;

          unlinkNode(h);
          assert !isEmpty();

          encodeNode(h, rope, absorber, false);
          assert Node.window(h).isEmpty();

          h = Node.next(h);
          if (testMode != 0)
            break;
        }
        assert h == head;
        assert nodeCount == 1;

        // Size of the last chunk before decoding, used below to tell whether the undecoded tail
        // came entirely from it.
        int all = Node.window(h).remaining();
        unlinkNode(h);
        encodeNode(h, rope, absorber, copy);
        assert Node.window(h).isEmpty();

        // Bytes left in the absorber are decoded once more; anything still left is a trailing
        // partial sequence that must stay in this buffer.
        decode:
        {
          if (absorber.isEmpty())
            break decode;

          absorber.decodeString(rope, copy);
          if (absorber.isEmpty())
            break decode;
          assert !copy;

          // Give the undecoded tail back to the last chunk when it fits.
          if (absorber.remaining() <= all)
          {
            // The tail is the final bytes of the stream, and when it is no longer than the last
            // chunk they all sit at the end of that chunk's array, so moving its offset back by
            // the tail length restores them without copying before the node is relinked.
            ByteWindow trail = Node.window(h);
            ByteWindow.setOffset(trail, ByteWindow.offsetOf(trail) - absorber.remaining());
            absorber.resetToMark();
            setHead(h);
            if (testMode == 0)
              break decode;
          }
          // Otherwise a last chunk that is itself an absorber takes the tail directly and is
          // relinked.
          if (Node.window(h) instanceof CompactingBuffer)
          {
            ((CompactingBuffer) Node.window(h)).append(absorber);
            setHead(h);
          }
        }

        // A tail still held here is copied into the ring; with retention off and a non-byte-string
        // window, appendEntry copies the pooled absorber instead of linking it.
        if (!absorber.isEmpty())
        {
          boolean appended = appendEntry(absorber, false);
          assert !appended;
        }
        assert absorber.isEmpty();
      }
      finally
      {
        absorber.resetToMark();
      }
    }

    assert checkInvariants();
  }

  /**
   * Feeds one unlinked chunk to destination and keeps in absorber any bytes that cannot be decoded
   * yet; callers expect the chunk drained afterwards and at least 20 bytes of free space left in
   * the absorber.
   */
  private void encodeNode(Node h, CharRope destination, CompactingBuffer absorber, boolean copy)
      throws CharacterCodingException
  {
    assert checkInvariants();

    assert absorber.freeSpace() >= 20;

    pending:
    {
      // Pending bytes from earlier chunks go first: the absorber is topped up from this chunk, and
      // if 20 bytes are still free everything so far is held for later.
      if (!absorber.isEmpty())
      {
        int je = absorber.append(Node.window(h));

        assert Node.window(h).isEmpty() || je >= 20;
        if (absorber.freeSpace() >= 20)
          break pending;

        // Otherwise the full absorber is decoded, and what stays is a partial sequence of at most
        // 20 bytes.
        absorber.decodeString(destination, false);
        assert absorber.freeSpace() >= 20;

        if (absorber.isEmpty())
          break pending;
        assert absorber.remaining() <= 20;

        if (Node.window(h).isEmpty())
          break pending;
        assert je >= 20;

        // Give the undecoded bytes back to the chunk.
        ByteWindow sourceWindow = Node.window(h);
        // At least 20 bytes were just taken from this chunk and at most 20 are left over, so the
        // leftover bytes all came from the chunk's front; rewinding its offset returns them, and
        // the absorber can be cleared.
        ByteWindow.setOffset(sourceWindow, ByteWindow.offsetOf(sourceWindow) - absorber.remaining());
        absorber.resetToMark();
      }
    }

    assert absorber.freeSpace() >= 20;

    if (!Node.window(h).isEmpty())
    {
      // With nothing pending and copy set, the chunk is decoded directly with copy on.
      if (absorber.isEmpty() && copy)
      {
        Node.window(h).decodeString(destination, true);
        assert Node.window(h).isEmpty();
      }
      else if (Node.window(h).remaining() < absorber.freeSpace() - 20)
      {
        // A chunk that fits while keeping the 20-byte reserve is held in the absorber to be
        // decoded together with later bytes.
        absorber.append(Node.window(h));
        assert Node.window(h).isEmpty();
        assert absorber.freeSpace() >= 20;
      }
      else
      {
        // A large chunk is decoded in place and only its undecoded tail moves into the absorber.
        assert absorber.isEmpty();

        Node.window(h).decodeString(destination, false);
        absorber.append(Node.window(h));

        assert Node.window(h).isEmpty();
        assert absorber.freeSpace() >= 20;
      }
    }

    assert checkInvariants();
  }

  /**
   * Returns the given exception unchanged.
   */
  private static CharacterCodingException passThrough(CharacterCodingException e)
  {
    return e;
  }

  /**
   * Encoded entries, filled by the static initializer.
   */
  private static final String[] encodedStrings;

  /**
   * Decoded entries, filled lazily by decodeString at the same indexes.
   */
  private static final String[] decodedStrings;

  // Decodes and caches an entry of the string table built in the static initializer.
  private static String decodeString(int tag, int keyBits)
  {
    // The low 16 bits of tag xored with a fixed mask select the slot; a slot is decoded on first
    // use and then served from decodedStrings.
    int index = (tag ^ 0xFFFF94C4) & 0xFFFF;
    if (decodedStrings[index] == null)
    {
      // A slot with no encoded entry yields an empty string, which is not cached.
      if (encodedStrings[index] == null) return "";
      char[] decoded = encodedStrings[index].toCharArray();
      int seed;
      // The low byte of the first encoded char picks a seed from this table; bytes 0 to 254 have
      // their own case and 255 falls to the default.
      switch (decoded[0] & 0xff)
      {
      case 0:
        seed = 83;
        break;

      case 1:
        seed = 107;
        break;

      case 2:
        seed = 60;
        break;

      case 3:
        seed = 247;
        break;

      case 4:
        seed = 40;
        break;

      case 5:
        seed = 68;
        break;

      case 6:
        seed = 169;
        break;

      case 7:
        seed = 147;
        break;

      case 8:
        seed = 43;
        break;

      case 9:
        seed = 231;
        break;

      case 10:
        seed = 126;
        break;

      case 11:
        seed = 252;
        break;

      case 12:
        seed = 174;
        break;

      case 13:
        seed = 113;
        break;

      case 14:
        seed = 51;
        break;

      case 15:
        seed = 50;
        break;

      case 16:
        seed = 132;
        break;

      case 17:
        seed = 123;
        break;

      case 18:
        seed = 165;
        break;

      case 19:
        seed = 135;
        break;

      case 20:
        seed = 28;
        break;

      case 21:
        seed = 237;
        break;

      case 22:
        seed = 54;
        break;

      case 23:
        seed = 104;
        break;

      case 24:
        seed = 156;
        break;

      case 25:
        seed = 100;
        break;

      case 26:
        seed = 131;
        break;

      case 27:
        seed = 218;
        break;

      case 28:
        seed = 3;
        break;

      case 29:
        seed = 57;
        break;

      case 30:
        seed = 205;
        break;

      case 31:
        seed = 180;
        break;

      case 32:
        seed = 228;
        break;

      case 33:
        seed = 89;
        break;

      case 34:
        seed = 82;
        break;

      case 35:
        seed = 211;
        break;

      case 36:
        seed = 145;
        break;

      case 37:
        seed = 179;
        break;

      case 38:
        seed = 225;
        break;

      case 39:
        seed = 191;
        break;

      case 40:
        seed = 249;
        break;

      case 41:
        seed = 238;
        break;

      case 42:
        seed = 155;
        break;

      case 43:
        seed = 23;
        break;

      case 44:
        seed = 188;
        break;

      case 45:
        seed = 202;
        break;

      case 46:
        seed = 81;
        break;

      case 47:
        seed = 240;
        break;

      case 48:
        seed = 203;
        break;

      case 49:
        seed = 9;
        break;

      case 50:
        seed = 66;
        break;

      case 51:
        seed = 35;
        break;

      case 52:
        seed = 125;
        break;

      case 53:
        seed = 137;
        break;

      case 54:
        seed = 30;
        break;

      case 55:
        seed = 48;
        break;

      case 56:
        seed = 154;
        break;

      case 57:
        seed = 13;
        break;

      case 58:
        seed = 124;
        break;

      case 59:
        seed = 24;
        break;

      case 60:
        seed = 223;
        break;

      case 61:
        seed = 185;
        break;

      case 62:
        seed = 36;
        break;

      case 63:
        seed = 46;
        break;

      case 64:
        seed = 96;
        break;

      case 65:
        seed = 148;
        break;

      case 66:
        seed = 192;
        break;

      case 67:
        seed = 189;
        break;

      case 68:
        seed = 72;
        break;

      case 69:
        seed = 253;
        break;

      case 70:
        seed = 108;
        break;

      case 71:
        seed = 171;
        break;

      case 72:
        seed = 103;
        break;

      case 73:
        seed = 158;
        break;

      case 74:
        seed = 114;
        break;

      case 75:
        seed = 162;
        break;

      case 76:
        seed = 22;
        break;

      case 77:
        seed = 164;
        break;

      case 78:
        seed = 196;
        break;

      case 79:
        seed = 77;
        break;

      case 80:
        seed = 85;
        break;

      case 81:
        seed = 235;
        break;

      case 82:
        seed = 178;
        break;

      case 83:
        seed = 161;
        break;

      case 84:
        seed = 27;
        break;

      case 85:
        seed = 39;
        break;

      case 86:
        seed = 25;
        break;

      case 87:
        seed = 143;
        break;

      case 88:
        seed = 134;
        break;

      case 89:
        seed = 177;
        break;

      case 90:
        seed = 122;
        break;

      case 91:
        seed = 152;
        break;

      case 92:
        seed = 226;
        break;

      case 93:
        seed = 10;
        break;

      case 94:
        seed = 183;
        break;

      case 95:
        seed = 101;
        break;

      case 96:
        seed = 73;
        break;

      case 97:
        seed = 175;
        break;

      case 98:
        seed = 199;
        break;

      case 99:
        seed = 221;
        break;

      case 100:
        seed = 55;
        break;

      case 101:
        seed = 33;
        break;

      case 102:
        seed = 37;
        break;

      case 103:
        seed = 197;
        break;

      case 104:
        seed = 80;
        break;

      case 105:
        seed = 195;
        break;

      case 106:
        seed = 53;
        break;

      case 107:
        seed = 86;
        break;

      case 108:
        seed = 236;
        break;

      case 109:
        seed = 194;
        break;

      case 110:
        seed = 239;
        break;

      case 111:
        seed = 62;
        break;

      case 112:
        seed = 98;
        break;

      case 113:
        seed = 234;
        break;

      case 114:
        seed = 97;
        break;

      case 115:
        seed = 95;
        break;

      case 116:
        seed = 157;
        break;

      case 117:
        seed = 208;
        break;

      case 118:
        seed = 213;
        break;

      case 119:
        seed = 251;
        break;

      case 120:
        seed = 138;
        break;

      case 121:
        seed = 153;
        break;

      case 122:
        seed = 2;
        break;

      case 123:
        seed = 250;
        break;

      case 124:
        seed = 172;
        break;

      case 125:
        seed = 244;
        break;

      case 126:
        seed = 52;
        break;

      case 127:
        seed = 106;
        break;

      case 128:
        seed = 254;
        break;

      case 129:
        seed = 42;
        break;

      case 130:
        seed = 210;
        break;

      case 131:
        seed = 186;
        break;

      case 132:
        seed = 44;
        break;

      case 133:
        seed = 173;
        break;

      case 134:
        seed = 79;
        break;

      case 135:
        seed = 87;
        break;

      case 136:
        seed = 93;
        break;

      case 137:
        seed = 184;
        break;

      case 138:
        seed = 187;
        break;

      case 139:
        seed = 128;
        break;

      case 140:
        seed = 38;
        break;

      case 141:
        seed = 201;
        break;

      case 142:
        seed = 32;
        break;

      case 143:
        seed = 243;
        break;

      case 144:
        seed = 150;
        break;

      case 145:
        seed = 160;
        break;

      case 146:
        seed = 200;
        break;

      case 147:
        seed = 215;
        break;

      case 148:
        seed = 49;
        break;

      case 149:
        seed = 168;
        break;

      case 150:
        seed = 110;
        break;

      case 151:
        seed = 214;
        break;

      case 152:
        seed = 112;
        break;

      case 153:
        seed = 58;
        break;

      case 154:
        seed = 20;
        break;

      case 155:
        seed = 198;
        break;

      case 156:
        seed = 115;
        break;

      case 157:
        seed = 88;
        break;

      case 158:
        seed = 26;
        break;

      case 159:
        seed = 8;
        break;

      case 160:
        seed = 92;
        break;

      case 161:
        seed = 67;
        break;

      case 162:
        seed = 166;
        break;

      case 163:
        seed = 229;
        break;

      case 164:
        seed = 71;
        break;

      case 165:
        seed = 29;
        break;

      case 166:
        seed = 15;
        break;

      case 167:
        seed = 170;
        break;

      case 168:
        seed = 242;
        break;

      case 169:
        seed = 241;
        break;

      case 170:
        seed = 105;
        break;

      case 171:
        seed = 117;
        break;

      case 172:
        seed = 232;
        break;

      case 173:
        seed = 219;
        break;

      case 174:
        seed = 193;
        break;

      case 175:
        seed = 206;
        break;

      case 176:
        seed = 136;
        break;

      case 177:
        seed = 181;
        break;

      case 178:
        seed = 19;
        break;

      case 179:
        seed = 146;
        break;

      case 180:
        seed = 90;
        break;

      case 181:
        seed = 12;
        break;

      case 182:
        seed = 212;
        break;

      case 183:
        seed = 246;
        break;

      case 184:
        seed = 142;
        break;

      case 185:
        seed = 163;
        break;

      case 186:
        seed = 11;
        break;

      case 187:
        seed = 0;
        break;

      case 188:
        seed = 204;
        break;

      case 189:
        seed = 78;
        break;

      case 190:
        seed = 75;
        break;

      case 191:
        seed = 118;
        break;

      case 192:
        seed = 64;
        break;

      case 193:
        seed = 133;
        break;

      case 194:
        seed = 127;
        break;

      case 195:
        seed = 216;
        break;

      case 196:
        seed = 41;
        break;

      case 197:
        seed = 207;
        break;

      case 198:
        seed = 111;
        break;

      case 199:
        seed = 91;
        break;

      case 200:
        seed = 17;
        break;

      case 201:
        seed = 224;
        break;

      case 202:
        seed = 167;
        break;

      case 203:
        seed = 61;
        break;

      case 204:
        seed = 227;
        break;

      case 205:
        seed = 74;
        break;

      case 206:
        seed = 14;
        break;

      case 207:
        seed = 4;
        break;

      case 208:
        seed = 130;
        break;

      case 209:
        seed = 45;
        break;

      case 210:
        seed = 47;
        break;

      case 211:
        seed = 176;
        break;

      case 212:
        seed = 248;
        break;

      case 213:
        seed = 119;
        break;

      case 214:
        seed = 102;
        break;

      case 215:
        seed = 59;
        break;

      case 216:
        seed = 151;
        break;

      case 217:
        seed = 109;
        break;

      case 218:
        seed = 99;
        break;

      case 219:
        seed = 140;
        break;

      case 220:
        seed = 6;
        break;

      case 221:
        seed = 16;
        break;

      case 222:
        seed = 116;
        break;

      case 223:
        seed = 209;
        break;

      case 224:
        seed = 70;
        break;

      case 225:
        seed = 69;
        break;

      case 226:
        seed = 7;
        break;

      case 227:
        seed = 65;
        break;

      case 228:
        seed = 31;
        break;

      case 229:
        seed = 245;
        break;

      case 230:
        seed = 222;
        break;

      case 231:
        seed = 144;
        break;

      case 232:
        seed = 1;
        break;

      case 233:
        seed = 121;
        break;

      case 234:
        seed = 233;
        break;

      case 235:
        seed = 149;
        break;

      case 236:
        seed = 21;
        break;

      case 237:
        seed = 182;
        break;

      case 238:
        seed = 63;
        break;

      case 239:
        seed = 230;
        break;

      case 240:
        seed = 159;
        break;

      case 241:
        seed = 84;
        break;

      case 242:
        seed = 255;
        break;

      case 243:
        seed = 76;
        break;

      case 244:
        seed = 129;
        break;

      case 245:
        seed = 18;
        break;

      case 246:
        seed = 120;
        break;

      case 247:
        seed = 190;
        break;

      case 248:
        seed = 139;
        break;

      case 249:
        seed = 5;
        break;

      case 250:
        seed = 217;
        break;

      case 251:
        seed = 94;
        break;

      case 252:
        seed = 141;
        break;

      case 253:
        seed = 56;
        break;

      case 254:
        seed = 34;
        break;

      default:
        seed = 220;
        break;
      } // switch
      // Two keys come from keyBits, its low byte and its second byte, each minus the seed and
      // wrapped into 0 to 255; e.g. a low byte of 10 with a seed of 30 gives 10 - 30 + 256 = 236.
      int key = (((keyBits & 0xff)) - seed);
      if (key < 0)
        key +=
            256;
      int valueKey =
          ((((keyBits & 0xffff) >>> 8)) - seed);
      if (valueKey < 0)
        valueKey +=
            256;
      // Even positions use the first key and odd positions the second; after each char, its key
      // becomes the low byte of the decoded char xored with the key rotated right by three bits
      // within a byte.
      for (int i = 0; i < decoded.length; i++)
      {
        if (i % 2 == 0)
        {
          decoded[i] = (char) (decoded[i] ^ key);
          key = (decoded[i] ^ (key >>> 3 | key << 5)) & 0xff;
        }
        else
        {
          decoded[i] = (char) (decoded[i] ^ valueKey);
          valueKey = (decoded[i] ^ (valueKey >>> 3 | valueKey << 5)) & 0xff;
        }
      }
      // Interned and cached, so later calls with the same tag return the same instance.
      decodedStrings[index] = new String(decoded).intern();
    }
    return decodedStrings[index];
  }

  // Builds the encoded string table from length-prefixed segments, then creates the absorber pool.
  static
  {
    // The packed string is split into segments: the first is 3 chars long, and each later
    // segment's length is the char just after the previous segment, which is skipped before
    // reading.
    String[] splitStrings = new String[2];
    int sequence = 0;
    String str = "";
    int strLength = str.length();
    char sequenceSize = 3;
    int strOffset = -1;
    while (strLength > 0)
    {
      strOffset++;
      char[] encoded = str.substring(strOffset, strOffset + sequenceSize).toCharArray();
      int position = 0;
      char key = 118;
      boolean sizeValid = encoded.length > 1;
      while (true)
      {
        if (sizeValid && encoded.length <= position)
          break;

        int mask;
        // Each char is xored with a fixed key combined with a mask that cycles every seven
        // positions.
        switch (position % 7)
        {
        case 0:
          mask = 78;
          break;

        case 1:
          mask = 25;
          break;

        case 2:
          mask = 61;
          break;

        case 3:
          mask = 108;
          break;

        case 4:
          mask = 99;
          break;

        case 5:
          mask = 25;
          break;

        default:
          mask = 81;
          break;
        }
        encoded[position] = (char) (encoded[position] ^ (key ^ mask));
        position = position + 1;
        sizeValid = true;
      }
      String decyptedWordHolder = new String(encoded).intern();
      splitStrings[sequence++] = decyptedWordHolder;
      strOffset = strOffset + sequenceSize;
      if (!(strOffset < strLength))
        break;
      sequenceSize = str.charAt(strOffset);
    }
    // Both tables have two slots, so an index valid in one is valid in the other.
    encodedStrings = splitStrings;
    decodedStrings = new String[2];
    // Set up once when the class loads; each thread obtains its own absorber from it through get.
    pool = new AbsorberPool();
  }

}
