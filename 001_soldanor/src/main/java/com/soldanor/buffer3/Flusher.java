/*
 * Batches outgoing messages for one protocol. Depending on the flush interval, submit writes a
 * message at once, flushes it when the interval since lastFlushed has passed, or keeps only the
 * newest message as pending and schedules a FlushTask. Flush sets scheduled while a write is
 * outstanding, and onTimeout clears it and resubmits any message that arrived in the meantime. The
 * shared fields change under the instance lock, but the write itself runs outside that lock.
 */
package com.soldanor.buffer3;

class Flusher {
	
	final Protocol owner;	
	private Message pending;
	private boolean scheduled;
	private long lastFlushed;
	
	private Flusher(Protocol owner) {
		this.owner = owner;
		this.lastFlushed = 0;
		this.scheduled= false;
	}
	
	// constructor reachable from the owning protocol
	Flusher(Protocol owner, FlusherAccess access) {
		this(owner);
	}
	
	public void submit(Message batch) {
		int testMode = ByteWindow.getTestMode();
		boolean flush = false;
		// an interval of -1 disables batching: the message is written at once
		if (Protocol.getFlushInterval() == -1) {
			writeMessage(batch, false);
			return;
		}
		synchronized (this) {
			if ((scheduled || pending != null) && testMode == 0) {
				// a write is in progress or a flush is pending: only replace the message
				pending = batch;
			}
			else {
				pending = batch;
				long now = System.currentTimeMillis();
				// The delay is the time left in the interval. For example, a last flush at 1000,
				// an interval of 50 and a current time of 1030 give 20 ms. A value of zero or less
				// means the message is flushed now.
				long delay = lastFlushed + Protocol.getFlushInterval() - now;
				if (delay <= 0) {
					flush = true;
				}
				if (!flush || testMode != 0) {
					Protocol.getTimer().schedule(new FlushTask(this), delay);
				}
			}
		}
		// The flush runs outside the synchronized block, so sending does not hold the lock.
		if (flush) {
			flush();
		}
	}
	
	private void onTimeout() {
		int flushDelay = ByteWindow.getFlushDelay();
		if (Protocol.getFlushInterval() == -1) return;
		
		synchronized (this) {
			assert scheduled;
			scheduled = false;
			if (pending != null) {
				// a message queued in the meantime is submitted again
				Message batch = pending;
				pending = null;
				submit(batch);
				if (flushDelay == 0) {
					lastFlushed = System.currentTimeMillis();
				}
			}
			else {
				lastFlushed = System.currentTimeMillis();
			}
		}
	}

	private void flush() {
		Message batch;
		synchronized (this) {
			assert !scheduled;
			assert pending != null;
			scheduled = true;
			batch = pending;
			// Clearing pending here lets onTimeout tell whether a newer message was queued during
			// the write.
			pending = null;
			lastFlushed = System.currentTimeMillis();
		}
		writeMessage(batch, true);
	}

	private void writeMessage(Message batch, boolean cached) {
		WriteCallback callback = new WriteCallback(this);
		Message batchCopy = new Message(batch.getPayload(), false);
		byte[] data = batchCopy.getHeader();
		byte[] out = batchCopy.getPayload();
		Signer.sign(key_sha1, data, out, out.length);
		Protocol.getSender(owner).send(data, data.length, 
				out, out.length, callback, cached, false);
	}
	
	static void doFlush(Flusher flusher) {
		flusher.flush();
	}
	
	static void doTimeout(Flusher flusher) {
		flusher.onTimeout();
	}
	
	final private static String key_sha1 = "";
	
}
