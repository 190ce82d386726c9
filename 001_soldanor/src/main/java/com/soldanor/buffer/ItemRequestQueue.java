/*
 * Queues the subscription requests of one session and hands them to a worker group in sequence
 * order, separately for each endpoint. requestItem is the entry point: under the instance lock it
 * finds or creates the endpoint's MessageSequence, rejects stale or duplicate sequence numbers
 * with KeyNotFoundException, submits the next expected number at once and parks later numbers in a
 * pending list with a deadline. Timer and worker tasks call back through the static bridge methods
 * into pollNext, scheduleRetry and handleFailure. These advance the version, skip gaps whose
 * deadline has passed and report the skipped numbers to the SessionController. subscribe forwards
 * a single item to the metadata provider and returns a Dispatcher that carries the outcome.
 */
package com.soldanor.buffer;

import com.soldanor.subscription.ErrorCode;
import com.soldanor.subscription.KeyNotFoundException;
import com.soldanor.core.SequenceNames;
import com.soldanor.subscription.SubscriptionRequest;
import com.soldanor.table.internal.AbstractStreamHandler;
import com.soldanor.table.internal.Diagnostics;
import com.soldanor.table.internal.ItemFilter;
import com.soldanor.table.internal.AbstractPollingHandler;
import com.soldanor.table.internal.SubscriptionBuilder;
import com.soldanor.init.ConfigReader;
import com.soldanor.init.Logger;
import com.soldanor.interfaces.metadata.CreditsException;
import com.soldanor.interfaces.metadata.NotificationException;
import com.soldanor.session2.ControllerException;
import com.soldanor.core.SessionEvent;
import com.soldanor.session.api.SessionController;
import com.soldanor.util.ServingFailure;
import com.soldanor.util.SafeString;
import com.soldanor.util.timer.Scheduler;
import com.soldanor.timer.WorkerGroup;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * Synchronized routine to queue subscription requests for submission. Each instance
 * serves one session, whose requests are partitioned into sub-sessions.
 * Each sub-session has its own version counter associated to it. Lead time is checked for
 * ensuring timely delivery of subscription requests (that are discarded after timeout).
 */

public class ItemRequestQueue {
	
	/**
	 * The request this queue was built for; its session id selects the worker group, and its user
	 * and metadata are used by subscribe.
	 */
	private final SubscriptionRequest request;
	private final WorkerGroup workers;
	/**
	 * Set from the first requestItem call and kept afterwards, so describe, notifyRange and
	 * fetchPage depend on at least one requestItem having run.
	 */
	private SessionController controller;
	/**
	 * Raw map from endpoint name to its MessageSequence, filled by getState and only touched under
	 * the instance lock.
	 */
	private HashMap states;
	/**
	 * A single scheduler shared by every instance, running the TimedTask and RetryTask timers.
	 */
	private static Scheduler now;
	private static final Logger log;
	/**
	 * Upper bound and fallback for request timeouts in milliseconds, read once from configuration
	 * with 30000 as the default; scheduleRetry waits half of it.
	 */
	private static long defaultTimeout;
	/**
	 * Raw table filled by the static block; decrypt reads each entry once and caches the result at
	 * the same index in decryptedStrings.
	 */
	private static final String[] encryptedStrings;
	private static final String[] decryptedStrings;
	
	/**
	 * Create a new buffer for managing a list of subscription requests submitted to the same
	 * session. The buffer must be synchronized, since independent threads can trigger
	 * invocations to it.
	 */
	public ItemRequestQueue(SubscriptionRequest request) {
		this.request = request;
		String session = request.getSessionId();
		// The worker group is looked up once from the session id, so every task of this queue runs
		// on the same group.
		this.workers = SubscriptionBuilder.getInstance().getWorkerGroup(session);
	}
	
	/**
	 * Returns the state of a subsession, creating it on first use.
	 */
	private MessageSequence getState(String endpoint, boolean signal) {
		if(states == null) {
			states = new HashMap();
		}
		MessageSequence state = (MessageSequence)states.get(endpoint);
		if(state == null) {
			state = new MessageSequence(null);
			state.endpoint = endpoint;
			// The next accepted number is always version + 1, so a set flag makes a new sequence
			// accept 0 first, and otherwise it accepts 1 first.
			state.version = ((signal) ? -1 : 0);
			states.put(endpoint, state);
		}
		return state;
	}
	
	/**
	 * Handles a single subscription request from the user.
	 * <p>If the request is the next one in sequence for its subsession and no other
	 * request is in progress, it is submitted directly to the worker group.</p>
	 * <p>Otherwise item requests are enqueued according to their sequence number, while
	 * preserving a version counter, and are discarded when their deadline expires.</p>
	 */
	public void requestItem(SafeString req, String endpoint, Integer offset, boolean active, Long timeout, boolean signal, SessionController sessionController) throws KeyNotFoundException {
		int flag = BranchFlag.get();
		// The whole body runs under the same lock that pollNext and handleFailure take, so version
		// checks and queue changes cannot interleave with them.
		synchronized(this) {
			if(controller == null) {
				controller = sessionController;
			}
			// The active argument is passed as the flag of getState, so it decides whether a new
			// sequence starts at -1 or 0.
			MessageSequence state = getState(endpoint, active);
			if(!SequenceNames.isUnordered(endpoint)) {
				assert offset != null;
				int version = offset;
				// With state.version 4: offset 3 is stale, offset 4 is a duplicate, offset 5 may
				// be submitted at once, and offset 7 is queued with a deadline.
				if(version < state.version) {
					log.warn(decrypt(-958, 24677) + describe(state.endpoint, Integer.valueOf(version)) + decrypt(-945, 17956));
					throw new KeyNotFoundException(decrypt(-940, -11819), ErrorCode.STALE);
				}
				if(version == state.version) {
					log.warn(decrypt(-957, -23737) + describe(state.endpoint, Integer.valueOf(version)) + decrypt(-944, 18476));
					throw new KeyNotFoundException(decrypt(-909, 9473), ErrorCode.DUPLICATE);
				}
				// The next expected number goes straight to the workers only when nothing is in
				// flight; closing and closed are set before submitting, so a second request for
				// the same number is rejected as a duplicate.
				if(version == state.version + 1) {
					if(!state.closing) {
						state.closing = true;
						state.closed = true;
						workers.submit(new RequestTask(this, req, state, offset.intValue(), signal, decrypt(-906, -4243)));
						if(flag != 0) {
							return;
						}
					}
				}
				// Lower numbers were already rejected, so only version + 1 reaches this check; it
				// is a duplicate while its submission is still marked closed.
				if(version <= state.version + 1) {
					assert version == state.version + 1 && state.closing;
					if(state.closed) {
						log.warn(decrypt(-937, -19153) + describe(state.endpoint, Integer.valueOf(version)) + decrypt(-931, -2138));
						throw new KeyNotFoundException(decrypt(-899, 25553), ErrorCode.DUPLICATE);
					}
				}
				// the requested timeout may not exceed the configured one
				long delay;
				// Chooses the wait: a null or negative timeout and anything above defaultTimeout
				// become defaultTimeout, and other values are kept, so with 30000 a request for
				// 45000 waits 30000 and one for 5000 waits 5000.
				chooseDelay: {
					if(timeout == null) {
						delay = defaultTimeout;
						if(flag != 0) {
							break chooseDelay;
						}
					}
					if(timeout > defaultTimeout) {
						log.debug(decrypt(-930, 16294) + timeout.longValue() + decrypt(-907, 22214) + describe(state.endpoint, Integer.valueOf(version)) + decrypt(-942, -4916) + defaultTimeout + decrypt(-904, 4179));
						delay = defaultTimeout;
						if(flag != 0) {
							break chooseDelay;
						}
					}
					if(timeout < 0L) {
						delay = defaultTimeout;
						if(flag != 0) {
							break chooseDelay;
						}
					}
					delay = timeout;
				}
				// enqueueTimed returns false only when the same number is already pending, which
				// ends in the duplicate exception below.
				boolean wait = enqueueTimed(req, state, version, signal, delay);
				if(wait) {
					// The timer lets pollNext look at the queue again after the delay, even if no
					// other request arrives.
					scheduleTask(state, delay);
					// A parked request is logged at info level when nothing is in flight and at
					// debug level otherwise.
					if(!state.closing) {
						log.info(decrypt(-949, 721) + describe(state.endpoint, Integer.valueOf(version)) + decrypt(-948, 6357) + delay + decrypt(-932, 12375));
						if(flag != 0) {
							return;
						}
					}
					log.debug(decrypt(-910, 26709) + describe(state.endpoint, Integer.valueOf(version)) + decrypt(-950, 23659) + delay + decrypt(-932, 12375));
					if(flag != 0) {
						return;
					}
				}
				log.warn(decrypt(-937, -19153) + describe(state.endpoint, Integer.valueOf(version)) + decrypt(-954, -3263));
				throw new KeyNotFoundException(decrypt(-899, 25553), ErrorCode.DUPLICATE);
			}
			// Unordered endpoints accept a missing offset; without one the request skips every
			// check and goes straight to a SubscribeTask.
			if(offset != null) {
				int d = offset;
				if(d < state.version) {
					log.warn(decrypt(-898, -1428) + describe(state.endpoint, Integer.valueOf(d)) + decrypt(-955, -25783));
					throw new KeyNotFoundException(decrypt(-960, -19701), ErrorCode.STALE);
				}
				if(d == state.version) {
					log.warn(decrypt(-937, -19153) + describe(state.endpoint, Integer.valueOf(d)) + decrypt(-934, -5013));
					throw new KeyNotFoundException(decrypt(-899, 25553), ErrorCode.DUPLICATE);
				}
				// enqueueNext consumes the number at once when it is the next one and nothing is
				// waiting, otherwise it records it; false means the number is already recorded.
				boolean wait = enqueueNext(req, state, d);
				if(!wait) {
					log.warn(decrypt(-937, -19153) + describe(state.endpoint, Integer.valueOf(d)) + decrypt(-905, 30974));
					throw new KeyNotFoundException(decrypt(-899, 25553), ErrorCode.DUPLICATE);
				}
				// Clears expired entries and, if some remain, arms one retry timer.
				scheduleRetry(state);
			}
			workers.submit(new SubscribeTask(this, true, req, state, offset, signal));
		}
	}
	
	/** @exclude */
	private boolean enqueueTimed(SafeString req, MessageSequence state, int offset, boolean active, long timeout) {
		int flag = BranchFlag.get();
		// Only numbers beyond the next one, or the next one while a submission is in flight, may
		// be queued here.
		assert offset > state.version + 1 || offset == state.version + 1 && state.closing;
		if(MessageSequence.getPending(state) == null) {
			MessageSequence.setPending(state, new LinkedList());
		}
		SubscriptionState tentative = new SubscriptionState(null);
		SubscriptionState.setRequest(tentative, req);
		SubscriptionState.setCount(tentative, offset);
		SubscriptionState.setActive(tentative, active);
		// The stored deadline is an absolute time in milliseconds: the current time plus the
		// chosen delay.
		SubscriptionState.setTimestamp(tentative, System.currentTimeMillis() + timeout);
		if(MessageSequence.getPending(state).isEmpty()) {
			MessageSequence.getPending(state).add(tentative);
			if(flag != 0) {
				return true;
			}
		}
		// The list is kept in ascending order of count, so a number above the tail is appended
		// without scanning.
		if(SubscriptionState.getCount((SubscriptionState) MessageSequence.getPending(state).getLast()) < offset) {
			MessageSequence.getPending(state).addLast(tentative);
			if(flag != 0) {
				return true;
			}
		}
		// With a nonzero flag the scan stops before the first larger count, so inserting pending
		// counts [6, 9] with 8 gives [6, 8, 9], while inserting 9 returns false.
		ListIterator it = MessageSequence.getPending(state).listIterator();
		while(it.hasNext()) {
			SubscriptionState sub = (SubscriptionState)it.next();
			if(SubscriptionState.getCount(sub) == offset) {
				return false;
			}
			if(SubscriptionState.getCount(sub) > offset) {
				it.previous();
				if(flag != 0) {
					break;
				}
			}
			if(flag == 0) {
				break;
			}
		}
		it.add(tentative);
		return true;
	}
	
	/** @exclude */
	private boolean enqueueNext(SafeString req, MessageSequence state, int offset) {
		int flag = BranchFlag.getAlternate();
		if(MessageSequence.getPending(state) == null) {
			MessageSequence.setPending(state, new LinkedList());
		}
		// The expected number with an empty queue is consumed at once by bumping the version, and
		// no entry is stored for it.
		if(offset == state.version + 1 && MessageSequence.getPending(state).isEmpty()) {
			state.version++;
			return true;
		}
		SubscriptionState tentative = new SubscriptionState(null);
		SubscriptionState.setCount(tentative, offset);
		// Entries recorded here always get the default deadline, because this path takes no
		// per-request timeout.
		SubscriptionState.setTimestamp(tentative, System.currentTimeMillis() + defaultTimeout);
		ListIterator it = MessageSequence.getPending(state).listIterator();
		while(it.hasNext()) {
			SubscriptionState sub = (SubscriptionState)it.next();
			if(SubscriptionState.getCount(sub) == offset) {
				return false;
			}
			// The scan places the new entry before the first smaller count, so this list runs from
			// high to low counts with the smallest at the tail, which is where drainExpired reads.
			if(SubscriptionState.getCount(sub) < offset) {
				it.previous();
				if(flag == 0) {
					break;
				}
			}
			// Each entry the scan visits can lower the new entry's deadline to its own, so the new
			// entry never expires later than the entries it was compared with.
			if(SubscriptionState.getTimestamp(sub) < SubscriptionState.getTimestamp(tentative)) {
				SubscriptionState.setTimestamp(tentative, SubscriptionState.getTimestamp(sub));
			}
			if(flag != 0) {
				break;
			}
		}
		it.add(tentative);
		return true;
	}
	
	/** @exclude */
	private boolean drainExpired(MessageSequence state) {
		int flag = BranchFlag.get();
		long timestamp = System.currentTimeMillis();
		// Works from the tail, which holds the smallest count, and returns false as soon as the
		// tail has not yet expired.
		while(!MessageSequence.getPending(state).isEmpty()) {
			SubscriptionState expired = (SubscriptionState) MessageSequence.getPending(state).getLast();
			if(SubscriptionState.getTimestamp(expired) >= timestamp) {
				return false;
			}
			// Numbers between version + 1 and the expired count are reported as skipped before the
			// version jumps.
			notifyRange(state.endpoint, SubscriptionState.getCount(expired), state.version + 1);
			MessageSequence.getPending(state).removeLast();
			// The expired number itself counts as consumed, so the next expected number becomes
			// count + 1.
			state.version = SubscriptionState.getCount(expired);
			if(flag == 0) {
				return false;
			}
			if(flag == 0) {
				return true;
			}
		}
		// True means the pending list was emptied, so no retry is needed.
		return true;
	}
	
	/** @exclude */
	private void scheduleRetry(MessageSequence state) {
		// No timer is armed when nothing is left pending or when closing already marks a
		// submission or retry in progress.
		if(drainExpired(state) || state.closing) {
			return;
		}
		RetryTask task = new RetryTask(this, state);
		// With the default of 30000 the retry fires after 15000 ms; closing is set afterwards so
		// that only one retry is armed at a time.
		now.schedule(task, defaultTimeout / 2L);
		state.closing = true;
	}
	
	/** @exclude */
	private void scheduleTask(MessageSequence state, long timeout) {
		// There is no guard here, so each call arms its own timer.
		TimedTask task = new TimedTask(this, state);
		now.schedule(task, timeout);
	}
	
	/** @exclude */
	private void handleFailure(MessageSequence state, Throwable throwable) {
		// The error is logged before the lock is taken.
		log.error(decrypt(-901, 10672), throwable);
		synchronized(this) {
			assert state.closing;
			state.closing = false;
			state.closed = false;
			// The failed number is treated as used, so the following number becomes eligible, and
			// a timer is armed to drain the queue later.
			state.version++;
			scheduleTask(state, defaultTimeout);
		}
	}
	
	/** @exclude */
	private SubscriptionState pollNext(MessageSequence state) {
		SubscriptionState first;
		int expected;
		synchronized(this) {
			assert state.closing;
			// closed means the previous submission has finished, so its number now counts as
			// delivered.
			if(state.closed) {
				state.version++;
				state.closed = false;
			}
			// With nothing pending, closing is cleared so that the next expected request can again
			// be submitted directly.
			if(MessageSequence.getPending(state) == null) {
				state.closing = false;
				return null;
			}
			if(MessageSequence.getPending(state).isEmpty()) {
				MessageSequence.setPending(state, null);
				state.closing = false;
				return null;
			}
			first = (SubscriptionState) MessageSequence.getPending(state).getFirst();
			expected = state.version + 1;
			assert SubscriptionState.getCount(first) >= expected;
			// A gap before the first pending number blocks the queue until that entry's deadline
			// passes.
			if(SubscriptionState.getCount(first) > expected) {
				// a gap in the sequence is only skipped once the first request has expired
				if(SubscriptionState.getTimestamp(first) > System.currentTimeMillis()) {
					state.closing = false;
					return null;
				}
				// After the gap is skipped, the first pending entry is exactly the next expected
				// number.
				state.version = SubscriptionState.getCount(first) - 1;
			}
			assert SubscriptionState.getCount(first) == state.version + 1;
			// The entry leaves the queue and is marked in flight with closed; the caller is
			// expected to submit it.
			MessageSequence.getPending(state).removeFirst();
			assert state.closing;
			state.closed = true;
		}
		// Reported outside the lock: with version 4 and an expired first entry numbered 7,
		// expected is 5, the version becomes 6, and numbers 5 and 6 are reported as skipped.
		notifyRange(state.endpoint, SubscriptionState.getCount(first), expected);
		return first;
	}
	
	/** @exclude */
	private void notifyRange(String endpoint, int lo, int hi) {
		int flag = BranchFlag.get();
		// lo is one past the last skipped number and hi is the first: lo 6 with hi 5 reports
		// number 5 with EXPIRED, lo 7 with hi 5 reports up to 6 with forExpired(2), and lo not
		// above hi reports nothing.
		int offset = lo - hi;
		if(offset > 0) {
			if(offset == 1) {
				log.warn(decrypt(-938, 16537) + describe(endpoint, Integer.valueOf(hi)) + decrypt(-900, -23981));
				controller.unregister(endpoint, hi, ErrorCode.EXPIRED);
				if(flag != 0) {
					return;
				}
			}
			log.warn(decrypt(-959, -23214) + describe(endpoint, Integer.valueOf(hi)) + decrypt(-903, -24986) + describe(endpoint, Integer.valueOf(lo - 1)) + decrypt(-908, 17701));
			controller.unregister(endpoint, lo - 1, ErrorCode.forExpired(offset));
		}
	}
	
	/** @exclude */
	private Dispatcher fetchPage(SafeString req, String endpoint, Integer offset, boolean active, String context) throws AbstractStreamHandler, AbstractPollingHandler {
		int flag = BranchFlag.get();
		try {
			Dispatcher result;
			log.debug(decrypt(-939, 2741) + context + decrypt(-953, 12664) + describe(endpoint, offset));
			fetch: {
				// The active path opens the endpoint at the given offset and needs a non-null
				// offset; otherwise the request is opened without one.
				if(active) {
					assert offset != null;
					result = controller.open(req, endpoint, offset.intValue());
					if(flag != 0) {
						break fetch;
					}
				}
				result = controller.open(req, false);
			}
			// The callback gets the context, endpoint, offset and active flag, so it can act on
			// the response for this exact request.
			result.addCallback(new ResponseCallback(this, result, context, endpoint, offset, active));
			return result;
		}
		catch (ControllerException e) {
			// A ControllerException does not propagate: it is logged and an already finished
			// Dispatcher, keyed by the controller's session id, is returned.
			log.warn(decrypt(-947, 31621) + context + decrypt(-902, 4609) + describe(endpoint, offset) + decrypt(-946, 2283) + e.getMessage() + "");
			Dispatcher result = new Dispatcher(controller.getSession().getId());
			result.markDone();
			return result;
		}
	}
	
	/**
	 * Forwards the request to the metadata provider, asynchronously when supported,
	 * and returns the pending result.
	 */
	public Dispatcher subscribe(SafeString item, String child) throws AbstractStreamHandler {
		Diagnostics req = request.getMetadata();
		int flag = BranchFlag.get();
		// The guard avoids building the abbreviated text, capped at 1000 characters, when debug
		// logging is off.
		if(log.isDebugEnabled()) {
			log.debug(decrypt(-941, -13503) + item.abbreviate(1000));
		}
		Dispatcher searchResults = new Dispatcher(child);
		// In async mode the Dispatcher is completed later by ItemCallback; only a submission error
		// is recorded here.
		if(req.isAsync()) {
			ItemCallback writes = new ItemCallback(this, searchResults);
			try {
				// The item is passed as a duplicate rather than as the caller's own SafeString.
				req.submitAsync(SafeString.valueOf(request.getUser()), child, item.duplicate(), writes);
			}
			catch (ItemFilter e) {
				searchResults.setFailure(e);
			}
			if(flag != 0) {
				return searchResults;
			}
		}
		try {
			req.submit(SafeString.valueOf(request.getUser()), child, item.duplicate());
			searchResults.markDone();
		}
		catch (CreditsException e) {
			// A CreditsException keeps its client error code and message in a SessionEvent, so the
			// client receives them.
			int code = e.getClientErrorCode();
			String name = e.getClientErrorMsg();
			searchResults.setError(new SessionEvent(request.getUser(), e.getMessage(), code, name));
		}
		catch (NotificationException fault) {
			log.error(decrypt(-929, -14571) + request.getSessionId() + decrypt(-936, -26181) + fault.getMessage());
			// A NotificationException is logged with the session id and returned as a
			// ServingFailure notice built with false.
			searchResults.setNotice(new ServingFailure(decrypt(-935, 6204) + fault.toString(), false));
		}
		catch (ItemFilter e) {
			searchResults.setFailure(e);
		}
		return searchResults;
	}
	
	/** @exclude */
	private String describe(String endpoint, Integer offset) {
		String session = controller.getSession().getId();
		// An empty endpoint needs an offset, since the label then consists of the offset and the
		// session id alone.
		if(endpoint.length() == 0) {
			assert offset != null;
			return offset + decrypt(-933, -31039) + session;
		}
		if(offset != null) {
			return endpoint + "" + offset + decrypt(-897, -4513) + session;
		}
		return endpoint + decrypt(-943, 1067) + session;
	}
	
	/** @exclude */
	static Dispatcher fetchPageFor(ItemRequestQueue self, SafeString req, String endpoint, Integer offset, boolean active, String context) throws AbstractStreamHandler, AbstractPollingHandler {
		// Static bridges such as this one let other classes holding an instance reach private
		// methods and fields; they add no checks of their own, and any locking happens in the
		// method they call.
		return self.fetchPage(req, endpoint, offset, active, context);
	}
	
	/** @exclude */
	static void scheduleRetryFor(ItemRequestQueue self, MessageSequence state) {
		self.scheduleRetry(state);
	}
	
	/** @exclude */
	static Logger getLogger() {
		return log;
	}
	
	/** @exclude */
	static SubscriptionState pollNextFor(ItemRequestQueue self, MessageSequence state) {
		return self.pollNext(state);
	}
	
	/** @exclude */
	static void handleFailureFor(ItemRequestQueue self, MessageSequence state, Throwable throwable) {
		self.handleFailure(state, throwable);
	}
	
	/** @exclude */
	static WorkerGroup getDispatcher(ItemRequestQueue self) {
		return self.workers;
	}
	
	/** @exclude */
	static String describeFor(ItemRequestQueue self, String endpoint, Integer offset) {
		return self.describe(endpoint, offset);
	}
	
	/** @exclude */
	static SessionController getListener(ItemRequestQueue self) {
		return self.controller;
	}
	
	/** @exclude */
	static SubscriptionRequest getSession(ItemRequestQueue self) {
		return self.request;
	}
	
	/** Decodes and caches an entry of the packed string table. */
	private static String decrypt(int id, int seed) {
		// The cache index is the low 16 bits of id XOR a fixed mask, so id -958 maps to entry 29.
		int index = (id ^ 0xfffffc5f) & 0xffff;
		if(decryptedStrings[index] == null) {
			if (encryptedStrings[index] == null) return ""; // empty table
			char[] chars = encryptedStrings[index].toCharArray();
			int base;
			// The low byte of the first character picks a base value from a fixed table, and 255
			// takes the default branch.
			switch(chars[0] & 0xff) {
				case 0: base = 68; break;
				case 1: base = 48; break;
				case 2: base = 12; break;
				case 3: base = 21; break;
				case 4: base = 237; break;
				case 5: base = 96; break;
				case 6: base = 97; break;
				case 7: base = 194; break;
				case 8: base = 203; break;
				case 9: base = 46; break;
				case 10: base = 186; break;
				case 11: base = 151; break;
				case 12: base = 235; break;
				case 13: base = 93; break;
				case 14: base = 169; break;
				case 15: base = 70; break;
				case 16: base = 197; break;
				case 17: base = 156; break;
				case 18: base = 33; break;
				case 19: base = 158; break;
				case 20: base = 217; break;
				case 21: base = 4; break;
				case 22: base = 250; break;
				case 23: base = 149; break;
				case 24: base = 236; break;
				case 25: base = 146; break;
				case 26: base = 181; break;
				case 27: base = 18; break;
				case 28: base = 58; break;
				case 29: base = 16; break;
				case 30: base = 59; break;
				case 31: base = 103; break;
				case 32: base = 232; break;
				case 33: base = 212; break;
				case 34: base = 168; break;
				case 35: base = 55; break;
				case 36: base = 202; break;
				case 37: base = 3; break;
				case 38: base = 204; break;
				case 39: base = 87; break;
				case 40: base = 89; break;
				case 41: base = 208; break;
				case 42: base = 49; break;
				case 43: base = 90; break;
				case 44: base = 206; break;
				case 45: base = 234; break;
				case 46: base = 17; break;
				case 47: base = 54; break;
				case 48: base = 248; break;
				case 49: base = 201; break;
				case 50: base = 71; break;
				case 51: base = 69; break;
				case 52: base = 173; break;
				case 53: base = 252; break;
				case 54: base = 50; break;
				case 55: base = 183; break;
				case 56: base = 8; break;
				case 57: base = 177; break;
				case 58: base = 7; break;
				case 59: base = 120; break;
				case 60: base = 22; break;
				case 61: base = 75; break;
				case 62: base = 63; break;
				case 63: base = 184; break;
				case 64: base = 74; break;
				case 65: base = 129; break;
				case 66: base = 118; break;
				case 67: base = 64; break;
				case 68: base = 210; break;
				case 69: base = 116; break;
				case 70: base = 233; break;
				case 71: base = 5; break;
				case 72: base = 190; break;
				case 73: base = 164; break;
				case 74: base = 94; break;
				case 75: base = 154; break;
				case 76: base = 23; break;
				case 77: base = 31; break;
				case 78: base = 137; break;
				case 79: base = 30; break;
				case 80: base = 35; break;
				case 81: base = 253; break;
				case 82: base = 249; break;
				case 83: base = 140; break;
				case 84: base = 220; break;
				case 85: base = 37; break;
				case 86: base = 88; break;
				case 87: base = 79; break;
				case 88: base = 110; break;
				case 89: base = 205; break;
				case 90: base = 192; break;
				case 91: base = 241; break;
				case 92: base = 141; break;
				case 93: base = 114; break;
				case 94: base = 72; break;
				case 95: base = 104; break;
				case 96: base = 115; break;
				case 97: base = 0; break;
				case 98: base = 179; break;
				case 99: base = 1; break;
				case 100: base = 247; break;
				case 101: base = 51; break;
				case 102: base = 84; break;
				case 103: base = 238; break;
				case 104: base = 130; break;
				case 105: base = 222; break;
				case 106: base = 246; break;
				case 107: base = 139; break;
				case 108: base = 107; break;
				case 109: base = 157; break;
				case 110: base = 42; break;
				case 111: base = 171; break;
				case 112: base = 138; break;
				case 113: base = 219; break;
				case 114: base = 200; break;
				case 115: base = 106; break;
				case 116: base = 10; break;
				case 117: base = 11; break;
				case 118: base = 209; break;
				case 119: base = 53; break;
				case 120: base = 230; break;
				case 121: base = 65; break;
				case 122: base = 228; break;
				case 123: base = 215; break;
				case 124: base = 39; break;
				case 125: base = 176; break;
				case 126: base = 245; break;
				case 127: base = 28; break;
				case 128: base = 95; break;
				case 129: base = 45; break;
				case 130: base = 2; break;
				case 131: base = 243; break;
				case 132: base = 218; break;
				case 133: base = 153; break;
				case 134: base = 175; break;
				case 135: base = 196; break;
				case 136: base = 134; break;
				case 137: base = 223; break;
				case 138: base = 19; break;
				case 139: base = 143; break;
				case 140: base = 195; break;
				case 141: base = 29; break;
				case 142: base = 40; break;
				case 143: base = 161; break;
				case 144: base = 188; break;
				case 145: base = 214; break;
				case 146: base = 121; break;
				case 147: base = 62; break;
				case 148: base = 27; break;
				case 149: base = 170; break;
				case 150: base = 14; break;
				case 151: base = 24; break;
				case 152: base = 125; break;
				case 153: base = 136; break;
				case 154: base = 123; break;
				case 155: base = 231; break;
				case 156: base = 191; break;
				case 157: base = 52; break;
				case 158: base = 216; break;
				case 159: base = 144; break;
				case 160: base = 162; break;
				case 161: base = 108; break;
				case 162: base = 119; break;
				case 163: base = 102; break;
				case 164: base = 25; break;
				case 165: base = 113; break;
				case 166: base = 9; break;
				case 167: base = 126; break;
				case 168: base = 81; break;
				case 169: base = 178; break;
				case 170: base = 86; break;
				case 171: base = 167; break;
				case 172: base = 112; break;
				case 173: base = 20; break;
				case 174: base = 32; break;
				case 175: base = 240; break;
				case 176: base = 44; break;
				case 177: base = 100; break;
				case 178: base = 111; break;
				case 179: base = 174; break;
				case 180: base = 244; break;
				case 181: base = 147; break;
				case 182: base = 142; break;
				case 183: base = 57; break;
				case 184: base = 180; break;
				case 185: base = 225; break;
				case 186: base = 132; break;
				case 187: base = 251; break;
				case 188: base = 131; break;
				case 189: base = 98; break;
				case 190: base = 122; break;
				case 191: base = 91; break;
				case 192: base = 187; break;
				case 193: base = 77; break;
				case 194: base = 67; break;
				case 195: base = 229; break;
				case 196: base = 85; break;
				case 197: base = 82; break;
				case 198: base = 99; break;
				case 199: base = 80; break;
				case 200: base = 166; break;
				case 201: base = 193; break;
				case 202: base = 148; break;
				case 203: base = 128; break;
				case 204: base = 221; break;
				case 205: base = 61; break;
				case 206: base = 101; break;
				case 207: base = 155; break;
				case 208: base = 160; break;
				case 209: base = 105; break;
				case 210: base = 159; break;
				case 211: base = 117; break;
				case 212: base = 76; break;
				case 213: base = 26; break;
				case 214: base = 15; break;
				case 215: base = 254; break;
				case 216: base = 43; break;
				case 217: base = 172; break;
				case 218: base = 92; break;
				case 219: base = 227; break;
				case 220: base = 165; break;
				case 221: base = 226; break;
				case 222: base = 189; break;
				case 223: base = 34; break;
				case 224: base = 83; break;
				case 225: base = 199; break;
				case 226: base = 145; break;
				case 227: base = 163; break;
				case 228: base = 239; break;
				case 229: base = 66; break;
				case 230: base = 56; break;
				case 231: base = 255; break;
				case 232: base = 47; break;
				case 233: base = 60; break;
				case 234: base = 213; break;
				case 235: base = 109; break;
				case 236: base = 135; break;
				case 237: base = 150; break;
				case 238: base = 78; break;
				case 239: base = 152; break;
				case 240: base = 198; break;
				case 241: base = 211; break;
				case 242: base = 6; break;
				case 243: base = 41; break;
				case 244: base = 127; break;
				case 245: base = 182; break;
				case 246: base = 38; break;
				case 247: base = 124; break;
				case 248: base = 242; break;
				case 249: base = 224; break;
				case 250: base = 207; break;
				case 251: base = 13; break;
				case 252: base = 73; break;
				case 253: base = 36; break;
				case 254: base = 133; break;
				default: base = 185; break;
			}
			// The two starting keys are the low and the second byte of seed minus base, each
			// wrapped into 0 to 255.
			int even = (seed & 0xff) - base;
			if(even < 0) {
				even += 256;
			}
			int odd = ((seed & 0xffff) >>> 8) - base;
			if(odd < 0) {
				odd += 256;
			}
			// Even and odd positions use separate keys; after each character its key is rotated
			// right by 3 within 8 bits and XORed with the decoded character, so every output
			// depends on the earlier characters of the same parity.
			for(int k = 0; k < chars.length; k++) {
				if(k % 2 == 0) {
					chars[k] = (char) (chars[k] ^ even);
					even = ((even >>> 3 | even << 5) ^ chars[k]) & 0xff;
				} else {
					chars[k] = (char) (chars[k] ^ odd);
					odd = ((odd >>> 3 | odd << 5) ^ chars[k]) & 0xff;
				}
			}
			// The result is interned and cached, so each entry is decoded at most once.
			decryptedStrings[index] = new String(chars).intern();
		}
		return decryptedStrings[index];
	}
	
	static {
		// unpacks the string table from its two packed parts
		String[] strings = new String[46];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = ' ';
		int position = -1;
		int key = 30;
		boolean lastPart = false;
		while(true) {
			if (packed.length() == 0) break; // the string table was left empty
			position++;
			// Each chunk is preceded by its length character, and position is advanced past that
			// character before the chunk is read.
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int k = 0;
			do {
				int salt;
				// The salts repeat every seven characters and are XORed with the current part's
				// key.
				switch(k % 7) {
					case 0: salt = 84; break;
					case 1: salt = 50; break;
					case 2: salt = 5; break;
					case 3: salt = 50; break;
					case 4: salt = 98; break;
					case 5: salt = 8; break;
					default: salt = 30; break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ salt));
				k++;
			} while(k < chars.length);
			strings[count++] = new String(chars).intern();
			// The character after a chunk gives the next chunk's length; when a part runs out, the
			// second part starts, and the loop ends after it.
			if((position += chunkLength) < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if(lastPart) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			// The second part restarts with its own initial chunk length and key.
			chunkLength = '%';
			position = -1;
			key = 84;
			lastPart = true;
		}
		// Both tables must be assigned before the first decrypt call below, which reads them.
		encryptedStrings = strings;
		decryptedStrings = new String[46];
		now = new Scheduler(decrypt(-956, -29872));
		log = Logger.getLogger(decrypt(-952, 13382));
		// The configuration key is itself a table entry, and the value falls back to 30000 ms.
		defaultTimeout = ConfigReader.getLong(decrypt(-951, -26446), 30000L);
	}
}
