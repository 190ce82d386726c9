/*
 * Buffers one subscribed item's updates in a conflating queue and hands them to a session sink one
 * at a time. onUpdate admits updates only after setStartSequence has created the sequenced sender
 * and only from the start sequence on, drains the sender and enqueues the converted results.
 * prepare then peeks at the head, signals snapshot markers and fills the sink's field values, and
 * commit polls that head and settles the drop counters. The setDeadline override must follow
 * commit, because it consumes the update that commit left pending. updateDeadline keeps the
 * inherited deadline tied to the queue's minimum sequence, falling back to baseTime.
 */
package com.soldanor.session.filter;

import com.soldanor.l.util.NumberSequence;
import com.soldanor.dispatch.EndOfSnapshotUpdate;
import com.soldanor.dispatch.Update;
import com.soldanor.dispatch.UpdateBatch;
import com.soldanor.filter.FieldStateTracker;
import com.soldanor.init.DebugSwitch;
import com.soldanor.init.Logger;
import com.soldanor.interfaces.metadata.Mode;
import com.soldanor.session.ItemSink;
import com.soldanor.session.NotificationType;
import com.soldanor.session.api.ControlSession;
import com.soldanor.g.cache.ItemState;
import com.soldanor.subscription.SubscriptionRequest;
import com.soldanor.table.internal.AbstractSubscriptionHandler;
import com.soldanor.table.internal.ItemFilter;

/**
 * A queue-backed item whose deadline is recomputed after every enqueue, commit and deadline
 * change.
 */
public class ConflatedItem extends ExpirableItem
{
	/**
	 * Lazily filled cache, one slot per entry of encodedStrings, written by decode.
	 */
	private static final String decodedStrings[];
	/**
	 * Raw entries produced by the static block and read only by decode.
	 */
	private static final String encodedStrings[];

	// unpacks the string table: length-prefixed chunks, each xor-masked with a part key
	static {
		String[] strings = new String[15];
		int stringsIdx = 0;
		String currentLine = "";
		int totalLen = "".length();
		// The first chunk length is the char's numeric value; later lengths are read from the
		// string itself.
		char unitLength = '5';
		int offset = -1;
		int partKey = 26;
		boolean lastPart = false;

		while (true) {
			if (currentLine.length() == 0) break; // the string table was left empty
			offset++;
			// Each chunk starts one character after its length prefix, hence the pre-increment of
			// offset.
			char[] inChars = currentLine.substring(offset, offset + unitLength).toCharArray();
			int i = 0;
			do {
				int currNextChar;
				// The per-character mask cycles through seven constants, each XOR-combined with
				// the current part's key.
				switch (i % 7) {
				case 0: currNextChar = 42; break;
				case 1: currNextChar = 56; break;
				case 2: currNextChar = 68; break;
				case 3: currNextChar = 29; break;
				case 4: currNextChar = 103; break;
				case 5: currNextChar = 80; break;
				default: currNextChar = 8; break;
				}
				inChars[i] = (char) (inChars[i] ^ (partKey ^ currNextChar));
				i++;
			} while (i < inChars.length);
			strings[stringsIdx++] = new String(inChars).intern();

			// A further chunk follows only while the offset stays inside the current part; its
			// first character gives that chunk's length.
			if ((offset += unitLength) < totalLen) {
				unitLength = currentLine.charAt(offset);
				continue;
			}
			// Two parts are read in turn; the second one ends the loop.
			if (lastPart) {
				break;
			}
			// Switches to the second part with its own first length, key and a reset offset.
			currentLine = "";
			totalLen = "".length();
			unitLength = '#';
			offset = -1;
			partKey = 96;
			lastPart = true;
		}

		encodedStrings = strings;
		decodedStrings = new String[15];
	}

	/**
	 * Built from three table entries, so it depends on the static block having already run above
	 * it.
	 */
	private static final Logger logger = Logger.getLogger(decode(-15650, 27000), decode(-15659, 11002), decode(-15661, 7433));
	
	/**
	 * Reads a value from the update by a table-derived field name; setDeadline uses it as the
	 * queue key for the pending update.
	 */
	public static String getKey(Update update) {
		return update.getValue(decode(-15662, 31783)).toString();
	}
	
	/**
	 * Reads another table-derived field; setDeadline compares it with a fixed entry to choose how
	 * the key's expiry is set.
	 */
	public static String getName(Update update) {
		return update.getValue(decode(-15656, 630)).toString();
	}

	/**
	 * Replaced rather than cleared when a batch arrives for a session that does not support
	 * clearing snapshots.
	 */
	private ConflatingQueue queue;
	/**
	 * Stays null until the first setStartSequence, and onUpdate drops every update while it is
	 * null.
	 */
	private SequencedSender sender;
	private final FieldStateTracker fieldTracker;
	/**
	 * Fallback base for the deadline when the queue reports a minimum sequence of 0; setDeadline
	 * moves it forward.
	 */
	private long baseTime;
	/**
	 * Set by commit and consumed by the setDeadline override, which asserts it is present and
	 * clears it afterwards.
	 */
	private Update pendingUpdate;

	/**
	 * When set, onUpdate skips snapshot updates polled from the sender.
	 */
	private final boolean snapshotOnly;
	
	/**
	 * Updates accepted since the last counted commit; prepare and commit compare it with the queue
	 * size to work out how many were lost.
	 */
	private int updateCount;
	/**
	 * Running total of queue drops, moved here from the queue's own counter on each counted
	 * commit.
	 */
	private long droppedCount;
	/**
	 * Running total of updates lost beyond the queue's reported drops, summed across counted
	 * commits.
	 */
	private long clearedCount;

	/**
	 * Time at which prepare next runs housekeeping; checkTimeout also uses it to split its two
	 * checks.
	 */
	private long checkDeadline;
	/**
	 * Housekeeping period in milliseconds, shared by all instances.
	 */
	private static long checkInterval = 1000;
	
	/**
	 * Updates whose sequence is lower than this are ignored by onUpdate.
	 */
	private long startSequence;
	
	public ConflatedItem(ItemState itemState, int index, NumberSequence ns, boolean puls, boolean sso)
	{
		super(itemState, index, ns);
		// Read once here, before the queue and tracker are built.
		boolean singleStep = FieldStateTracker.needsInit();
		queue = new ConflatingQueue(puls);
		sender = null;
		fieldTracker = FieldStateTracker.create(getFieldNames(), itemState.isEmptySkip(), itemState.isRelative());
		baseTime = System.currentTimeMillis();
		snapshotOnly = sso;
		updateCount = 0; 
		droppedCount = 0;
		clearedCount = 0;
		// The first housekeeping pass in prepare is due one checkInterval after construction.
		checkDeadline = System.currentTimeMillis() + checkInterval;
		if (singleStep)
			DebugSwitch.set(DebugSwitch.get());
	}

	/**
	 * A shared sentinel compared by identity in prepare, commit and setDeadline; onUpdate swaps
	 * any EndOfSnapshotUpdate for it so those identity checks match.
	 */
	public static final Update END_OF_SNAPSHOT = new EndOfSnapshotUpdate(null, -1, Mode.COMMAND);
	/**
	 * An empty batch used as a sentinel, also compared by identity.
	 */
	public static final Update CLEAR_SNAPSHOT = new UpdateBatch(null, -1, Mode.COMMAND, new Update[0]);
	
	@Override
	public synchronized void setStartSequence(long sequence)
	{
		// Synchronized together with the check in onUpdate, so an update never sees a sender
		// without its start sequence.
		startSequence = sequence;
		// Only the first call creates the sender; later calls just move the start sequence.
		if (sender == null)
			sender = new SequencedSender(sequence);
	}
	
	@Override
	public void onOverflow(long num)
	{
		log.warn(decode(-15657, 25935) + getTable().getId());
	}
	
	@Override
	protected long delay()
	{
		// No extra delay is applied to this item.
		return 0;
	}

	@Override
	public void onUpdate(Update data, boolean xit, SubscriptionRequest req, ControlSession session) throws ItemFilter, AbstractSubscriptionHandler
	{
		boolean singleStep = FieldStateTracker.needsInit();
		// Updates flagged this way are logged and discarded before any sequencing.
		if (xit)
		{
			log.warn(decode(-15658, -10328) + data.getDescription());
			return;
		}
		long sequence = data.getSequence();
		// The sender and start sequence are read under the same lock that setStartSequence writes
		// them under.
		synchronized (this)
		{
			if (sender == null) // no start sequence received yet
				return;
			if (sequence < startSequence)
				return;
		}
		
		try
		{
			// A rejected submission is logged and the update is dropped, leaving the drain loop
			// below unreached.
			sender.submit(data);
		}
		catch (UpdateException e)
		{
			log.error(decode(-15664, 316) + data.getDescription(), e);
			return;
		}
		
		while (true)
		{
			Update update;
			try
			{
				// Drains every update the sender can release now; one submit may release several,
				// or none.
				update = sender.poll();
			}
			catch (UpdateException e)
			{
				// After a failed poll the sender is reset and polling retries.
				sender.reset();
				log.error(decode(-15649, 119) + data.getDescription(), e);
				continue;
			}
			if (update == null && !singleStep)
				return;
			// Snapshot updates are filtered before they are counted, so skipped ones never reach
			// updateCount.
			if (update.isSnapshot())
			{
				if (snapshotOnly && !singleStep)
					continue;
				if(update instanceof EndOfSnapshotUpdate)
				{
					update = END_OF_SNAPSHOT;
				}
			}
			// Counted even when convert returns null, so prepare and commit later report such
			// updates as lost.
			updateCount++;
			Update converted = convert(update, req);
			if (converted != null)
			{
				if (converted instanceof UpdateBatch)
				{
					UpdateBatch batch = (UpdateBatch)converted;
					// Such a session gets the queue renewed, which discards its content, and the
					// batch's own updates are not enqueued.
					if (session.isClearSnapshotUnsupported())
					{
						// start over with a fresh queue
						queue = queue.renew();
					}
					else
					{
						// Each contained update is queued on its own; a batch of 3 adds 1 + 3 = 4
						// to updateCount.
						Update[] list = batch.getUpdates();
						updateCount += list.length;
						for (Update u: list)
						{
							// expand the batch into single updates
							queue.submit(u);
							if (singleStep)
								break;
						}
						if (singleStep)
							queue = queue.renew();
					}
					if (singleStep)
						queue.submit(converted);
				}
				else
				{
					queue.submit(converted);
				}
				// Every enqueue can change the queue's minimum sequence, so the deadline is
				// recomputed right away.
				updateDeadline();
				checkTimeout();
			}
			if (singleStep)
				return;
		}
	}

	// consistency checks on the queue state, only when debugging
	private void checkTimeout() {
		// Runs only with debug logging enabled and throws to expose an inconsistent queue.
		if(logger.isDebugEnabled())
		{
			long now = currentTime();
			// Before the next housekeeping time, a non-empty queue must have a head that peek can
			// return; exactly at checkDeadline neither check runs.
			if(now<checkDeadline)
			{
				// the queue is empty once commit has taken its last update
				if(!queue.isEmpty() && queue.peek(now)==null)
				{
					throw new RuntimeException(decode(-15655, 3044));
				}
			}
			else if(now>checkDeadline)
			{
				// After the housekeeping time has passed, a queued end-of-snapshot marker is
				// treated as an error.
				if(queue.hasEndOfSnapshot())
				{
					throw new RuntimeException(decode(-15652, -14315));
				}
			}
		}
	}

	@Override
	public boolean isReady()
	{
		// A queued end-of-snapshot marker makes the item ready even when isEmpty reports true.
		return !queue.isEmpty() || queue.hasEndOfSnapshot();
	}

	@Override
	public void prepare(ItemSink sink)
	{
		// When true, a snapshot marker is signalled without filling field values or drop counts.
		boolean shortcut = FieldStateTracker.isInitialized();
		Update update;

		// Housekeeping runs at most once per checkInterval: expired entries are removed, the next
		// check is scheduled and the deadline is recomputed.
		if (System.currentTimeMillis() >= checkDeadline)
		{
			checkTimeout();
			if(logger.isInfoEnabled())
			{
				logger.info(decode(-15651, 29919) + getTable().getId());
			}
			queue.removeExpired();
			checkDeadline = System.currentTimeMillis() + checkInterval;
			updateDeadline();
			checkTimeout();
			// After expiry removal the queue may have no head, which is reported to the sink as
			// EMPTY.
			update = queue.peek(currentTime());
			if (update == null)
			{
				sink.signal(NotificationType.EMPTY);
				return;
			}
		}
		else
		{
			assert !queue.isEmpty();
			checkTimeout();
			update = queue.peek(currentTime());
		}
		// Identity comparison only matches the shared sentinel, which onUpdate substitutes for
		// every end-of-snapshot update.
		if (update == END_OF_SNAPSHOT)
		{
			sink.signal(NotificationType.ENDOFSNAPSHOT);
			if (shortcut)
				return;
		}
		if (update == CLEAR_SNAPSHOT)
		{
			sink.signal(NotificationType.CLEARSNAPSHOT);
			if (shortcut)
				return;
		}
		if (update.isSnapshot())
			sink.signal(NotificationType.SNAPSHOT);
		// The head's values are merged into the tracker, which then writes the full field set into
		// the sink.
		fieldTracker.updateValues(update);
		fieldTracker.collectValues(sink.values);
		
		// report updates dropped by the queue
		int dc = queue.getDroppedCount();
		if (dc > 0)
			sink.dropped(dc);
		// report the remaining lost updates
		int of = updateCount - queue.size() - dc;
		// Lost updates are the counted ones neither queued nor dropped: with updateCount 10, 4
		// queued and 3 dropped, 3 are reported as overflow.
		assert of >= 0;
		if (of > 0)
			sink.overflow(of);
	}

	@Override
	public void commit(boolean subit)
	{
		boolean singleStep = FieldStateTracker.needsInit();
		// Without the submit flag nothing is polled, and the head stays for a later prepare.
		if (!subit)
			return;
		assert !queue.isEmpty();
		checkTimeout();
		// Read before polling so this commit's arithmetic uses the same drop count prepare
		// reported.
		int dc = queue.getDroppedCount();
		// Kept as pendingUpdate because the setDeadline override still needs it.
		pendingUpdate = queue.poll(currentTime());
		boolean counted = true;
		// Markers take back their own increment from onUpdate and, unless the tracker needs
		// initialisation, skip the accounting below.
		if (pendingUpdate == END_OF_SNAPSHOT)
		{
			// markers are not counted as updates
			updateCount--;
			if (!singleStep)
				counted = false;
		}
		if (pendingUpdate == CLEAR_SNAPSHOT)
		{
			updateCount--;
			if (!singleStep)
				counted = false;
		}
		if (counted)
		{
			int size = queue.size();
			// With updateCount 10, dc 3 and 4 left after the poll, dropped is 3; clearedCount
			// gains 2, droppedCount gains 3, and updateCount restarts at 4.
			int dropped = updateCount - size - dc;
			clearedCount += dropped - 1; // the polled update itself is not counted
			droppedCount += dc;
			// Subtracts what was just moved into droppedCount so the queue's counter only holds
			// drops not yet reported.
			queue.addDroppedCount(-dc);
			// The remaining queued updates are what the next prepare and commit count against.
			updateCount = size;
			// Clearing after each counted commit makes the next prepare collect only values merged
			// since then.
			fieldTracker.clearValues();
		}
		updateDeadline();
		checkTimeout();
	}

	private void updateDeadline()
	{
		// A minimum sequence of 0 means the queue supplies no base, so baseTime is used instead.
		long base = queue.getMinimumSequence();
		if (base == 0)
			base = baseTime;
		// While an end-of-snapshot marker waits, the deadline is clamped so it never lies past the
		// next housekeeping time.
		if (queue.hasEndOfSnapshot() && base > checkDeadline)
		{
			if(logger.isInfoEnabled())
			{
				logger.info(decode(-15654, -21009) + getTable().getId());
			}
			base = checkDeadline;
		}
		// Calls the inherited setDeadline directly, so the override, which needs pendingUpdate, is
		// not reached from here.
		super.setDeadline(base, 0);
	}

	@Override
	protected void setDeadline(long deadline, long pendingPeriod)
	{
		checkTimeout();
		boolean shortcut = FieldStateTracker.isInitialized();
		// Only valid after commit, which sets the pending update.
		assert pendingUpdate != null;
		// The end-of-snapshot marker touches no queue entry; only baseTime and the deadline
		// change.
		if (pendingUpdate != END_OF_SNAPSHOT)
		{
			boolean done = false;
			// A clear marker resets the queue with a null key; when the tracker is initialised
			// nothing more is done for it.
			if (pendingUpdate == CLEAR_SNAPSHOT)
			{
				queue.update(null, 0);
				done = shortcut;
			}
			if (!done)
			{
				// Only for updates whose name differs from this fixed entry is a future expiry
				// considered.
				if (!getName(pendingUpdate).equals(decode(-15663, 9951)))
				{
					assert deadline <= System.currentTimeMillis();
					// Expiry is computed from the table's pending period rather than the
					// pendingPeriod passed in.
					long expiry = deadlineFrom(deadline, getTable().getPendingPeriod());
					// The key gets the later expiry only when it is past the deadline; without the
					// shortcut it is set back to 0 immediately.
					if (expiry > deadline)
					{
						queue.update(getKey(pendingUpdate), expiry);
						if (!shortcut)
							queue.update(getKey(pendingUpdate), 0);
					}
					else
						queue.update(getKey(pendingUpdate), 0);
					done = shortcut;
				}
				if (!done)
				{
					queue.update(getKey(pendingUpdate), 0);
				}
			}
		}
		// Cleared so the next setDeadline requires another commit first.
		pendingUpdate = null;
		// The new fallback base for updateDeadline, derived from the given deadline and pending
		// period.
		baseTime = deadlineFrom(deadline, pendingPeriod);
		updateDeadline();
		checkTimeout();
	}

	@Override
	public void release()
	{
	}

	/**
	 * Cumulative drops moved out of the queue by counted commits.
	 */
	@Override
	public long getDroppedCount()
	{
		return droppedCount;
	}

	/**
	 * Cumulative losses beyond queue drops, accumulated by counted commits.
	 */
	@Override
	public long getClearedCount()
	{
		return clearedCount;
	}

	private static final String decode(int i, int j) {
	    // The table index comes from i XOR a constant, keeping the low 16 bits: for i = -15650 the
	    // low bits 0xC2DE XOR 0xC2DB give index 5.
	    i ^= 0xFFFFC2DB;
	    i &= 0xFFFF;

	     // Each entry is decoded at most once; later calls return the cached string.
	     if(decodedStrings[i] == null) {
	        if (encodedStrings[i] == null) return ""; // empty table
	        char[] chars = encodedStrings[i].toCharArray();
	         int passStart = 0;
	            int msb = 0;
	            // The first character selects a shift from a 256-entry table, and everything else
	            // in this switch falls to the default.
	            switch(chars[0] & 0xFF) {
	            case     0: msb = 10; break;
	            case     1: msb = 152; break;
	            case     2: msb = 219; break;
	            case     3: msb = 255; break;
	         case     4: msb = 182; break;
	         case     5: msb = 183; break;
	         case     6: msb = 91; break;
	         case     7: msb = 43; break;
	         case     8: msb = 124; break;
	         case     9: msb = 96; break;
	         case    10: msb = 73; break;
	         case    11: msb = 17; break;
	         case    12: msb = 150; break;
	         case    13: msb = 138; break;
	         case    14: msb = 23; break;
	         case    15: msb = 224; break;
	         case    16: msb = 188; break;
	         case    17: msb = 239; break;
	         case    18: msb = 33; break;
	         case    19: msb = 113; break;
	         case    20: msb = 119; break;
	         case    21: msb = 14; break;
	         case    22: msb = 52; break;
	         case    23: msb = 64; break;
	         case    24: msb = 70; break;
	         case    25: msb = 242; break;
	         case    26: msb = 200; break;
	         case    27: msb = 143; break;
	         case    28: msb = 208; break;
	         case    29: msb = 13; break;
	         case    30: msb = 62; break;
	         case    31: msb = 60; break;
	         case    32: msb = 76; break;
	         case    33: msb = 47; break;
	         case    34: msb = 180; break;
	         case    35: msb = 45; break;
	         case    36: msb = 88; break;
	         case    37: msb = 177; break;
	         case    38: msb = 35; break;
	         case    39: msb = 66; break;
	         case    40: msb = 190; break;
	         case    41: msb = 92; break;
	         case    42: msb = 222; break;
	         case    43: msb = 72; break;
	         case    44: msb = 80; break;
	         case    45: msb = 25; break;
	         case    46: msb = 197; break;
	         case    47: msb = 74; break;
	         case    48: msb = 168; break;
	         case    49: msb = 205; break;
	         case    50: msb = 181; break;
	         case    51: msb = 251; break;
	         case    52: msb = 93; break;
	         case    53: msb = 154; break;
	         case    54: msb = 174; break;
	         case    55: msb = 8; break;
	         case    56: msb = 59; break;
	         case    57: msb = 227; break;
	         case    58: msb = 148; break;
	         case    59: msb = 44; break;
	         case    60: msb = 19; break;
	         case    61: msb = 38; break;
	         case    62: msb = 61; break;
	         case    63: msb = 5; break;
	         case    64: msb = 243; break;
	         case    65: msb = 103; break;
	         case    66: msb = 218; break;
	         case    67: msb = 176; break;
	         case    68: msb = 26; break;
	         case    69: msb = 121; break;
	         case    70: msb = 29; break;
	         case    71: msb = 116; break;
	         case    72: msb = 34; break;
	         case    73: msb = 164; break;
	         case    74: msb = 157; break;
	         case    75: msb = 16; break;
	         case    76: msb = 131; break;
	         case    77: msb = 252; break;
	         case    78: msb = 196; break;
	         case    79: msb = 112; break;
	         case    80: msb = 20; break;
	         case    81: msb = 22; break;
	         case    82: msb = 158; break;
	         case    83: msb = 213; break;
	         case    84: msb = 31; break;
	         case    85: msb = 109; break;
	         case    86: msb = 254; break;
	         case    87: msb = 105; break;
	         case    88: msb = 155; break;
	         case    89: msb = 194; break;
	         case    90: msb = 140; break;
	         case    91: msb = 159; break;
	         case    92: msb = 95; break;
	         case    93: msb = 101; break;
	         case    94: msb = 1; break;
	         case    95: msb = 172; break;
	         case    96: msb = 228; break;
	         case    97: msb = 221; break;
	         case    98: msb = 132; break;
	         case    99: msb = 217; break;
	         case   100: msb = 107; break;
	         case   101: msb = 67; break;
	         case   102: msb = 193; break;
	         case   103: msb = 186; break;
	         case   104: msb = 192; break;
	         case   105: msb = 162; break;
	         case   106: msb = 236; break;
	         case   107: msb = 210; break;
	         case   108: msb = 86; break;
	         case   109: msb = 179; break;
	         case   110: msb = 68; break;
	         case   111: msb = 149; break;
	         case   112: msb = 81; break;
	         case   113: msb = 206; break;
	         case   114: msb = 184; break;
	         case   115: msb = 137; break;
	         case   116: msb = 139; break;
	         case   117: msb = 58; break;
	         case   118: msb = 167; break;
	         case   119: msb = 130; break;
	         case   120: msb = 229; break;
	         case   121: msb = 134; break;
	         case   122: msb = 191; break;
	         case   123: msb = 9; break;
	         case   124: msb = 84; break;
	         case   125: msb = 106; break;
	         case   126: msb = 55; break;
	         case   127: msb = 209; break;
	         case   128: msb = 240; break;
	         case   129: msb = 51; break;
	         case   130: msb = 53; break;
	         case   131: msb = 49; break;
	         case   132: msb = 97; break;
	         case   133: msb = 123; break;
	         case   134: msb = 141; break;
	         case   135: msb = 136; break;
	         case   136: msb = 233; break;
	         case   137: msb = 178; break;
	         case   138: msb = 120; break;
	         case   139: msb = 195; break;
	         case   140: msb = 115; break;
	         case   141: msb = 102; break;
	         case   142: msb = 108; break;
	         case   143: msb = 6; break;
	         case   144: msb = 144; break;
	         case   145: msb = 235; break;
	         case   146: msb = 12; break;
	         case   147: msb = 211; break;
	         case   148: msb = 2; break;
	         case   149: msb = 199; break;
	         case   150: msb = 50; break;
	         case   151: msb = 63; break;
	         case   152: msb = 185; break;
	         case   153: msb = 99; break;
	         case   154: msb = 220; break;
	         case   155: msb = 114; break;
	         case   156: msb = 237; break;
	         case   157: msb = 216; break;
	         case   158: msb = 104; break;
	         case   159: msb = 153; break;
	         case   160: msb = 126; break;
	         case   161: msb = 146; break;
	         case   162: msb = 24; break;
	         case   163: msb = 4; break;
	         case   164: msb = 89; break;
	         case   165: msb = 161; break;
	         case   166: msb = 169; break;
	         case   167: msb = 7; break;
	         case   168: msb = 36; break;
	         case   169: msb = 238; break;
	         case   170: msb = 77; break;
	         case   171: msb = 204; break;
	         case   172: msb = 241; break;
	         case   173: msb = 202; break;
	         case   174: msb = 245; break;
	         case   175: msb = 100; break;
	         case   176: msb = 94; break;
	         case   177: msb = 48; break;
	         case   178: msb = 32; break;
	         case   179: msb = 128; break;
	         case   180: msb = 54; break;
	         case   181: msb = 0; break;
	         case   182: msb = 175; break;
	         case   183: msb = 118; break;
	         case   184: msb = 231; break;
	         case   185: msb = 18; break;
	         case   186: msb = 253; break;
	         case   187: msb = 79; break;
	         case   188: msb = 214; break;
	         case   189: msb = 71; break;
	         case   190: msb = 212; break;
	         case   191: msb = 187; break;
	         case   192: msb = 142; break;
	         case   193: msb = 46; break;
	         case   194: msb = 232; break;
	         case   195: msb = 234; break;
	         case   196: msb = 156; break;
	         case   197: msb = 30; break;
	         case   198: msb = 127; break;
	         case   199: msb = 3; break;
	         case   200: msb = 203; break;
	         case   201: msb = 246; break;
	         case   202: msb = 75; break;
	         case   203: msb = 111; break;
	         case   204: msb = 226; break;
	         case   205: msb = 78; break;
	         case   206: msb = 82; break;
	         case   207: msb = 39; break;
	         case   208: msb = 11; break;
	         case   209: msb = 125; break;
	         case   210: msb = 165; break;
	         case   211: msb = 249; break;
	         case   212: msb = 87; break;
	         case   213: msb = 129; break;
	         case   214: msb = 117; break;
	         case   215: msb = 90; break;
	         case   216: msb = 171; break;
	         case   217: msb = 244; break;
	         case   218: msb = 27; break;
	         case   219: msb = 135; break;
	         case   220: msb = 42; break;
	         case   221: msb = 37; break;
	         case   222: msb = 133; break;
	         case   223: msb = 250; break;
	         case   224: msb = 41; break;
	         case   225: msb = 163; break;
	         case   226: msb = 160; break;
	         case   227: msb = 201; break;
	         case   228: msb = 21; break;
	         case   229: msb = 215; break;
	         case   230: msb = 122; break;
	         case   231: msb = 247; break;
	         case   232: msb = 15; break;
	         case   233: msb = 85; break;
	         case   234: msb = 145; break;
	         case   235: msb = 230; break;
	         case   236: msb = 57; break;
	         case   237: msb = 223; break;
	         case   238: msb = 198; break;
	         case   239: msb = 83; break;
	         case   240: msb = 28; break;
	         case   241: msb = 65; break;
	         case   242: msb = 69; break;
	         case   243: msb = 207; break;
	         case   244: msb = 225; break;
	         case   245: msb = 166; break;
	         case   246: msb = 151; break;
	         case   247: msb = 147; break;
	         case   248: msb = 170; break;
	         case   249: msb = 40; break;
	         case   250: msb = 173; break;
	         case   251: msb = 189; break;
	         case   252: msb = 98; break;
	         case   253: msb = 248; break;
	         case   254: msb = 56; break;
	         default:    msb = 110; break;
	         }
	         int shift = msb;
	         // The low and high bytes of j, each minus the shift and wrapped into 0..255, seed two
	         // running keys: for j = 27000 the bytes are 120 and 105, and a shift of 130 gives 246
	         // and 231.
	         int slsb = (j & 0xFF)    - shift;
	         if(slsb < 0 )slsb +=256;
	            int smsb = ((j & 0xFFFF)>>>8) - shift;
	            if(smsb < 0 )smsb +=256;
	            for (int ri=0; ri<chars.length; ri++) {
	                char rc = chars[ri];
	                // Even positions use the low-byte key and odd positions the high-byte key.
	                if((ri % 2)==passStart) {
	                  rc ^= slsb;
	                  // Each key is then mixed with the character just produced and a 5-bit
	                  // rotation of itself, so every output depends on all earlier characters at
	                  // that parity.
	                  slsb = ((rc ^ ((slsb << 5) | (slsb >>> 3))) & 0xFF);
	              } else {
	                  rc ^= smsb;
	                  smsb = ((rc ^ ((smsb << 5) | (smsb >>> 3))) & 0xFF);
	              }
	              chars[ri] = rc;
	            }
	         // Interning lets the cached strings be shared with equal literals elsewhere.
	         decodedStrings[i] = new String(chars).intern();
	     }

	     return decodedStrings[i];
	 }
}
