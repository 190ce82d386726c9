/*
 * Keeps one owning instance per subclass in a shared map. Each instance is built by reflection
 * through the subclass's public no-argument constructor, and each map value is a Slot that moves
 * through the states empty, started, partial and complete under its own monitor. get builds an
 * instance and stops at partial, and it leaves the dependencies the constructor queued through
 * addListener in the slot's pending list. createInstance, reached from register or from another
 * instance's addListener, drives a slot to complete, either by resolving those queued dependencies
 * or by constructing on the calling thread, where dependencies are created at once. Threads that
 * find a slot in progress wait on it and are woken by notifyAll after each state change.
 * initialize must run before register and before any get that creates a new slot.
 */
package com.soldanor.registry;

import com.soldanor.init.DebugSwitch;
import com.soldanor.init.Logger;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Subclasses must be created through instantiate, because the constructor looks up the slot
 * already placed in the map for getClass() and throws ConstructionException unless that slot is
 * still empty.
 */
public abstract class Singleton {

	// Strings are kept encoded and decoded on first use by decode(int, int).
	private static final String[] ENCODED_STRINGS;

	/**
	 * Holds the decoded form of ENCODED_STRINGS at the same index, filled lazily by decode so each
	 * entry is decoded at most once per successful store.
	 */
	private static final String[] DECODED_STRINGS;

	static {
		// This block must stay above the logger field, since static initializers run in textual
		// order and that field's initializer already calls decode, which reads both arrays.
		String[] encoded = new String[87];
		int count = 0;
		// unpack returns the next free index, so the second call appends after the first one's
		// entries; in the next call the char literal widens to its code value as the first chunk
		// length.
		count = unpack("", 7, 11, encoded, count);
		unpack("", '"', 98, encoded, count);
		ENCODED_STRINGS = encoded;
		DECODED_STRINGS = new String[87];
	}

	/**
	 * A null value marks a class that get was asked for before initialize; reset is the only code
	 * here that takes a slot's monitor while holding this map's monitor.
	 */
	private static final HashMap<Class<?>, Slot> instances = new HashMap<Class<?>, Slot>();

	/**
	 * Context and logger given to slots that get creates; register passes its own instead.
	 */
	private static Context defaultContext;

	private static Logger defaultLogger;

	private static boolean initialized = false;

	/**
	 * Internal trace logger; decode runs during class initialization, so the string arrays must
	 * already be filled.
	 */
	private static final Logger logger = Logger.create(decode(30979, 7387),
			decode(31001, 32042), decode(31056, -32586));

	/**
	 * Copied from the slot during construction and reused when this instance resolves its own
	 * dependencies through addListener.
	 */
	protected final Logger entryLogger;

	protected final Context entryContext;

	/**
	 * The slot this instance claimed as owner; addListener locks it to decide between queueing and
	 * immediate creation.
	 */
	private final Slot entry;

	public static void initialize(Context context, Logger logger) {
		defaultContext = context;
		defaultLogger = logger;
		initialized = true;
	}

	/**
	 * The defaults and the initialized flag are cleared before the check, so they stay cleared
	 * even when a leftover slot makes this throw; entries stay in the map.
	 */
	public static void reset() throws SingletonException {
		defaultContext = null;
		defaultLogger = null;
		initialized = false;

		synchronized (instances) {
			for (Class<?> clazz : instances.keySet()) {
				Slot entry = instances.get(clazz);
				if (entry == null) {
					// A null value comes from a get issued before initialize.
					throw new SingletonException(decode(30981, -21806) + clazz);
				}
				synchronized (entry) {
					if (!(entry.state == State.complete)) {
						// Any slot still empty, started or partial means construction or
						// dependency resolution is in progress.
						throw new SingletonException(decode(31095, 17) + clazz);
					}
				}
			}
		}
	}

	public static <Type extends Singleton> void register(Class<Type> clazz,
			Context context, Logger logger) throws SingletonException {
		if (!initialized) {
			// Without initialize, register refuses to start; get also depends on the flag for the
			// slots it creates.
			throw new SingletonException(decode(31063, -4694));
		}
		createInstance(clazz, context, logger, decode(31085, -9206));
	}

	/**
	 * Builds or joins the slot for clazz and returns only once it is complete, rethrowing a
	 * recorded failure; name prefixes each trace line so nested dependency chains can be followed.
	 */
	private static <Type extends Singleton> void createInstance(
			Class<Type> clazz, Context confinedContext, Logger callerLogger,
			String name) throws SingletonException {

		Slot entry;
		boolean flag;
		logger.log(name + decode(31072, 6533) + clazz);
		synchronized (instances) {
			// An existing key may map to null, which is handled after the lock is released.
			if (instances.containsKey(clazz)) {
				entry = instances.get(clazz);
				flag = false;
			} else {
				// Recording the current thread with depth 0 makes the constructor treat this call
				// as same-thread, so it creates no pending list and addListener calls inside it
				// create dependencies at once.
				entry = new Slot(confinedContext, callerLogger);
				entry.thread = Thread.currentThread();
				entry.name = name;
				entry.verify();
				instances.put(clazz, entry);
				flag = true;
			}
		}

		if (flag) {
			SingletonException failure = null;
			boolean aborted = false;
			try {
				logger.log(name + decode(31070, 23188) + clazz);
				instantiate(clazz);
			} catch (SingletonException ex) {
				throw failure = ex;
			} catch (ConstructionException ex) {
				// The constructor found the slot already claimed, typically by a concurrent get,
				// so this thread falls through and waits on that slot instead.
				aborted = true;
			} catch (Throwable t) {
				callerLogger.logUnexpected(decode(31071, -31626), t);
				throw failure = new SingletonException(decode(31103, -5231));
			} finally {
				synchronized (entry) {
					entry.verify();
					assert entry.depth == 0 : decode(31000, 11518);
					if (aborted) {
						assert entry.state != State.empty : decode(31100, -16120);
						logger.log(name + decode(31067, 18021) + clazz);
					} else {
						// pending stays null on this path because the constructor ran on the
						// recorded thread at depth 0.
						assert entry.pending == null : decode(31060, -30882);
						if (failure != null) {
							assert entry.state == State.started
									|| entry.state == State.empty : decode(
									31074, 31798);
							// Storing the failure and clearing owner lets every waiter rethrow the
							// same exception instead of reading a half-built instance.
							entry.failure = failure;
							entry.owner = null;
						} else {
							assert entry.state == State.started : decode(31055,
									-32352);
							assert entry.owner != null : decode(31043, -16579);
						}
						// Clearing the thread before notifyAll keeps later callers from mistaking
						// this slot for one in progress on their own thread.
						entry.thread = null;
						entry.state = State.complete;
						entry.verify();
						entry.notifyAll();
						logger.log(name + decode(31066, -3128) + clazz);
					}
				}
			}
			// Only an aborted construction continues to the waiting logic below; success and
			// failure are both final here.
			if (!aborted) {
				return;
			}
		} else {
			logger.log(name + decode(30985, 6396) + clazz);
		}

		// get stores null for a class first requested before initialize, and such a class can
		// never be registered.
		if (entry == null) {
			logger.log(decode(31062, -8807) + clazz);
			throw new SingletonException(decode(31006, 26187));
		}

		synchronized (entry) {

			entry.verify();

			// Contexts are compared by identity, so a slot built with the defaults by get rejects
			// a register that passes any other context object.
			if (entry.context != confinedContext) {
				throw new SingletonException(decode(31005, 224));
			}

			// This thread takes over a slot that is unfinished and has no recorded thread, or one
			// it created but whose construction was claimed elsewhere; it then waits for that
			// construction to reach partial.
			if ((entry.state != State.complete && entry.thread == null)
					|| flag) {
				entry.thread = Thread.currentThread();
				entry.name = name;
				logger.log(name + decode(31053, 2078) + clazz);
				while (entry.state != State.partial) {
					assert entry.state != State.complete : decode(31065, 8615);
					try {
						// Interrupts are swallowed and the loop re-checks the state, so an
						// interrupted thread keeps waiting and its interrupt status stays cleared.
						entry.wait();
					} catch (InterruptedException ex) {
						// keep waiting
					}
					entry.verify();
				}
				assert entry.pending != null : decode(31076, 32346);
				// A construction that failed under get reaches partial with the failure recorded;
				// this thread finishes the slot and rethrows, with no pending subscriptions to
				// resolve.
				if (entry.failure != null) {
					assert entry.owner == null : decode(31048, 21969);
					assert entry.pending.isEmpty() : decode(31077, 30559);
					entry.pending = null;
					entry.thread = null;
					entry.state = State.complete;
					throw entry.failure;
				}
				assert entry.owner != null : decode(31047, -13192);
				entry.verify();
				entry.notifyAll();
			} else {
				// The same thread asking again for a slot it is still finishing means a dependency
				// cycle, which would otherwise wait on itself forever.
				if (entry.thread != null
						&& entry.thread == Thread.currentThread()) {
					SingletonException ex = new SingletonException(decode(31092, 5132));
					callerLogger.logException(decode(30986, -5303), ex);
					throw ex;
				}
				logger.log(name + decode(31096, -21176) + clazz);
				// Other threads block until whoever holds the slot completes it or records a
				// failure.
				while (entry.state != State.complete) {
					try {
						entry.wait();
					} catch (InterruptedException ex) {
						// keep waiting
					}
					entry.verify();
				}
				assert entry.pending == null : decode(31082, -28258);
				if (entry.failure != null) {
					assert entry.owner == null;
					throw entry.failure;
				}
				assert entry.owner != null : decode(31054, -24656);
			}

			// The thread that claimed a partial slot now resolves each dependency the constructor
			// queued while running under get.
			if (entry.state == State.partial) {
				SingletonException failure = null;
				try {
					logger.log(name + decode(31084, 6868) + clazz);
					for (Subscription subscription : entry.pending) {
						logger.log(name + decode(31090, 4544)
								+ subscription.name);
						assert entry.owner.entry == entry : decode(31099, -1856);
						// Called with no callback on a partial slot, addListener runs
						// createInstance for the dependency with the owner's context and logger,
						// so the dependency is complete before deliver receives it from get.
						entry.owner.addListener(subscription.name, null);
						subscription.deliver(get(subscription.name,
								callerLogger));
					}
				} catch (SingletonException ex) {
					throw failure = ex;
				} catch (ConstructionException ex) {
					assert false : decode(31078, -7720);
				} catch (Throwable t) {
					callerLogger.logUnexpected(decode(31103, -5231), t);
					throw failure = new SingletonException(decode(31103, -5231));
				} finally {
					// Whatever the outcome, the slot ends complete with pending cleared, so
					// waiters in the loops above wake and either read the owner or rethrow the
					// failure.
					synchronized (entry) {
						entry.verify();
						entry.pending = null;
						if (failure != null) {
							entry.failure = failure;
							entry.owner = null;
						}
						entry.thread = null;
						entry.state = State.complete;
						entry.verify();
						entry.notifyAll();
						logger.log(name + decode(30988, -17786) + clazz);
					}
				}
			} else {
				assert entry.state == State.complete;
			}
		}
	}

	/**
	 * Returns the instance for clazz, building it and taking it only to partial when needed. It
	 * returns null for a recorded failure or a pre-initialize request, and failures are logged,
	 * not thrown.
	 */
	@SuppressWarnings("unchecked")
	public static <Type extends Singleton> Type get(Class<Type> clazz,
			Logger callerLogger) {

		Slot entry;
		boolean flag;

		logger.log(decode(31094, -24223) + clazz);
		synchronized (instances) {
			if (instances.containsKey(clazz)) {

				entry = instances.get(clazz);
				flag = false;
			} else {
				if (!initialized) {
					IllegalStateException ex = new IllegalStateException(
							decode(31068, 6474));
					callerLogger.logException(decode(31102, 11698), ex);
					// The null placeholder makes every later get return null and every
					// createInstance throw for this class.
					instances.put(clazz, null);
					throw ex;
				}
				entry = new Slot(defaultContext, defaultLogger);
				entry.verify();
				instances.put(clazz, entry);
				flag = true;
			}
		}

		if (!flag) {

			if (entry == null) {
				logger.log(decode(30984, -1951) + clazz);
				return null;
			}
			synchronized (entry) {

				entry.verify();

				// An empty slot means construction has not claimed it yet, so this caller also
				// tries instantiate; the constructor's empty check under the slot monitor lets one
				// thread win and the rest abort.
				if (entry.state == State.empty) {
					if (entry.thread != null
							&& entry.thread == Thread.currentThread()) {
						logger.log(decode(31046, -10186) + clazz);
						// Raising depth stops the constructor from treating this re-entrant call
						// on the recorded thread as the direct register call, so it creates a
						// pending list instead of resolving dependencies immediately.
						entry.depth++;
					} else {
						logger.log(decode(31064, -30169) + clazz);
					}
					flag = true;
				} else {
					assert (entry.owner != null) != (entry.failure != null) : decode(
							31087, -24102);
				}
			}
		}

		if (flag) {

			SingletonException failure = null;
			boolean aborted = false;
			try {
				logger.log(decode(30977, -17350) + clazz);
				instantiate(clazz);
			} catch (SingletonException ex) {
				failure = ex;
			} catch (ConstructionException ex) {
				aborted = true;
			} catch (Throwable t) {
				callerLogger.logUnexpected(decode(31103, -5231), t);
				failure = new SingletonException(decode(31103, -5231));
			} finally {
				synchronized (entry) {
					entry.verify();
					// Undoes the increment made above for a re-entrant call on the recorded
					// thread.
					if (entry.thread != null
							&& entry.thread == Thread.currentThread()) {
						logger.log(decode(31045, -31950) + clazz);
						assert entry.depth > 0 : decode(30976, 31000);
						entry.depth--;
					}

					if (aborted) {
						assert entry.state != State.empty : decode(30982, 17674);
						logger.log(decode(31050, 9315) + clazz);
					} else {
						assert entry.pending != null : decode(31049, -5333);
						if (failure != null) {
							assert entry.state == State.started
									|| entry.state == State.empty : decode(
									31007, -28555);
							entry.failure = failure;
							entry.owner = null;
						} else {
							assert entry.state == State.started : decode(31041,
									3632);
							assert entry.owner != null : decode(31075, -2889);
						}
						// get stops at partial; queued dependencies are resolved later by
						// whichever createInstance claims the slot.
						entry.state = State.partial;
						entry.verify();
						entry.notifyAll();
						logger.log(decode(30987, 28901) + clazz);
					}
				}
			}
		}

		// The owner is returned even when the slot is only partial; in that case the exception is
		// created and logged but not thrown.
		synchronized (entry) {
			entry.verify();

			if (entry.state == State.complete) {
				logger.log(decode(31044, 8366) + clazz);
			} else {
				SingletonException ex = new SingletonException(decode(31068, 6474));
				callerLogger.logException(decode(31086, -13647), ex);
			}

			assert (entry.owner != null) != (entry.failure != null) : decode(
					30989, 13535);

			if (entry.failure != null) {
				return null;
			}
			if (entry.state != State.complete) {
				logger.log(decode(31083, -6186) + clazz);
			}
			return (Type) entry.owner;
		}
	}

	/**
	 * Needs a public no-argument constructor, since getConstructor only finds public ones;
	 * SingletonException and ConstructionException thrown inside it are unwrapped so callers can
	 * tell a failure from a lost construction race.
	 */
	private static <Type extends Singleton> Singleton instantiate(
			Class<Type> clazz) throws SingletonException {
		try {
			return clazz.getConstructor().newInstance();
		} catch (ExceptionInInitializerError ex) {
			// Only a cause nested one level inside a RuntimeException is unwrapped; any other
			// ExceptionInInitializerError is rethrown as is.
			if (ex.getCause() instanceof RuntimeException
					&& ((RuntimeException) ex.getCause()).getCause() instanceof SingletonException) {
				throw (SingletonException) ((RuntimeException) ex.getCause()).getCause();
			}
			if (ex.getCause() instanceof RuntimeException
					&& ((RuntimeException) ex.getCause()).getCause() instanceof ConstructionException) {
				throw (ConstructionException) ((RuntimeException) ex.getCause())
						.getCause();
			}
			throw ex;
		} catch (InstantiationException ex) {
			// Reflective setup failures become unchecked RuntimeExceptions, which callers wrap
			// into a SingletonException through their Throwable handlers.
			throw new RuntimeException(ex);
		} catch (IllegalAccessException ex) {
			throw new RuntimeException(ex);
		} catch (NoSuchMethodException ex) {
			throw new RuntimeException(ex);
		} catch (SecurityException ex) {
			throw new RuntimeException(ex);
		} catch (IllegalArgumentException ex) {
			throw new RuntimeException(ex);
		} catch (InvocationTargetException ex) {
			if (ex.getTargetException() instanceof SingletonException) {
				throw (SingletonException) ex.getTargetException();
			}
			if (ex.getTargetException() instanceof ConstructionException) {
				throw (ConstructionException) ex.getTargetException();
			}
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Claims the slot that instantiate's caller placed in the map and copies its context and
	 * logger, before any subclass constructor body can run addListener.
	 */
	protected Singleton() throws SingletonException {

		final Class<?> name = getClass();
		Slot current;
		synchronized (instances) {
			current = instances.get(name);
		}
		entry = current;

		// With assertions disabled, a null slot makes the synchronized statement below throw
		// NullPointerException instead.
		assert current != null : decode(31081, 18350);
		synchronized (current) {

			current.verify();

			entryLogger = current.logger;
			entryContext = current.context;

			// true when the registering thread itself is constructing the instance
			final boolean sameThread = current.thread != null
					&& current.depth == 0
					&& current.thread == Thread.currentThread();

			final String description = sameThread ? current.name : "";

			if (current.state == State.empty) {
				logger.log(description + decode(31101, -20745) + name);
				current.owner = this;
				// A pending list exists only when construction was started by get or a re-entrant
				// call, so addListener queues dependencies rather than creating them.
				if (!sameThread) {
					current.pending = new ArrayList<Subscription>();
				}
				current.state = State.started;
				current.verify();
				current.notifyAll();
			} else {
				logger.log(description + decode(30983, -3417) + name);
				// Losing the race reaches instantiate's caller unwrapped from
				// InvocationTargetException and is treated there as an abort, not a failure.
				throw new ConstructionException();
			}
		}

		// In debug mode each successful claim raises the level kept by SingletonException by one.
		if (DebugSwitch.isEnabled()) {
			int level = SingletonException.current();
			SingletonException.set(++level);
		}
	}

	/**
	 * Called during construction: with a pending list it only queues the subscription, otherwise
	 * it creates the dependency now and hands it to the callback.
	 */
	protected <Type extends Singleton> void addListener(Class<Type> clazz,
			Callback<Type> c) throws SingletonException {

		String description;
		synchronized (entry) {
			entry.verify();
			if (entry.state == State.started) {
				if (entry.pending != null) {
					entry.pending.add(new Subscription(clazz, c));
					entry.verify();
					logger.log(decode(30978, -1846) + clazz);
					return;
				}
				// Started without a pending list means this constructor runs on the registering
				// thread, so the dependency is created immediately.
				logger.log(entry.name + decode(31058, 24820) + clazz);
			} else {
				assert entry.state == State.partial : decode(31091, -16602);
				logger.log(entry.name + decode(31080, 20273) + clazz);
			}
			// The owner's name is extended so nested creation lines show the dependency chain.
			description = entry.name + decode(31079, -25620);
		}

		createInstance(clazz, entryContext, entryLogger, description);

		// Only after createInstance has completed the dependency is get expected to find it
		// complete.
		if (c != null) {
			logger.log(description + decode(31061, 21283) + clazz);
			c.accept(get(clazz, entryLogger));
		}
	}

	protected <Type extends Singleton> void addListener(Class<Type> clazz)
			throws SingletonException {
		addListener(clazz, null);
	}

	// Splits a packed string into length-prefixed chunks and unmasks each one.
	private static int unpack(String packed, int firstLength, int key,
			String[] target, int count) {
		// Each chunk is read from its length prefix; position starts at -1 so the first increment
		// lands on 0, as the first chunk has no prefix.
		if (packed.isEmpty()) {
			return count;
		}
		int length = firstLength;
		int position = -1;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + length)
					.toCharArray();
			// Every chunk must hold at least one char, because the do-while touches chars[0]
			// before checking the length.
			int index = 0;
			do {
				int mask;
				// Masks repeat every seven chars and are each combined with key, so the char at
				// index 9 uses the same mask as the one at index 2.
				switch (index % 7) {
				case 0: mask = 53; break;
				case 1: mask = 56; break;
				case 2: mask = 96; break;
				case 3: mask = 112; break;
				case 4: mask = 46; break;
				case 5: mask = 1; break;
				default: mask = 112; break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			target[count++] = new String(chars).intern();
			// With firstLength 7, the chunk covers chars 0 to 6, position becomes 7, the char
			// there gives the next length, and the next loop reads from 8.
			position += length;
			if (position >= packed.length()) {
				return count;
			}
			length = packed.charAt(position);
		}
	}

	/**
	 * Maps id to a table index, decodes that entry once and caches it; concurrent callers may both
	 * compute and store the same deterministic result.
	 */
	private static String decode(int id, int key) {
		// An id equal to 0x794b gives index 0, and one differing from it only by 0x05 in the low
		// bits gives index 5; the result must be below 87 or the array read throws.
		int index = (id ^ 0x794b) & 0xffff;
		if (ENCODED_STRINGS[index] == null) {
			return "";
		}
		if (DECODED_STRINGS[index] == null) {
			char[] chars = ENCODED_STRINGS[index].toCharArray();
			int shift;
			// The low byte of the first encoded char selects a shift from a fixed 256-entry table,
			// and that shift is applied to both halves of key.
			switch (chars[0] & 0xff) {
			case 0: shift = 111; break;
			case 1: shift = 107; break;
			case 2: shift = 92; break;
			case 3: shift = 240; break;
			case 4: shift = 188; break;
			case 5: shift = 201; break;
			case 6: shift = 230; break;
			case 7: shift = 190; break;
			case 8: shift = 51; break;
			case 9: shift = 37; break;
			case 10: shift = 237; break;
			case 11: shift = 108; break;
			case 12: shift = 98; break;
			case 13: shift = 227; break;
			case 14: shift = 191; break;
			case 15: shift = 203; break;
			case 16: shift = 200; break;
			case 17: shift = 134; break;
			case 18: shift = 2; break;
			case 19: shift = 144; break;
			case 20: shift = 213; break;
			case 21: shift = 220; break;
			case 22: shift = 14; break;
			case 23: shift = 236; break;
			case 24: shift = 180; break;
			case 25: shift = 115; break;
			case 26: shift = 88; break;
			case 27: shift = 113; break;
			case 28: shift = 138; break;
			case 29: shift = 231; break;
			case 30: shift = 156; break;
			case 31: shift = 124; break;
			case 32: shift = 43; break;
			case 33: shift = 54; break;
			case 34: shift = 141; break;
			case 35: shift = 72; break;
			case 36: shift = 212; break;
			case 37: shift = 214; break;
			case 38: shift = 148; break;
			case 39: shift = 58; break;
			case 40: shift = 246; break;
			case 41: shift = 140; break;
			case 42: shift = 243; break;
			case 43: shift = 217; break;
			case 44: shift = 126; break;
			case 45: shift = 199; break;
			case 46: shift = 116; break;
			case 47: shift = 208; break;
			case 48: shift = 61; break;
			case 49: shift = 4; break;
			case 50: shift = 185; break;
			case 51: shift = 254; break;
			case 52: shift = 0; break;
			case 53: shift = 99; break;
			case 54: shift = 186; break;
			case 55: shift = 216; break;
			case 56: shift = 42; break;
			case 57: shift = 193; break;
			case 58: shift = 204; break;
			case 59: shift = 142; break;
			case 60: shift = 63; break;
			case 61: shift = 3; break;
			case 62: shift = 35; break;
			case 63: shift = 71; break;
			case 64: shift = 78; break;
			case 65: shift = 239; break;
			case 66: shift = 93; break;
			case 67: shift = 84; break;
			case 68: shift = 9; break;
			case 69: shift = 85; break;
			case 70: shift = 47; break;
			case 71: shift = 127; break;
			case 72: shift = 177; break;
			case 73: shift = 52; break;
			case 74: shift = 96; break;
			case 75: shift = 112; break;
			case 76: shift = 83; break;
			case 77: shift = 147; break;
			case 78: shift = 151; break;
			case 79: shift = 155; break;
			case 80: shift = 202; break;
			case 81: shift = 209; break;
			case 82: shift = 15; break;
			case 83: shift = 228; break;
			case 84: shift = 97; break;
			case 85: shift = 196; break;
			case 86: shift = 7; break;
			case 87: shift = 109; break;
			case 88: shift = 215; break;
			case 89: shift = 207; break;
			case 90: shift = 114; break;
			case 91: shift = 175; break;
			case 92: shift = 169; break;
			case 93: shift = 49; break;
			case 94: shift = 1; break;
			case 95: shift = 174; break;
			case 96: shift = 100; break;
			case 97: shift = 162; break;
			case 98: shift = 76; break;
			case 99: shift = 45; break;
			case 100: shift = 118; break;
			case 101: shift = 221; break;
			case 102: shift = 163; break;
			case 103: shift = 68; break;
			case 104: shift = 50; break;
			case 105: shift = 82; break;
			case 106: shift = 95; break;
			case 107: shift = 183; break;
			case 108: shift = 106; break;
			case 109: shift = 159; break;
			case 110: shift = 34; break;
			case 111: shift = 132; break;
			case 112: shift = 26; break;
			case 113: shift = 12; break;
			case 114: shift = 117; break;
			case 115: shift = 241; break;
			case 116: shift = 56; break;
			case 117: shift = 57; break;
			case 118: shift = 39; break;
			case 119: shift = 81; break;
			case 120: shift = 161; break;
			case 121: shift = 125; break;
			case 122: shift = 205; break;
			case 123: shift = 249; break;
			case 124: shift = 253; break;
			case 125: shift = 28; break;
			case 126: shift = 24; break;
			case 127: shift = 101; break;
			case 128: shift = 158; break;
			case 129: shift = 62; break;
			case 130: shift = 75; break;
			case 131: shift = 21; break;
			case 132: shift = 94; break;
			case 133: shift = 130; break;
			case 134: shift = 223; break;
			case 135: shift = 225; break;
			case 136: shift = 176; break;
			case 137: shift = 22; break;
			case 138: shift = 136; break;
			case 139: shift = 139; break;
			case 140: shift = 110; break;
			case 141: shift = 18; break;
			case 142: shift = 145; break;
			case 143: shift = 79; break;
			case 144: shift = 210; break;
			case 145: shift = 17; break;
			case 146: shift = 248; break;
			case 147: shift = 121; break;
			case 148: shift = 250; break;
			case 149: shift = 80; break;
			case 150: shift = 146; break;
			case 151: shift = 251; break;
			case 152: shift = 67; break;
			case 153: shift = 86; break;
			case 154: shift = 40; break;
			case 155: shift = 187; break;
			case 156: shift = 157; break;
			case 157: shift = 170; break;
			case 158: shift = 16; break;
			case 159: shift = 173; break;
			case 160: shift = 181; break;
			case 161: shift = 36; break;
			case 162: shift = 55; break;
			case 163: shift = 70; break;
			case 164: shift = 153; break;
			case 165: shift = 46; break;
			case 166: shift = 255; break;
			case 167: shift = 206; break;
			case 168: shift = 66; break;
			case 169: shift = 133; break;
			case 170: shift = 29; break;
			case 171: shift = 189; break;
			case 172: shift = 226; break;
			case 173: shift = 6; break;
			case 174: shift = 105; break;
			case 175: shift = 211; break;
			case 176: shift = 64; break;
			case 177: shift = 11; break;
			case 178: shift = 65; break;
			case 179: shift = 198; break;
			case 180: shift = 123; break;
			case 181: shift = 131; break;
			case 182: shift = 25; break;
			case 183: shift = 194; break;
			case 184: shift = 238; break;
			case 185: shift = 165; break;
			case 186: shift = 222; break;
			case 187: shift = 218; break;
			case 188: shift = 219; break;
			case 189: shift = 135; break;
			case 190: shift = 32; break;
			case 191: shift = 235; break;
			case 192: shift = 244; break;
			case 193: shift = 20; break;
			case 194: shift = 119; break;
			case 195: shift = 19; break;
			case 196: shift = 179; break;
			case 197: shift = 224; break;
			case 198: shift = 128; break;
			case 199: shift = 69; break;
			case 200: shift = 252; break;
			case 201: shift = 168; break;
			case 202: shift = 171; break;
			case 203: shift = 149; break;
			case 204: shift = 233; break;
			case 205: shift = 242; break;
			case 206: shift = 184; break;
			case 207: shift = 5; break;
			case 208: shift = 195; break;
			case 209: shift = 247; break;
			case 210: shift = 245; break;
			case 211: shift = 137; break;
			case 212: shift = 48; break;
			case 213: shift = 167; break;
			case 214: shift = 87; break;
			case 215: shift = 232; break;
			case 216: shift = 229; break;
			case 217: shift = 152; break;
			case 218: shift = 150; break;
			case 219: shift = 31; break;
			case 220: shift = 143; break;
			case 221: shift = 166; break;
			case 222: shift = 120; break;
			case 223: shift = 91; break;
			case 224: shift = 102; break;
			case 225: shift = 197; break;
			case 226: shift = 30; break;
			case 227: shift = 192; break;
			case 228: shift = 73; break;
			case 229: shift = 104; break;
			case 230: shift = 90; break;
			case 231: shift = 122; break;
			case 232: shift = 27; break;
			case 233: shift = 77; break;
			case 234: shift = 41; break;
			case 235: shift = 129; break;
			case 236: shift = 53; break;
			case 237: shift = 60; break;
			case 238: shift = 74; break;
			case 239: shift = 23; break;
			case 240: shift = 164; break;
			case 241: shift = 59; break;
			case 242: shift = 178; break;
			case 243: shift = 10; break;
			case 244: shift = 172; break;
			case 245: shift = 103; break;
			case 246: shift = 38; break;
			case 247: shift = 160; break;
			case 248: shift = 33; break;
			case 249: shift = 154; break;
			case 250: shift = 44; break;
			case 251: shift = 89; break;
			case 252: shift = 13; break;
			case 253: shift = 8; break;
			case 254: shift = 182; break;
			default: shift = 234; break;
			}
			// Only the low 16 bits of key count, so a negative key uses its two's-complement low
			// bits; for key 0x1234 and shift 0x40, evenKey is 0x34 - 0x40 + 256 = 244 and oddKey
			// is 0x12 - 0x40 + 256 = 210.
			int evenKey = (key & 0xff) - shift;
			if (evenKey < 0) {
				evenKey += 256;
			}
			int oddKey = ((key & 0xffff) >>> 8) - shift;
			if (oddKey < 0) {
				oddKey += 256;
			}
			// Even and odd positions use separate running keys, so a change in one char alters
			// every later char in its half.
			for (int i = 0; i < chars.length; i++) {
				if (i % 2 == 0) {
					chars[i] = (char) (chars[i] ^ evenKey);
					// Since the key stays below 256, the shift pair masked to 0xff is an 8-bit
					// rotate right by 3, then mixed with the char just decoded.
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
				} else {
					chars[i] = (char) (chars[i] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
				}
			}
			// The interned result is cached, so later calls with the same id return the identical
			// String without decoding again.
			DECODED_STRINGS[index] = new String(chars).intern();
		}
		return DECODED_STRINGS[index];
	}
}
