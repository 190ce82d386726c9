package com.soldanor.g.cache;

import com.soldanor.dispatch.ItemRegistry;
import com.soldanor.dispatch.PrefixedName;
import com.soldanor.init.ConfigReader;
import com.soldanor.init.Logger;
import com.soldanor.interfaces.metadata.ItemsException;
import com.soldanor.interfaces.metadata.Mode;
import com.soldanor.interfaces.metadata.SchemaException;
import com.soldanor.subscription.ErrorCode;
import com.soldanor.subscription.KeyNotFoundException;
import com.soldanor.subscription.ProtocolException;
import com.soldanor.subscription.RequestException;
import com.soldanor.subscription.SubscriptionNotAllowedException;
import com.soldanor.subscription.SubscriptionRequest;
import com.soldanor.table.internal.AbstractRequestHandler;
import com.soldanor.table.internal.Diagnostics;
import com.soldanor.table.internal.ItemFilter;
import com.soldanor.table.internal.TableDescriptor;
import com.soldanor.util.ServingFailure;
import com.soldanor.util.SafeString;
import com.soldanor.util.StringTransformer;
import com.soldanor.l.util.NumberSequence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

public class Subscription {
	private final int subscriptionId;
	private final NumberSequence itemGroup;
	private ItemGroup listener;
	private SafeString itemGroupName;
	private SafeString dataFields;
	private int frequency;
	private boolean unfiltered;
	private final Mode mode;
	private ItemState[] items;
	private String[] fieldNames;
	private int startIndex;
	private int endIndex;
	private final SafeString filter;
	private boolean active;
	private boolean commandEnabled;
	private final PrefixedName session;
	private int[] commandKeyIndexes = null;
	private boolean resolved = false;
	private boolean snapshot = true;
	private static final boolean traceEnabled;
	private static final boolean transformItems;
	private static final StringTransformer itemTransformer;
	private static final boolean transformFields;
	private static final StringTransformer fieldTransformer;
	private ItemStats[] itemStats;
	private static final Logger log;
	private static final String[] encodedStrings;
	private static final String[] decodedStrings;

	public Subscription(int subscriptionId, String sequence, SafeString modeName, SafeString itemGroupName, SafeString dataFields, SafeString filter, PrefixedName session) throws ProtocolException {
		this.subscriptionId = subscriptionId;
		if (sequence.length() > 0) {
			this.itemGroup = new NumberSequence(sequence);
		} else {
			this.itemGroup = null;
		}
		assert itemGroupName != null;
		this.itemGroupName = itemGroupName;
		this.listener = null;
		this.itemStats = null;
		this.dataFields = dataFields;
		this.filter = filter;
		this.commandEnabled = false;
		this.active = false;
		if (modeName.equals(Mode.RAW.toString())) {
			this.mode = Mode.RAW;
		} else if (modeName.equals(Mode.MERGE.toString())) {
			this.mode = Mode.MERGE;
		} else if (modeName.equals(Mode.DISTINCT.toString())) {
			this.mode = Mode.DISTINCT;
		} else if (modeName.equals(Mode.COMMAND.toString())) {
			this.mode = Mode.COMMAND;
		} else {
			throw new ProtocolException(Subscription.decrypt(-3069, -27440) + modeName.truncate(20));
		}
		this.session = session;
	}

	public Subscription(int subscriptionId, String sequence, SafeString modeName, SafeString dataFields, String[] fieldNames, SafeString itemGroupName, String[] itemNames, int[] limits, long[] minIntervals, SafeString filter, PrefixedName session) throws ProtocolException, ServingFailure {
		this.subscriptionId = subscriptionId;
		if (sequence.length() > 0) {
			this.itemGroup = new NumberSequence(sequence);
		} else {
			this.itemGroup = null;
		}
		assert itemGroupName != null;
		this.itemGroupName = itemGroupName;
		this.listener = null;
		this.itemStats = null;
		this.dataFields = dataFields;
		this.filter = filter;
		this.commandEnabled = false;
		this.active = false;
		if (modeName.equals(Mode.RAW.toString())) {
			this.mode = Mode.RAW;
		} else if (modeName.equals(Mode.MERGE.toString())) {
			this.mode = Mode.MERGE;
		} else if (modeName.equals(Mode.DISTINCT.toString())) {
			this.mode = Mode.DISTINCT;
		} else if (modeName.equals(Mode.COMMAND.toString())) {
			this.mode = Mode.COMMAND;
		} else {
			throw new ProtocolException(Subscription.decrypt(-3017, 10135) + modeName.truncate(20));
		}
		this.session = session;
		if (itemNames == null) {
			itemNames = new String[0];
		}
		if (fieldNames == null) {
			fieldNames = new String[0];
		}
		this.fieldNames = fieldNames;
		for (int i = 0; i < fieldNames.length; ++i) {
			if (fieldNames[i] == null) {
				throw new ServingFailure(Subscription.decrypt(-3029, 2906) + SafeString.truncateNullable(dataFields, 1000));
			}
		}
		if (fieldNames.length == 0 || itemNames.length == 0) {
			itemNames = new String[0];
		}
		this.items = new ItemState[itemNames.length];
		for (int i = 0; i < itemNames.length; ++i) {
			String itemName = itemNames[i];
			this.items[i] = new ItemState(itemName, session, false, this);
			this.items[i].setLimit(limits[i]);
			this.items[i].setMinInterval((int)minIntervals[i]);
		}
		this.startIndex = 1;
		this.endIndex = this.items.length;
	}

	public Subscription(Subscription subscription) {
		this.subscriptionId = subscription.subscriptionId;
		this.itemGroup = subscription.itemGroup;
		this.listener = null;
		this.itemGroupName = subscription.itemGroupName;
		this.dataFields = subscription.dataFields;
		this.mode = subscription.mode;
		this.session = subscription.session;
		this.filter = subscription.filter;
		this.frequency = subscription.frequency;
		this.unfiltered = subscription.unfiltered;
		this.startIndex = subscription.startIndex;
		this.endIndex = subscription.endIndex;
		this.active = subscription.active;
		this.commandEnabled = subscription.commandEnabled;
		this.commandKeyIndexes = subscription.commandKeyIndexes;
		this.resolved = subscription.resolved;
		this.snapshot = subscription.snapshot;
		this.fieldNames = subscription.fieldNames;
		this.items = new ItemState[subscription.items.length];
		for (int i = 0; i < this.items.length; ++i) {
			this.items[i] = new ItemState(subscription.items[i], this);
		}
		this.itemStats = null;
	}

	public void updateFrom(Subscription subscription) throws ServingFailure {
		if (this.subscriptionId != subscription.subscriptionId || !Objects.equals(this.itemGroupName, subscription.itemGroupName) || !Objects.equals(this.dataFields, subscription.dataFields) || this.mode != subscription.mode || !Objects.equals(this.session, subscription.session) || !Objects.equals(this.filter, subscription.filter) || this.frequency != subscription.frequency || this.unfiltered != subscription.unfiltered || this.startIndex != subscription.startIndex || this.endIndex != subscription.endIndex || this.active != subscription.active || this.commandEnabled != subscription.commandEnabled || !Arrays.equals(this.commandKeyIndexes, subscription.commandKeyIndexes) || this.resolved != subscription.resolved || !Arrays.equals(this.fieldNames, subscription.fieldNames)) {
			throw new ServingFailure(Subscription.decrypt(-3067, 16351));
		}
		if (this.items == subscription.items) {
			return;
		}
		if (this.items == null || subscription.items == null) {
			if (this.items == null && subscription.items.length == 0) {
				return;
			}
			if (this.items != null && subscription.items == null && this.items.length == 0) {
				return;
			}
			throw new ServingFailure(Subscription.decrypt(-3070, 26480));
		}
		if (this.items.length != subscription.items.length) {
			throw new ServingFailure(Subscription.decrypt(-3070, 26480));
		}
		for (int i = 0; i < this.items.length; ++i) {
			this.items[i].updateFrom(subscription.items[i]);
		}
	}

	public void release() {
		this.dataFields = null;
		this.itemGroupName = null;
	}

	public TableDescriptor toInfo() {
		return new TableDescriptor(this.listener.getId(), this.mode, this.itemGroupName.getValue(), this.session.id, SafeString.toStringOrNull(this.dataFields), this.startIndex, this.endIndex, SafeString.toStringOrNull(this.filter));
	}

	public void setListener(ItemGroup listener) {
		this.listener = listener;
	}

	public void setGroup(ItemGroup group) {
		this.listener = group;
	}

	/** The data adapter the subscription's items come from. */
	public final PrefixedName getSchema() {
		return this.session;
	}

	/** Lets the fields be sent (in command mode all but the key and command fields). */
	public void allowFields() {
		this.setCommandEnabled(true);
	}

	/** In command mode, whether the key and command fields are held back; they are not when false. */
	public void setCommandLimit(boolean commandLimit) {
		if (!commandLimit && this.commandKeyIndexes != null) {
			this.commandKeyIndexes = new int[0];
		}
	}

	/** Most updates kept waiting for each item; 0 for no limit. */
	public void setBufferSize(int bufferSize) {
		for (int i = 0; i < this.items.length; ++i) {
			this.items[i].setLimit(bufferSize);
		}
	}

	public void setSnapshot(boolean snapshot) {
		this.snapshot = snapshot;
	}

	public final boolean isSnapshot() {
		return this.snapshot;
	}

	/** A reliable subscription loses no update to filtering. */
	public void setReliable(boolean reliable) {
		this.unfiltered = reliable;
	}

	/** Resolves the items and fields by the metadata adapter of the session; a refusal keeps its code. */
	public void activate(SubscriptionRequest subscriptionRequest, String sessionId, com.soldanor.subscription.ItemFilter.Scope scope) throws KeyNotFoundException {
		try {
			this.resolveItems(subscriptionRequest, sessionId, scope != com.soldanor.subscription.ItemFilter.Scope.DEFAULT);
		} catch (RequestException | ServingFailure | ItemFilter | AbstractRequestHandler e) {
			throw com.soldanor.subscription.ItemFilter.refusal(e);
		}
		this.markResolved();
	}

	public void resolveItems(SubscriptionRequest subscriptionRequest, String source, boolean unfiltered) throws RequestException, SubscriptionNotAllowedException, ServingFailure, ItemFilter, AbstractRequestHandler {
		if (this.mode == Mode.RAW && !unfiltered && !subscriptionRequest.isRawAllowed()) {
			throw new SubscriptionNotAllowedException(Subscription.decrypt(-3068, 28189), ErrorCode.RAW_NOT_ALLOWED);
		}
		SafeString user = subscriptionRequest.getUser();
		Diagnostics diagnostics = subscriptionRequest.getMetadata();
		if (log.isDebugEnabled()) {
			log.debug(Subscription.decrypt(-3053, -6787) + this.itemGroupName.truncate(1000));
			log.debug(Subscription.decrypt(-3052, -4769) + SafeString.truncateNullable(this.dataFields, 1000));
		}
		String[] itemNames;
		try {
			itemNames = diagnostics.getItems(SafeString.toStringOrNull(user), source, this.itemGroupName.getValue(), this.session.id);
			if (itemNames == null) {
				itemNames = new String[0];
			}
		} catch (ItemsException ex) {
			String groupName = this.itemGroupName.truncate(100);
			log.warn(Subscription.decrypt(-3025, 22141) + groupName + Subscription.decrypt(-3044, 6184) + ex.getMessage());
			throw new RequestException(ex.getMessage(), ErrorCode.ITEMS_ERROR);
		}
		for (int i = 0; i < itemNames.length; ++i) {
			if (itemNames[i] == null) {
				throw new ServingFailure(Subscription.decrypt(-3043, -24840) + this.itemGroupName.truncate(1000));
			}
		}
		try {
			this.fieldNames = diagnostics.getSchema(SafeString.toStringOrNull(user), source, this.itemGroupName.getValue(), this.session.id, SafeString.toStringOrNull(this.dataFields));
			if (this.fieldNames == null) {
				this.fieldNames = new String[0];
			}
		} catch (ItemsException ex) {
			String groupName = this.itemGroupName.truncate(100);
			log.warn(Subscription.decrypt(-3035, 23873) + groupName + Subscription.decrypt(-3047, 5152) + ex.getMessage());
			throw new RequestException(ex.getMessage(), ErrorCode.SCHEMA_ITEMS_ERROR);
		} catch (SchemaException ex) {
			String fields = SafeString.truncateNullable(this.dataFields, 100);
			log.warn(Subscription.decrypt(-3057, 12117) + fields + Subscription.decrypt(-3023, 10371) + ex.getMessage());
			throw new RequestException(ex.getMessage(), ErrorCode.SCHEMA_ERROR);
		}
		for (int j = 0; j < this.fieldNames.length; ++j) {
			if (this.fieldNames[j] == null) {
				throw new ServingFailure(Subscription.decrypt(-3058, -23530) + SafeString.truncateNullable(this.dataFields, 1000));
			}
		}
		if (log.isDebugEnabled()) {
			log.debug(Subscription.decrypt(-3010, -16990) + Arrays.toString(itemNames));
			log.debug(Subscription.decrypt(-3048, -488) + Arrays.toString(this.fieldNames));
		}
		if (this.fieldNames.length == 0 || itemNames.length == 0) {
			itemNames = new String[0];
			this.fieldNames = new String[0];
		}
		this.items = new ItemState[itemNames.length];
		for (int k = 0; k < itemNames.length; ++k) {
			String itemName = itemNames[k];
			if (!ItemRegistry.getInstance().supportsMode(itemName, this.session, this.mode)) {
				throw new RequestException(Subscription.decrypt(-3071, -31048) + this.mode + Subscription.decrypt(-3032, 15219) + itemName, ErrorCode.MODE_NOT_ALLOWED);
			}
			if (!diagnostics.isModeAllowed(SafeString.toStringOrNull(user), itemName, this.session.id, this.mode)) {
				throw new RequestException(Subscription.decrypt(-3009, 20335) + this.mode + Subscription.decrypt(-3063, 24898) + itemName + Subscription.decrypt(-3022, -23983), ErrorCode.MODE_NOT_ALLOWED);
			}
			if (this.filter != null && !diagnostics.isFilterAllowed(SafeString.toStringOrNull(user), itemName, this.session.id, this.filter.getValue())) {
				throw new RequestException(Subscription.decrypt(-3051, -7133) + itemName, ErrorCode.FILTER_NOT_ALLOWED);
			}
			final boolean flagged = diagnostics.isItemFlagged(SafeString.toStringOrNull(user), itemName, this.session.id);
			this.items[k] = new ItemState(itemName, this.session, flagged, this);
		}
		this.startIndex = 1;
		this.endIndex = this.items.length;
	}

	public void applyFrequencyLimit(SubscriptionRequest subscriptionRequest, Integer requestedLimit, Integer frequency) throws RequestException, ItemFilter, AbstractRequestHandler {
		assert subscriptionRequest != null;
		SafeString user = subscriptionRequest.getUser();
		Diagnostics diagnostics = subscriptionRequest.getMetadata();
		if (frequency != null) {
			this.frequency = frequency;
		}
		if (requestedLimit != null) {
			final String sessionId = this.session.id;
			for (int i = 0; i < this.items.length; ++i) {
				final String name = this.items[i].getItem().name;
				final int allowedLimit = diagnostics.getAllowedLimit(SafeString.toStringOrNull(user), name, sessionId);
				if (log.isDebugEnabled()) {
					log.debug(Subscription.decrypt(-3036, 19026) + SafeString.truncateNullable(user, 1000) + Subscription.decrypt(-3064, -31524) + name + Subscription.decrypt(-3065, 13393) + allowedLimit);
				}
				int limit;
				if (allowedLimit <= 0 && requestedLimit <= 0) {
					limit = 0;
				} else if (allowedLimit <= 0) {
					limit = requestedLimit;
				} else if (requestedLimit <= 0) {
					limit = allowedLimit;
				} else {
					limit = Math.min(allowedLimit, requestedLimit);
				}
				if (log.isDebugEnabled()) {
					log.debug(Subscription.decrypt(-3033, -3819) + name + Subscription.decrypt(-3020, 8897) + requestedLimit + Subscription.decrypt(-3030, -7308) + allowedLimit + Subscription.decrypt(-3041, -11775) + limit);
				}
				this.items[i].setLimit(limit);
			}
		}
	}

	public void setItemFrequency(SubscriptionRequest subscriptionRequest, Double frequency, Boolean unfiltered) throws RequestException, ItemFilter, AbstractRequestHandler {
		assert subscriptionRequest != null;
		SafeString user = subscriptionRequest.getUser();
		Diagnostics diagnostics = subscriptionRequest.getMetadata();
		if (unfiltered != null) {
			this.unfiltered = unfiltered;
		}
		if (frequency != null) {
			for (int i = 0; i < this.items.length; ++i) {
				final String name = this.items[i].getItem().name;
				final double allowedFrequency = diagnostics.getAllowedMaxFrequency(SafeString.toStringOrNull(user), name, this.session.id);
				if (log.isDebugEnabled()) {
					log.debug(Subscription.decrypt(-3026, -2608) + SafeString.truncateNullable(user, 1000) + Subscription.decrypt(-3042, -10857) + name + Subscription.decrypt(-3018, -26102) + allowedFrequency);
				}
				int period;
				if (this.unfiltered) {
					if (allowedFrequency != 0.0) {
						throw new RequestException(Subscription.decrypt(-3027, 23847) + name, ErrorCode.UNFILTERED_NOT_ALLOWED);
					}
					if (this.mode != Mode.COMMAND && ItemRegistry.getInstance().getSourceFrequency(name, this.session) != 0.0) {
						throw new RequestException(Subscription.decrypt(-3021, -20853) + name, ErrorCode.UNFILTERED_CONFLICT);
					}
					period = frequencyToPeriod(frequency);
					if (log.isDebugEnabled()) {
						if (period == 0) {
							log.debug(Subscription.decrypt(-3034, 23549) + name);
						}
						else {
							log.debug(Subscription.decrypt(-3038, -2646) + name + Subscription.decrypt(-3059, 11466) + period + Subscription.decrypt(-3024, -21575));
						}
					}
				}
				else {
					if (this.mode == Mode.RAW) {
						period = frequencyToPeriod(frequency);
						if (log.isDebugEnabled()) {
							if (period == 0) {
								log.debug(Subscription.decrypt(-3039, 4238) + name);
							}
							else {
								log.debug(Subscription.decrypt(-3046, -13282) + name + Subscription.decrypt(-3072, -15955) + period + Subscription.decrypt(-3045, -6328));
							}
						}
					}
					else {
						final int allowedPeriod = frequencyToPeriod(allowedFrequency);
						final int requestedPeriod = frequencyToPeriod(frequency);
						period = Math.max(requestedPeriod, allowedPeriod);
						if (log.isDebugEnabled()) {
							log.debug(Subscription.decrypt(-3066, -25887) + name + Subscription.decrypt(-3062, 30421) + requestedPeriod + Subscription.decrypt(-3040, 13517) + allowedPeriod + Subscription.decrypt(-3031, 16517) + period + Subscription.decrypt(-3045, -6328));
						}
					}
				}
				this.items[i].setMinInterval(period);
			}
		}
	}

	private static int frequencyToPeriod(double frequency) {
		if (frequency > 0.0) {
			long millis = (long)Math.ceil(1000.0 / frequency);
			if (millis >= 2147483647L) {
				return Integer.MAX_VALUE;
			}
			if (millis <= 0L) {
				return 1;
			}
			return (int)millis;
		}
		return 0;
	}

	public void setStartIndex(int startIndex) {
		if (startIndex < 1) {
			startIndex = 1;
		}
		this.startIndex = startIndex;
	}

	public void setEndIndex(int endIndex) {
		if (endIndex > this.items.length) {
			endIndex = this.items.length;
		}
		this.endIndex = endIndex;
	}

	public final void setFrequency(int frequency) {
		this.frequency = frequency;
	}

	public final void setUnfiltered(boolean unfiltered) {
		this.unfiltered = unfiltered;
	}

	public final void setActive(boolean active) {
		assert !this.active;
		this.active = active;
	}

	public final void markResolved() {
		this.resolved = true;
	}

	public final void setCommandEnabled(boolean commandEnabled) {
		assert !this.commandEnabled;
		this.commandEnabled = commandEnabled;
		if (commandEnabled && this.mode == Mode.COMMAND) {
			final ArrayList<Integer> list = new ArrayList<>();
			for (int i = 0; i < this.fieldNames.length; ++i) {
				if (Subscription.decrypt(-3049, -18978).equals(this.fieldNames[i])) {
					list.add(i);
				}
				if (Subscription.decrypt(-3050, 19329).equals(this.fieldNames[i])) {
					list.add(i);
				}
			}
			this.commandKeyIndexes = new int[list.size()];
			for (int j = 0; j < this.commandKeyIndexes.length; ++j) {
				final Integer index = list.get(j);
				this.commandKeyIndexes[j] = index;
			}
		}
	}

	public int getItemCount() {
		return this.endIndex - this.startIndex + 1;
	}

	public ItemStats[] getItemStats() {
		if (this.itemStats != null) {
			return this.itemStats;
		}
		assert false;
		return this.buildItemStats();
	}

	public ItemStats[] buildItemStats() {
		this.itemStats = new ItemStats[this.endIndex - this.startIndex + 1];
		for (int i = this.startIndex; i <= this.endIndex; ++i) {
			this.itemStats[i - this.startIndex] = this.items[i - 1].createStats(i);
		}
		return this.itemStats;
	}

	public final int getSubscriptionId() {
		return this.subscriptionId;
	}

	public SafeString getItemGroupName() {
		return this.itemGroupName;
	}

	public ItemState[] getItems() {
		return this.items;
	}

	public SafeString getDataFields() {
		return this.dataFields;
	}

	public final NumberSequence getItemGroup() {
		return this.itemGroup;
	}

	public final ItemGroup getListener() {
		return this.listener;
	}

	public String[] getFieldNames() {
		return this.fieldNames;
	}

	public final int findKeyPosition() throws KeyNotFoundException {
		if (this.mode == Mode.COMMAND) {
			for (int i = 0; i < this.fieldNames.length; ++i) {
				if (Subscription.decrypt(-3055, 8605).equals(this.fieldNames[i])) {
					return i;
				}
			}
			throw new KeyNotFoundException(Subscription.decrypt(-3019, 2335), ErrorCode.KEY_FIELD_MISSING);
		}
		return -1;
	}

	public final int findCommandPosition() throws KeyNotFoundException {
		if (this.mode == Mode.COMMAND) {
			for (int i = 0; i < this.fieldNames.length; ++i) {
				if (Subscription.decrypt(-3056, -11443).equals(this.fieldNames[i])) {
					return i;
				}
			}
			throw new KeyNotFoundException(Subscription.decrypt(-3037, 12009), ErrorCode.COMMAND_FIELD_MISSING);
		}
		return -1;
	}

	public boolean matches(Subscription subscription) {
		return this.subscriptionId == subscription.subscriptionId && this.listener.hasSameId(subscription.listener);
	}

	public final Mode getMode() {
		return this.mode;
	}

	public final SafeString getFilter() {
		return this.filter;
	}

	public final boolean isUnfiltered() {
		return this.unfiltered;
	}

	public final boolean hasFrequency() {
		return this.frequency >= 0;
	}

	public final int getFrequency() {
		return this.frequency;
	}

	public final boolean isActive() {
		return this.active;
	}

	public final boolean isResolved() {
		return this.resolved;
	}

	public final boolean isCommandEnabled() {
		return this.commandEnabled;
	}

	public boolean isItemAllowed(int itemIndex) {
		if (!this.commandEnabled) {
			return false;
		}
		if (this.mode != Mode.COMMAND) {
			return true;
		}
		for (int i = 0; i < this.commandKeyIndexes.length; ++i) {
			if (itemIndex == this.commandKeyIndexes[i]) {
				return false;
			}
		}
		return true;
	}

	public final PrefixedName getSession() {
		return this.session;
	}

	public void encodeNames() {
		if (transformFields) {
			for (int i = 0; i < this.fieldNames.length; ++i) {
				this.fieldNames[i] = Subscription.fieldTransformer.acquire(this.fieldNames[i]);
			}
		}
		if (transformItems) {
			for (int j = 0; j < this.items.length; ++j) {
				final String encoded = Subscription.itemTransformer.acquire(this.items[j].getItem().name);
				this.items[j] = new ItemState(this.items[j], encoded);
			}
		}
	}

	public void decodeNames() {
		if (transformFields) {
			for (int i = 0; i < this.fieldNames.length; ++i) {
				Subscription.fieldTransformer.release(this.fieldNames[i]);
			}
		}
		if (transformItems) {
			for (int j = 0; j < this.items.length; ++j) {
				Subscription.itemTransformer.release(this.items[j].getItem().name);
			}
		}
	}

	static {
		// Unpacks the string table: length-prefixed chunks, each XOR-masked with a per-block key.
		String[] strings = new String[58];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 3;
		int pos = -1;
		int key = 78;
		boolean secondBlock = false;
		while (true) {
			if (packedLength == 0) break; // the string table was left empty
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int i = 0;
			do {
				int mask;
				switch (i % 7) {
					case 0:
						mask = 127;
						break;
					case 1:
						mask = 4;
						break;
					case 2:
						mask = 36;
						break;
					case 3:
						mask = 32;
						break;
					case 4:
						mask = 86;
						break;
					case 5:
						mask = 115;
						break;
					default:
						mask = 96;
						break;
				}
				chars[i] = (char)(chars[i] ^ (key ^ mask));
				i++;
			} while (i < chars.length);
			strings[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (secondBlock) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			chunkLength = 5;
			pos = -1;
			key = 123;
			secondBlock = true;
		}
		encodedStrings = strings;
		decodedStrings = new String[58];
		traceEnabled = ConfigReader.getBoolean(Subscription.decrypt(-3061, -15191), "", true);
		transformItems = (Subscription.traceEnabled && ConfigReader.getBoolean(Subscription.decrypt(-3028, -13535), "", true));
		itemTransformer = new StringTransformer();
		transformFields = (Subscription.traceEnabled && ConfigReader.getBoolean(Subscription.decrypt(-3054, 3935), "", true));
		fieldTransformer = new StringTransformer();
		log = Logger.getLogger(Subscription.decrypt(-3060, -5606));
	}

	// Decodes an entry of the string table on first use and caches it.
	private static String decrypt(int index, int seed) {
		final int slot = (index ^ 0xFFFFF407) & 0xFFFF;
		if (Subscription.decodedStrings[slot] == null) {
			if (Subscription.encodedStrings[slot] == null) return ""; // empty table
			final char[] charArray = Subscription.encodedStrings[slot].toCharArray();
			final int base = switch (charArray[0] & '\u00ff') {
				case 0 -> '\u00fa';
				case 1 -> '\u00c5';
				case 2 -> '\u00ca';
				case 3 -> '\u00f8';
				case 4 -> '\u0092';
				case 5 -> '\u00f6';
				case 6 -> 'e';
				case 7 -> '\u0017';
				case 8 -> ' ';
				case 9 -> '\u008b';
				case 10 -> '¥';
				case 11 -> '\u0095';
				case 12 -> 'Ø';
				case 13 -> 'õ';
				case 14 -> 'Ë';
				case 15 -> '\u00aa';
				case 16 -> 'z';
				case 17 -> 'Ã';
				case 18 -> '\u008a';
				case 19 -> 'Þ';
				case 20 -> '\u009e';
				case 21 -> '¸';
				case 22 -> '=';
				case 23 -> '¶';
				case 24 -> '3';
				case 25 -> '\u0007';
				case 26 -> '®';
				case 27 -> 'ê';
				case 28 -> 'ü';
				case 29 -> '\u007f';
				case 30 -> 'Ñ';
				case 31 -> '²';
				case 32 -> 'à';
				case 33 -> '\u008d';
				case 34 -> 'å';
				case 35 -> '\u008c';
				case 36 -> '\u001c';
				case 37 -> '\u0081';
				case 38 -> '¾';
				case 39 -> '°';
				case 40 -> '\u009b';
				case 41 -> '\u0086';
				case 42 -> 'Ò';
				case 43 -> 'Ù';
				case 44 -> 'x';
				case 45 -> '\u0010';
				case 46 -> '§';
				case 47 -> 'V';
				case 48 -> '\u0089';
				case 49 -> 'f';
				case 50 -> 'E';
				case 51 -> '¼';
				case 52 -> 'µ';
				case 53 -> '\u0013';
				case 54 -> '@';
				case 55 -> '-';
				case 56 -> '\0';
				case 57 -> 'â';
				case 58 -> 'ó';
				case 59 -> 'À';
				case 60 -> '~';
				case 61 -> '³';
				case 62 -> 'ï';
				case 63 -> '9';
				case 64 -> 'ç';
				case 65 -> 'Ì';
				case 66 -> '¯';
				case 67 -> '+';
				case 68 -> '¨';
				case 69 -> '\u0016';
				case 70 -> 'î';
				case 71 -> '·';
				case 72 -> '\u0090';
				case 73 -> 'þ';
				case 74 -> '\u0018';
				case 75 -> '\f';
				case 76 -> 'c';
				case 77 -> 'Í';
				case 78 -> 'y';
				case 79 -> '!';
				case 80 -> '<';
				case 81 -> 'ì';
				case 82 -> 'n';
				case 83 -> 'T';
				case 84 -> '\'';
				case 85 -> '\u00a0';
				case 86 -> ')';
				case 87 -> '\u0002';
				case 88 -> '(';
				case 89 -> '÷';
				case 90 -> '\u001d';
				case 91 -> 'Ü';
				case 92 -> 'A';
				case 93 -> 'i';
				case 94 -> '\u000b';
				case 95 -> 'ñ';
				case 96 -> 'Y';
				case 97 -> 'C';
				case 98 -> '\u000f';
				case 99 -> '×';
				case 100 -> 'K';
				case 101 -> '\\';
				case 102 -> '\u008e';
				case 103 -> '\u0088';
				case 104 -> 'r';
				case 105 -> '\u001b';
				case 106 -> '\u0085';
				case 107 -> '»';
				case 108 -> '\u0082';
				case 109 -> '`';
				case 110 -> 'Ö';
				case 111 -> '8';
				case 112 -> 'g';
				case 113 -> '\u0097';
				case 114 -> '\u001a';
				case 115 -> 'ô';
				case 116 -> 'ù';
				case 117 -> 'û';
				case 118 -> '´';
				case 119 -> 'd';
				case 120 -> '>';
				case 121 -> '*';
				case 122 -> 'p';
				case 123 -> '#';
				case 124 -> '\u0083';
				case 125 -> '\u0011';
				case 126 -> 'O';
				case 127 -> '/';
				case 128 -> ';';
				case 129 -> '¦';
				case 130 -> 'é';
				case 131 -> 'a';
				case 132 -> '\u0080';
				case 133 -> '\u009d';
				case 134 -> '?';
				case 135 -> 'È';
				case 136 -> 'o';
				case 137 -> ',';
				case 138 -> '\u001e';
				case 139 -> '\u009a';
				case 140 -> '^';
				case 141 -> '\u000e';
				case 142 -> 'G';
				case 143 -> 'ß';
				case 144 -> '[';
				case 145 -> 'U';
				case 146 -> '\u0093';
				case 147 -> 'N';
				case 148 -> '6';
				case 149 -> 'Ô';
				case 150 -> '\u008f';
				case 151 -> 'F';
				case 152 -> '4';
				case 153 -> 'B';
				case 154 -> ':';
				case 155 -> 'P';
				case 156 -> 'ý';
				case 157 -> '\u0091';
				case 158 -> '}';
				case 159 -> 'Á';
				case 160 -> '\u0015';
				case 161 -> 'á';
				case 162 -> '\u001f';
				case 163 -> '5';
				case 164 -> 'Ó';
				case 165 -> 'w';
				case 166 -> '|';
				case 167 -> '\u0005';
				case 168 -> 's';
				case 169 -> 'æ';
				case 170 -> '\b';
				case 171 -> '¡';
				case 172 -> 'ë';
				case 173 -> '£';
				case 174 -> '¿';
				case 175 -> '\"';
				case 176 -> 'Ç';
				case 177 -> 'Û';
				case 178 -> '1';
				case 179 -> 'Ð';
				case 180 -> 'É';
				case 181 -> 'Ä';
				case 182 -> '\u0084';
				case 183 -> '\u0096';
				case 184 -> 'j';
				case 185 -> 'Â';
				case 186 -> 'í';
				case 187 -> 'Î';
				case 188 -> 'º';
				case 189 -> 'm';
				case 190 -> '©';
				case 191 -> 'X';
				case 192 -> '.';
				case 193 -> '\u0087';
				case 194 -> '\u00ad';
				case 195 -> '«';
				case 196 -> '\u009c';
				case 197 -> 'D';
				case 198 -> 'ð';
				case 199 -> 'ã';
				case 200 -> 'R';
				case 201 -> '7';
				case 202 -> 'L';
				case 203 -> '\t';
				case 204 -> '\u009f';
				case 205 -> '\u0003';
				case 206 -> '\u0019';
				case 207 -> 'J';
				case 208 -> '\u0006';
				case 209 -> '\u0094';
				case 210 -> 'ä';
				case 211 -> 'S';
				case 212 -> '¹';
				case 213 -> '2';
				case 214 -> 'Æ';
				case 215 -> '$';
				case 216 -> 'ò';
				case 217 -> 'W';
				case 218 -> '¬';
				case 219 -> 'Q';
				case 220 -> 'Ú';
				case 221 -> 'Õ';
				case 222 -> 'ÿ';
				case 223 -> '±';
				case 224 -> 'q';
				case 225 -> 'H';
				case 226 -> 'I';
				case 227 -> '\n';
				case 228 -> '%';
				case 229 -> ']';
				case 230 -> '\u0099';
				case 231 -> 'u';
				case 232 -> 'b';
				case 233 -> 'k';
				case 234 -> '_';
				case 235 -> '¤';
				case 236 -> '&';
				case 237 -> 'Ï';
				case 238 -> 'Ý';
				case 239 -> '¢';
				case 240 -> 't';
				case 241 -> 'M';
				case 242 -> 'Z';
				case 243 -> '\u0012';
				case 244 -> '{';
				case 245 -> 'è';
				case 246 -> '\u0098';
				case 247 -> '½';
				case 248 -> 'l';
				case 249 -> '\u0004';
				case 250 -> '\u0014';
				case 251 -> 'v';
				case 252 -> '0';
				case 253 -> '\u0001';
				case 254 -> 'h';
				default -> '\r';
			};
			int evenKey = (seed & 0xFF) - base;
			if (evenKey < 0) {
				evenKey += 256;
			}
			int oddKey = ((seed & 0xFFFF) >>> 8) - base;
			if (oddKey < 0) {
				oddKey += 256;
			}
			for (int i = 0; i < charArray.length; ++i) {
				if (i % 2 == 0) {
					charArray[i] ^= (char)evenKey;
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ charArray[i]) & 0xFF;
				}
				else {
					charArray[i] ^= (char)oddKey;
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ charArray[i]) & 0xFF;
				}
			}
			Subscription.decodedStrings[slot] = new String(charArray).intern();
		}
		return Subscription.decodedStrings[slot];
	}
}
