/*
 * Builds a subscription request as a list of ItemGroup objects, each holding Subscription items,
 * either from explicit arguments (the two create factories) or by parsing request parameters in
 * refresh(ParameterBase, ...). The mode string given to the constructor decides which parameter
 * families are read and whether groups get items at all. Parsing records one item name per
 * subscription in itemNames, in the same order the subscriptions are added. activate later
 * consumes those names to build an ItemFilter per subscription and then drops the list. The order
 * is therefore refresh(params), then activate, then refresh(SubscriptionRequest), which needs the
 * connector that activate creates. Every key, message and mode name is read through decodeString
 * from a table built once by the static initializer.
 */
package com.soldanor.subscription;

import com.soldanor.binding.registry.BindingException;
import com.soldanor.binding.registry.BindingRegistry;
import com.soldanor.binding.registry.BindingStateException;
import com.soldanor.util.ServingFailure;
import com.soldanor.util.SafeString;
import com.soldanor.common.ServerException;
import com.soldanor.common.context.RequestContext;
import com.soldanor.l.util.NumberSequence;
import com.soldanor.g.cache.ItemGroup;
import com.soldanor.g.cache.Subscription;
import com.soldanor.interfaces.metadata.Mode;
import com.soldanor.dispatch.PrefixedName;
import com.soldanor.client.ParameterBase;
import com.soldanor.session2.ConnectionHandle;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Each instance carries mutable state across the parse, activation and connection steps; each
 * parse replaces groups and itemNames rather than merging into them.
 */
public class SubscriptionSetup {

    /**
     * Created only by activate, and only when needsConnector() holds; refresh(SubscriptionRequest)
     * asserts that it is already set.
     */
    private SubscriptionConnector connector;

    /**
     * Taken from the most recently created item in create, createGroup, createGroups and
     * createSimpleGroups; createGroupFor and createExtendedGroups never set it, so it can stay
     * null.
     */
    private PrefixedName schema;

    /**
     * Final, and the single input of every kind predicate below, from isMultiItem to isRestricted.
     */
    private final SafeString mode;

    /**
     * ItemGroup elements in parse order; null means no group parameter matched, which isEmpty
     * reports as empty and activate treats as nothing to do.
     */
    private LinkedList groups;

    /**
     * One name per subscription, appended in the order subscriptions are added across all groups;
     * activate pairs them by position and then sets the list to null.
     */
    private LinkedList itemNames;

    /**
     * One shared name used wherever an item has no numbered name of its own, so the item and its
     * itemNames entry get the same instance.
     */
    private static final String blankName = new String();

    /**
     * Filled once by the static initializer; slots it does not reach stay null, and decodeString
     * checks for that.
     */
    private static final String[] stringTable;

    /**
     * Parallel to stringTable and filled lazily, one slot per index, the first time decodeString
     * asks for it.
     */
    private static final String[] decodeCache;

    // Builds the encrypted string table from two packed blobs
    static {
        // The size matches decodeCache, so each decoded index has a cache slot.
        String[] decoded = new String[53];
        int count = 0;
        String blob = "";
        int blobLength = blob.length();
        // The first part of each blob has a fixed length (8 here, 25 for the second blob); each
        // later part is preceded by one char that gives its length.
        int partLength = 8;
        int position = -1;
        int cipherKey = 24;
        boolean lastBlob = false;

        // Walk: position starts at -1 and is advanced before each substring. For example, the
        // first part covers 0 to 7, the char at 8 gives the next length, and the next part starts
        // at 9.
        while (true) {
            if (blob.length() == 0) break; // the string table was left empty
            position++;
            String part = blob.substring(position, position + partLength);
            char[] chars = part.toCharArray();
            int j = 0;
            // The do-while runs at least once, so every part is expected to hold at least one
            // char.
            do {
                int mask;
                // Each char is XORed with the blob's key combined with one of seven masks chosen
                // by j % 7. For example, j = 8 gives 8 % 7 = 1, mask 64, and with key 24 the char
                // is XORed with 24 ^ 64 = 88.
                switch (j % 7) {
                case 0:
                    mask = 122;
                    break;
                case 1:
                    mask = 64;
                    break;
                case 2:
                    mask = 109;
                    break;
                case 3:
                    mask = 68;
                    break;
                case 4:
                    mask = 63;
                    break;
                case 5:
                    mask = 121;
                    break;
                default:
                    mask = 73;
                    break;
                }
                chars[j] = (char) (chars[j] ^ (cipherKey ^ mask));
                j++;
            } while (j < chars.length);
            // Results are interned and stored in the order their parts appear, so a string's table
            // index is its position across both blobs.
            decoded[count++] = new String(chars).intern();

            position += partLength;
            // More data remains in the current blob, so read the next length char and go on with
            // the next part.
            if (position < blobLength) {
                partLength = blob.charAt(position);
                continue;
            }
            // Both blobs are consumed; stop.
            if (lastBlob) {
                break;
            }
            // Switch to the second blob, which restarts at position -1 with its own first-part
            // length and key.
            lastBlob = true;
            blob = "";
            blobLength = blob.length();
            partLength = 25;
            position = -1;
            cipherKey = 117;
        }

        // Assigned only after the loop, so the final static fields never hold a partly filled
        // array.
        stringTable = decoded;
        decodeCache = new String[53];
    }

    /**
     * Builds a ready setup with exactly one group holding one item from explicit arguments instead
     * of parsed parameters; the binding is looked up before any item exists, so a
     * KeyNotFoundException leaves nothing half built.
     */
    public static SubscriptionSetup create(String schema,
                                           int items,
                                           SafeString dataAdapter,
                                           SafeString selector,
                                           String[] fields,
                                           int[] minFreq,
                                           long[] maxFreq,
                                           SafeString group,
                                           String[] adapterParams,
                                           SafeString mode,
                                           SafeString format,
                                           Boolean snapshot,
                                           Boolean requestReliable,
                                           Integer bufferSize,
                                           Boolean expendable,
                                           Boolean commandLimit,
                                           boolean allowFields,
                                           RequestContext context)
            throws KeyNotFoundException,
                   ProtocolException,
                   ServerException,
                   ServingFailure {

        // Uses the same table key that isAliasKind tests first and that getModeName returns for
        // multi-item requests.
        SubscriptionSetup result = new SubscriptionSetup(SafeString
                .of(decodeString(-13146, -27541)));

        result.itemNames = new LinkedList();

        result.groups = new LinkedList();

        ItemGroup itemGroup = new ItemGroup(items, null);

        result.groups.add(itemGroup);

        // Here schema is the registry key and mode the optional explicit binding; with a null mode
        // the default binding of that key is used.
        PrefixedName name = result.lookupBinding(schema, mode);

        // The single item always gets index 1 and the shared blank name.
        Subscription item = new Subscription(1,
                                             blankName,
                                             dataAdapter,
                                             group,
                                             adapterParams,
                                             selector,
                                             fields,
                                             minFreq,
                                             maxFreq,
                                             format,
                                             name);

        // Links the item to its group before the group takes it, so each side refers to the other.
        item.setGroup(itemGroup);

        if (allowFields) {
            item.allowFields();
        }

        itemGroup.addSubscription(item);

        // Keeps the one-name-per-subscription invariant, even though the list is dropped below.
        result.itemNames.addLast(blankName);

        result.schema = item.getSchema();

        itemGroup.setContext(context);

        // requestReliable takes precedence over bufferSize. True maps to 0 and false to -1; only
        // when it is null is bufferSize used. For example, requestReliable = false with bufferSize
        // = 50 gives -1.
        Integer bufferLength = null;
        if (requestReliable != null) {
            bufferLength = Integer.valueOf(requestReliable.booleanValue() ? 0 : -1);
        } else if (bufferSize != null) {
            bufferLength = bufferSize;
        }

        // Left unset when neither input is given, so the item keeps its own default.
        if (bufferLength != null) {
            item.setBufferSize(bufferLength.intValue());
        }

        if (snapshot != null) {
            item.setSnapshot(snapshot.booleanValue());
        }

        // The expendable flag is inverted: expendable true means not reliable.
        if (expendable != null) {
            item.setReliable(!expendable.booleanValue());
        }

        if (commandLimit != null) {
            item.setCommandLimit(commandLimit.booleanValue());
        }

        // activate iterates itemNames, so a setup from this factory must not be passed to
        // activate.
        result.itemNames = null;

        return result;
    }

    /**
     * Builds a setup with one empty group, no item names and no schema; isMultiItem and the other
     * predicates still depend on the fixed mode string.
     */
    public static SubscriptionSetup create(int items, RequestContext context) {

        SubscriptionSetup result = new SubscriptionSetup(
                SafeString.of(decodeString(-13126, -26356)));

        result.groups = new LinkedList();

        ItemGroup itemGroup = new ItemGroup(items, null);

        result.groups.add(itemGroup);

        itemGroup.setContext(context);

        return result;
    }

    /**
     * Sets only the mode; groups and itemNames stay null until a factory or refresh(ParameterBase,
     * ...) fills them.
     */
    public SubscriptionSetup(SafeString protocolVersion) {

        this.mode = protocolVersion;
    }

    /**
     * Chooses one builder from the first group parameter present. The first key picks createGroup,
     * and the second picks createExtendedGroups (regex, only on extended params) or
     * createSimpleGroups. Without regex, two further keys pick createGroupFor and createGroups. If
     * nothing matches, groups becomes null.
     */
    public void refresh(ParameterBase params,
                        SubscriptionRequest oldSubscription, boolean allowRegex)
            throws KeyNotFoundException,
                   ProtocolException {

        // A fresh list each parse, so names from an earlier parse can never pair with the new
        // subscriptions.
        itemNames = new LinkedList();

        Integer index = ParameterUtils.getInteger(params,
                                                  allowRegex ? decodeString(-13141, 7574)
                                                          : decodeString(-13180, 9532),
                                                  false);

        if (index != null) {
            // Each builder appends to groups, so the list must exist before the call.
            groups = new LinkedList();
            createGroup(params, oldSubscription, index.intValue(), allowRegex);
            return;
        }

        index = ParameterUtils.getInteger(params,
                                          allowRegex ? decodeString(-13154, 27220)
                                                  : decodeString(-13129, 7493),
                                          false);

        // With regex allowed, this parameter is accepted only on extended params; otherwise the
        // request fails here with a ProtocolException.
        if (index != null) {
            if (allowRegex) {
                if (params.isExtended()) {
                    groups = new LinkedList();

                    createExtendedGroups(params, oldSubscription);
                    return;
                }
                throw new ProtocolException(decodeString(-13138, 32231));
            }

            groups = new LinkedList();

            createSimpleGroups(params, oldSubscription);
            return;
        }

        if (!allowRegex) {
            index = ParameterUtils.getInteger(params, decodeString(-13147, 23430), false);

            if (index != null) {
                groups = new LinkedList();

                createGroupFor(params, oldSubscription, index.intValue());
                return;
            }

            index = ParameterUtils.getInteger(params, decodeString(-13145, 25623), false);

            if (index != null) {
                groups = new LinkedList();

                createGroups(params, oldSubscription);
                return;
            }
            // Null, not an empty list, marks "no groups": activate then returns at once and
            // isEmpty reports true.
            groups = null;
            return;
        }

        groups = null;
    }

    /**
     * Activates every parsed subscription and builds its filter; it needs a prior
     * refresh(ParameterBase, ...) so that itemNames lines up with the subscriptions.
     */
    public void activate(ParameterBase params,
                         SubscriptionRequest oldRequest,
                         String hostName,
                         RequestContext context,
                         boolean allowRegex)
            throws KeyNotFoundException,
                   ProtocolException,
                   ServerException,
                   BindingException,
                   BindingStateException {

        // No group parameter was parsed, so there is nothing to activate and no connector is
        // created.
        if (groups == null) {
            return;
        }

        // The two boolean flags passed to the connector are swapped depending on allowRegex.
        if (needsConnector()) {
            if (allowRegex) {
                connector = new SubscriptionConnector(params,
                                                      oldRequest, blankName, true,
                                                      false);
            } else {
                connector = new SubscriptionConnector(params,
                                                      oldRequest, blankName, false,
                                                      true);
            }
        }

        // Only one names iterator spans all groups, because names were appended across groups in
        // subscription order.
        Iterator iterator = itemNames.iterator();
        Iterator iterator1 = groups.iterator();
        while (iterator1.hasNext()) {
            ItemGroup group = (ItemGroup) iterator1.next();

            // Each group gets the context again here, even if a factory already set one.
            group.setContext(context);

            // Checked only with assertions enabled: multi-item setups must have items in every
            // group, and other kinds none.
            assert !group.isEmpty() == isMultiItem();

            try {
                ItemFilter filter;
                Subscription subscription;
                // each subscription is paired with the next stored item name
                for (Iterator innerIterator = group.subscriptions(); innerIterator
                        .hasNext(); filter.apply(oldRequest, subscription)) {
                    subscription = (Subscription) innerIterator.next();

                    subscription.activate(oldRequest, hostName,
                                          ItemFilter.Scope.DEFAULT);

                    // Takes the next name in order; if a builder added fewer names than
                    // subscriptions, Iterator.next throws NoSuchElementException.
                    String name = (String) iterator.next();

                    filter = new ItemFilter(params, oldRequest, name,
                                            allowRegex);

                    // Restricted setups reject any item name that carries a pattern.
                    if (isRestricted() && filter.hasPattern()) {
                        throw new ProtocolException(decodeString(-13152, -1103));
                    }
                }
            } catch (KeyNotFoundException ex) {
                // Tags the exception with the group being processed before rethrowing.
                ex.setGroup(group);

                throw ex;
            }
        }
        // Names are only needed for pairing; dropping them means a second activate call would fail
        // on the null list.
        itemNames = null;
    }

    /**
     * Connects every subscription of every group through the connector made by activate; it needs
     * both a non-null groups list and needsConnector() to have been true during activate.
     */
    public void refresh(SubscriptionRequest oldSubscription)
            throws KeyNotFoundException,
                   ProtocolException,
                   BindingException,
                   BindingStateException {

        SubscriptionConnector activeConnector = connector;

        assert activeConnector != null;

        Iterator groupIter = groupIterator();

        while (groupIter.hasNext()) {
            ItemGroup group = (ItemGroup) groupIter.next();

            Iterator subscriptionIter = group.subscriptions();

            while (subscriptionIter.hasNext()) {
                activeConnector
                        .connect(oldSubscription,
                                 (Subscription) subscriptionIter.next());
            }
        }
    }

    /**
     * Reads an optional sequence and an optional limit for a single group. In multi-item mode the
     * group gets exactly one item under the blank name; otherwise it stays empty.
     */
    private ItemGroup createGroup(ParameterBase params,
                                  SubscriptionRequest oldSubscription,
                                  int index, boolean allowRegex)
            throws KeyNotFoundException,
                   ProtocolException {

        Integer sequenceValue = ParameterUtils.getInteger(params, decodeString(
                -13168, -5735), false);

        NumberSequence sequence = null;

        if (sequenceValue != null) {
            sequence = new NumberSequence(sequenceValue.intValue());
        }

        // A null sequence is passed on as-is when the sequence parameter is absent.
        ItemGroup group = new ItemGroup(index, sequence);

        Integer limit = ParameterUtils.getInteger(params, decodeString(
                -13121, -14046), false);

        if (limit != null) {
            group.setLimit(limit);
        }

        // The group is appended before its item is built, so it is already in the list when the
        // KeyNotFoundException handler tags it.
        groups.add(group);

        try {
            if (isMultiItem()) {
                Subscription item = createItem(params, oldSubscription,
                                               1, blankName,
                                               allowRegex);

                if (item != null) {
                    group.addSubscription(item);

                    itemNames.addLast(blankName);

                    schema = item.getSchema();
                    return group;
                }

                // Multi-item mode needs the item's group value; its absence is reported as a
                // ProtocolException.
                throw new ProtocolException(decodeString(-13164, 32681));
            }
            return group;
        } catch (KeyNotFoundException ex) {
            ex.setGroup(group);
            throw ex;
        }
    }

    /**
     * Same group header as createGroup, then items numbered 1, 2, 3 and so on, until createItem
     * finds no group value for the next number.
     */
    private ItemGroup createGroupFor(ParameterBase params,
                                     SubscriptionRequest oldRequest, int index)
            throws KeyNotFoundException,
                   ProtocolException {

        Integer sequenceValue = ParameterUtils.getInteger(params, decodeString(
                -13168, -5735), false);

        NumberSequence sequence = null;

        if (sequenceValue != null) {
            sequence = new NumberSequence(sequenceValue.intValue());
        }

        ItemGroup group = new ItemGroup(index, sequence);

        Integer limit = ParameterUtils.getInteger(params, decodeString(
                -13121, -14046), false);

        if (limit != null) {
            group.setLimit(limit);
        }

        groups.add(group);

        // Non-multi-item setups keep the group without items; the assertion checks they also never
        // need a connector.
        if (!isMultiItem()) {
            assert !needsConnector();
            return group;
        }

        try {
            // items are numbered from 1 until the first missing one
            for (int i = 1;; i++) {
                String name = Integer.toString(i);

                Subscription item;
                try {
                    item = createItem(params, oldRequest, i, name,
                                      false);
                } catch (ProtocolException ex) {
                    // Rethrows with the item number appended, so a failure in item 3 reports a
                    // message ending in "3"; only the message of the original exception is kept.
                    throw new ProtocolException(ex.getMessage()
                            + decodeString(-13130, -26815)
                            + name);
                }

                // A missing first item is an error, while a missing later item ends the list. For
                // example, items 1 and 2 present with 3 absent give a group of two.
                if (item == null) {
                    if (i == 1) {
                        throw new ProtocolException(
                                decodeString(-13127, 28324));
                    }
                    return group;
                }

                group.addSubscription(item);

                itemNames.addLast(name);
            }
        } catch (KeyNotFoundException ex) {
            ex.setGroup(group);
            throw ex;
        }
    }

    /**
     * Reads numbered group parameters until the first missing number, then, in multi-item mode,
     * gives each group one item built from shared adapter, parameter and mode values.
     */
    private void createGroups(ParameterBase params,
                              SubscriptionRequest oldRequest)
            throws KeyNotFoundException,
                   ProtocolException {

        int i = 1;
        int index;

        // groups are numbered from 1 until the first missing one
        while (true) {

            String name = Integer.toString(i);
            Integer indexValue = ParameterUtils.getInteger(params,
                    decodeString(-13123, -9584) + name, false);

            if (indexValue == null) {
                break;
            }

            index = indexValue.intValue();

            Integer sequenceValue = ParameterUtils.getInteger(params,
                    decodeString(-13149, 5857) + name, false);

            NumberSequence internalSequence = null;

            if (sequenceValue != null) {
                internalSequence = new NumberSequence(sequenceValue.intValue());
            }

            ItemGroup group = new ItemGroup(index, internalSequence);

            Integer limit = ParameterUtils.getInteger(params,
                    decodeString(-13161, 28061) + name, false);

            if (limit != null) {
                group.setLimit(limit);
            }

            groups.add(group);

            i++;
        }

        if (!isMultiItem()) {
            assert !needsConnector();
            return;
        }

        // These three values are read once without a suffix and shared by every item built below.
        SafeString dataAdapter = params.getValue(decodeString(-13144, -19224));

        SafeString adapterParams = params.getValue(decodeString(-13183, 7847));

        SafeString modeValue = params.getRawValue(decodeString(-13122, 26100));

        // Every item gets the name "1" as its key name, while the value name follows the group's
        // position.
        String firstName = Integer.toString(1);

        Iterator groupIter = groups.iterator();

        int position = 0;

        while (groupIter.hasNext()) {

            ItemGroup group = (ItemGroup) groupIter.next();

            String name = Integer.toString(++position);

            try {
                Subscription item = createItemForKey(params,
                                                     oldRequest,
                                                     firstName,
                                                     name,
                                                     modeValue,
                                                     dataAdapter,
                                                     adapterParams);

                if (item == null) {
                    // This throw sits inside the try, so the handler below also appends the group
                    // number to this message.
                    throw new ProtocolException(decodeString(
                            -13139, -18888));
                }

                group.addSubscription(item);

                itemNames.addLast(name);

                schema = item.getSchema();

            } catch (ProtocolException ex) {
                throw new ProtocolException(ex.getMessage()
                        + decodeString(-13132, -29117)
                        + name);

            } catch (KeyNotFoundException ex1) {
                ex1.setGroup(group);

                throw ex1;
            }
        }
    }

    /**
     * Like createGroups, but with no sequence or limit per group, and each item gets the blank
     * name as its key name.
     */
    private void createSimpleGroups(ParameterBase params,
                                    SubscriptionRequest oldRequest)
            throws KeyNotFoundException,
                   ProtocolException {

        int i = 1;
        int index;

        while (true) {

            String name = Integer.toString(i);

            Integer indexValue = ParameterUtils.getInteger(params,
                    decodeString(-13136, 3931) + name, false);

            if (indexValue == null) {
                break;
            }

            index = indexValue.intValue();

            // Simple groups never get a sequence.
            ItemGroup group = new ItemGroup(index, null);

            groups.add(group);

            i++;
        }

        if (isMultiItem()) {

            // The adapter, parameter and mode keys here are the same unsuffixed keys that
            // createItem combines with a suffix.
            SafeString dataAdapter = params.getValue(decodeString(-13150, -17138));

            SafeString adapterParams = params.getValue(decodeString(-13131, 2286));

            SafeString modeValue = params.getRawValue(decodeString(-13167, 25157));

            Iterator groupIter = groups.iterator();

            int position = 0;

            while (groupIter.hasNext()) {

                ItemGroup group = (ItemGroup) groupIter.next();

                // position counts the groups from 1, so the value name matches the suffix the
                // group index was read with.
                String name = Integer.toString(++position);

                try {
                    Subscription item = createItemForKey(params,
                                                         oldRequest,
                                                         blankName,
                                                         name,
                                                         modeValue,
                                                         dataAdapter,
                                                         adapterParams);

                    if (item == null) {
                        throw new ProtocolException(decodeString(
                                -13165, 12890));
                    }

                    group.addSubscription(item);

                    itemNames.addLast(name);

                    schema = item.getSchema();

                } catch (ProtocolException ex) {
                    throw new ProtocolException(ex.getMessage()
                            + decodeString(-13159, -28397)
                            + name);

                } catch (KeyNotFoundException ex1) {
                    ex1.setGroup(group);

                    throw ex1;
                }
            }
        }
    }

    /**
     * Reads numbered groups like createSimpleGroups, but each item reads all its own values
     * through createItem in its test-mode key family, with the group's position as its index;
     * schema is not updated.
     */
    private void createExtendedGroups(ParameterBase params,
                                      SubscriptionRequest oldRequest)
            throws KeyNotFoundException,
                   ProtocolException {

        int i = 1;
        int index;

        while (true) {

            String name = Integer.toString(i);

            Integer indexValue = ParameterUtils.getInteger(params,
                    decodeString(-13133, 18137) + name, false);

            if (indexValue == null) {
                break;
            }

            index = indexValue.intValue();

            ItemGroup group = new ItemGroup(index, null);

            groups.add(group);

            i++;
        }

        if (isMultiItem()) {

            Iterator groupIter = groups.iterator();

            int position = 0;

            while (groupIter.hasNext()) {

                ItemGroup group = (ItemGroup) groupIter.next();

                String name = Integer.toString(++position);

                try {
                    // testMode is true, so the item is created with an empty name while itemNames
                    // still receives the number.
                    Subscription item = createItem(params, oldRequest,
                                                   position, name, true);

                    if (item == null) {
                        throw new ProtocolException(decodeString(
                                -13165, 12890));
                    }

                    group.addSubscription(item);

                    itemNames.addLast(name);

                } catch (ProtocolException ex) {
                    throw new ProtocolException(ex.getMessage()
                            + decodeString(-13163, 21817)
                            + name);

                } catch (KeyNotFoundException ex1) {
                    ex1.setGroup(group);

                    throw ex1;
                }
            }
        }
    }

    /**
     * Builds one item from parameters suffixed with internalName. It returns null when the group
     * value is missing, which callers use as the end of the list; a present group with no data
     * adapter is an error.
     */
    private Subscription createItem(ParameterBase params,
                                    SubscriptionRequest oldRequest, int index,
                                    String internalName, boolean testMode)
            throws ProtocolException,
                   KeyNotFoundException {

        // testMode chooses between two group-key prefixes; all other keys use the same prefixes
        // either way.
        SafeString groupValue = params.getValue((testMode ? decodeString(-13151, -26830)
                : decodeString(-13160, -2507)) + internalName);

        if (groupValue == null) {
            return null;
        }

        SafeString dataAdapter = params.getValue(decodeString(-13150, -17138) + internalName);

        if (dataAdapter == null) {
            throw new ProtocolException(decodeString(-13181, 28324));
        }

        SafeString adapterParams = params.getValue(decodeString(-13131, 2286) + internalName);

        // The mode is read raw, not through getValue, before binding lookup.
        SafeString modeValue = params.getRawValue(decodeString(-13167, 25157) + internalName);

        SafeString selector = params.getValue(decodeString(-13182, -31459) + internalName);

        // A binding that cannot be found throws KeyNotFoundException here, before the Subscription
        // is built.
        PrefixedName name = lookupBinding(oldRequest, modeValue);

        Subscription item = new Subscription(index, testMode ? ""
                : internalName, dataAdapter, groupValue, adapterParams, selector,
                                             name);

        // Restricted setups accept neither COMMAND nor RAW item modes; the check runs on the mode
        // the built item reports.
        if (isRestricted()) {
            if (item.getMode() == Mode.COMMAND || item.getMode() == Mode.RAW) {
                throw new ProtocolException(decodeString(-13158, 22063));
            }
        }

        return item;
    }

    /**
     * Variant of createItem for groups whose adapter, adapter parameters and mode were read once
     * by the caller; only the group value and selector carry the value name, and the index is
     * always 1.
     */
    private Subscription createItemForKey(ParameterBase params,
                                          SubscriptionRequest oldRequest,
                                          String keyName, String valueName,
                                          SafeString modeValue, SafeString dataAdapter,
                                          SafeString adapterParams)
            throws ProtocolException,
                   KeyNotFoundException {

        SafeString groupValue = params.getValue(decodeString(-13157, -26674) + valueName);

        if (groupValue == null) {
            return null;
        }

        // The shared adapter is checked only once a group value exists, so a missing adapter is
        // reported at the first group that has an item.
        if (dataAdapter == null) {
            throw new ProtocolException(decodeString(-13134, 2422));
        }

        SafeString selector = params.getValue(decodeString(-13125, 25238) + valueName);

        PrefixedName name = lookupBinding(oldRequest, modeValue);

        Subscription item = new Subscription(1, keyName, dataAdapter, groupValue, adapterParams, selector, name);

        return item;
    }

    /**
     * Uses the old request's key as the registry key.
     */
    private PrefixedName lookupBinding(SubscriptionRequest oldRequest, SafeString value)
            throws KeyNotFoundException {

        return lookupBinding(oldRequest.getKey(), value);
    }

    /**
     * With an explicit value, resolves it through a BindingResolver bound to this setup and the
     * key; without one, asks the registry for the key's default binding. Either way, a null result
     * becomes a KeyNotFoundException with BINDING_NOT_FOUND.
     */
    private PrefixedName lookupBinding(String key, SafeString value)
            throws KeyNotFoundException {

        PrefixedName result;
        if (value != null) {
            result = value.resolve(new BindingResolver(this, key));

            if (result == null) {
                // The message includes at most 100 chars of the value, plus the key.
                throw new KeyNotFoundException(
                        decodeString(-13135, -22929)
                                + value.truncate(100)
                                + decodeString(-13156, -13931)
                                + key, ErrorCode.BINDING_NOT_FOUND);
            }
        } else {
            String defaultName = decodeString(-13142, 21660);
            result = BindingRegistry.getInstance().find(key, defaultName);

            if (result == null) {
                throw new KeyNotFoundException(
                        decodeString(-13148, 8026) + key, ErrorCode.BINDING_NOT_FOUND);
            }
        }

        return result;
    }

    public PrefixedName getSchema() {

        // Can be null, as noted on the field.
        return schema;
    }

    public Iterator groupIterator() {

        // A live iterator over the list; it needs groups to be non-null, so callers check isEmpty
        // first.
        return groups.iterator();
    }

    public boolean isEmpty() {

        // Covers both a failed parse (null) and a parse that produced no groups.
        return groups == null || groups.isEmpty();
    }

    public boolean hasItemGroups() {
        return !isEmpty();
    }

    /** A request of several items: its groups are registered with the session and bound to its connection. */
    public boolean isShared() {
        return isMultiItem();
    }

    /** A request of the exact kind, that names its items itself. */
    public boolean isDirect() {
        return isExactKind();
    }

    /** A request of the restricted kind, that takes the snapshot only. */
    public boolean isSnapshotOnly() {
        return isRestricted();
    }

    /** Whether the groups were bound to a session's connection. */
    public boolean isStarted() {
        // True as soon as any one group has a sink; it needs non-null groups.
        for (Iterator it = groupIterator(); it.hasNext();) {
            if (((ItemGroup) it.next()).getSink() != null) {
                return true;
            }
        }
        return false;
    }

    /** Binds the groups to the connection of the session. */
    public void bind(ConnectionHandle handle) {
        // The same handle goes to every group.
        for (Iterator it = groupIterator(); it.hasNext();) {
            ((ItemGroup) it.next()).setSink(handle);
        }
    }

    public boolean isMultiItem() {

        // Three distinct mode strings count as multi-item; groups built for other modes get no
        // items.
        return mode.equals(decodeString(-13140, -22113))
                || mode.equals(decodeString(-13184, 4361))
                || mode.equals(decodeString(-13166, 31888));
    }

    public boolean isExactKind() {

        return mode.equals(decodeString(-13143, 28188));
    }

    public boolean needsConnector() {

        // Only this mode makes activate create a connector and makes refresh(SubscriptionRequest)
        // usable.
        return mode.equals(decodeString(-13153, -17091));
    }

    public boolean isAliasKind() {

        // The first of the two strings is the one the argument-based create factory passes as its
        // mode.
        return mode.equals(decodeString(-13146, -27541))
                || mode.equals(decodeString(-13137, -4466));
    }

    public boolean isRestricted() {

        // Restricted mode adds checks in createItem and activate.
        return mode.equals(decodeString(-13155, -3657));
    }

    public String getModeName() {

        // Tests run in this order and the first match wins. The returned name can come from a
        // different table key than the one tested, so it need not equal the mode string itself.
        if (isMultiItem()) {

            return decodeString(-13146, -27541);
        }

        if (isExactKind()) {

            return decodeString(-13143, 28188);
        }

        if (needsConnector()) {

            return decodeString(-13124, -12924);
        }

        if (isAliasKind()) {

            return decodeString(-13128, 8765);
        }

        // Fallback for a mode that matches none of the predicates.
        return decodeString(-13162, 9433);
    }

    // Decrypts and caches one entry of the string table
    private static String decodeString(int key, int salt) {

        // Recovers the table index from the key. For example, -13146 is 0xFFFFCCA6, and XOR with
        // 0xFFFFCCB0 leaves 0x16, index 22.
        int index = (key ^ 0xFFFFCCB0) & 0xFFFF;
        // Each slot is decoded at most once; later calls return the cached interned string.
        if (decodeCache[index] == null) {
            if (stringTable[index] == null) return ""; // empty table
            char[] chars = stringTable[index].toCharArray();
            int bk;
            // The low byte of the first stored char selects a base value bk from this table; that
            // char is itself decoded in the loop below.
            switch (chars[0] & 0xFF) {
            case 0: bk = 161; break;
            case 1: bk = 65; break;
            case 2: bk = 8; break;
            case 3: bk = 97; break;
            case 4: bk = 146; break;
            case 5: bk = 87; break;
            case 6: bk = 164; break;
            case 7: bk = 56; break;
            case 8: bk = 94; break;
            case 9: bk = 186; break;
            case 10: bk = 104; break;
            case 11: bk = 179; break;
            case 12: bk = 244; break;
            case 13: bk = 23; break;
            case 14: bk = 127; break;
            case 15: bk = 139; break;
            case 16: bk = 191; break;
            case 17: bk = 200; break;
            case 18: bk = 252; break;
            case 19: bk = 72; break;
            case 20: bk = 214; break;
            case 21: bk = 153; break;
            case 22: bk = 219; break;
            case 23: bk = 188; break;
            case 24: bk = 52; break;
            case 25: bk = 44; break;
            case 26: bk = 85; break;
            case 27: bk = 189; break;
            case 28: bk = 117; break;
            case 29: bk = 106; break;
            case 30: bk = 88; break;
            case 31: bk = 199; break;
            case 32: bk = 176; break;
            case 33: bk = 60; break;
            case 34: bk = 12; break;
            case 35: bk = 124; break;
            case 36: bk = 158; break;
            case 37: bk = 202; break;
            case 38: bk = 170; break;
            case 39: bk = 40; break;
            case 40: bk = 17; break;
            case 41: bk = 105; break;
            case 42: bk = 221; break;
            case 43: bk = 177; break;
            case 44: bk = 49; break;
            case 45: bk = 1; break;
            case 46: bk = 228; break;
            case 47: bk = 138; break;
            case 48: bk = 39; break;
            case 49: bk = 81; break;
            case 50: bk = 27; break;
            case 51: bk = 37; break;
            case 52: bk = 238; break;
            case 53: bk = 129; break;
            case 54: bk = 233; break;
            case 55: bk = 28; break;
            case 56: bk = 132; break;
            case 57: bk = 128; break;
            case 58: bk = 140; break;
            case 59: bk = 133; break;
            case 60: bk = 62; break;
            case 61: bk = 155; break;
            case 62: bk = 150; break;
            case 63: bk = 11; break;
            case 64: bk = 46; break;
            case 65: bk = 224; break;
            case 66: bk = 121; break;
            case 67: bk = 246; break;
            case 68: bk = 136; break;
            case 69: bk = 61; break;
            case 70: bk = 215; break;
            case 71: bk = 34; break;
            case 72: bk = 101; break;
            case 73: bk = 71; break;
            case 74: bk = 116; break;
            case 75: bk = 126; break;
            case 76: bk = 245; break;
            case 77: bk = 137; break;
            case 78: bk = 232; break;
            case 79: bk = 108; break;
            case 80: bk = 130; break;
            case 81: bk = 227; break;
            case 82: bk = 50; break;
            case 83: bk = 213; break;
            case 84: bk = 229; break;
            case 85: bk = 38; break;
            case 86: bk = 10; break;
            case 87: bk = 201; break;
            case 88: bk = 86; break;
            case 89: bk = 48; break;
            case 90: bk = 89; break;
            case 91: bk = 90; break;
            case 92: bk = 13; break;
            case 93: bk = 230; break;
            case 94: bk = 57; break;
            case 95: bk = 190; break;
            case 96: bk = 169; break;
            case 97: bk = 99; break;
            case 98: bk = 47; break;
            case 99: bk = 159; break;
            case 100: bk = 41; break;
            case 101: bk = 234; break;
            case 102: bk = 226; break;
            case 103: bk = 149; break;
            case 104: bk = 192; break;
            case 105: bk = 16; break;
            case 106: bk = 118; break;
            case 107: bk = 95; break;
            case 108: bk = 31; break;
            case 109: bk = 29; break;
            case 110: bk = 166; break;
            case 111: bk = 216; break;
            case 112: bk = 243; break;
            case 113: bk = 251; break;
            case 114: bk = 254; break;
            case 115: bk = 51; break;
            case 116: bk = 80; break;
            case 117: bk = 93; break;
            case 118: bk = 167; break;
            case 119: bk = 91; break;
            case 120: bk = 173; break;
            case 121: bk = 217; break;
            case 122: bk = 30; break;
            case 123: bk = 194; break;
            case 124: bk = 193; break;
            case 125: bk = 2; break;
            case 126: bk = 36; break;
            case 127: bk = 53; break;
            case 128: bk = 151; break;
            case 129: bk = 208; break;
            case 130: bk = 141; break;
            case 131: bk = 82; break;
            case 132: bk = 175; break;
            case 133: bk = 70; break;
            case 134: bk = 26; break;
            case 135: bk = 242; break;
            case 136: bk = 182; break;
            case 137: bk = 207; break;
            case 138: bk = 237; break;
            case 139: bk = 198; break;
            case 140: bk = 84; break;
            case 141: bk = 144; break;
            case 142: bk = 21; break;
            case 143: bk = 196; break;
            case 144: bk = 147; break;
            case 145: bk = 4; break;
            case 146: bk = 172; break;
            case 147: bk = 43; break;
            case 148: bk = 45; break;
            case 149: bk = 253; break;
            case 150: bk = 22; break;
            case 151: bk = 171; break;
            case 152: bk = 225; break;
            case 153: bk = 35; break;
            case 154: bk = 134; break;
            case 155: bk = 67; break;
            case 156: bk = 107; break;
            case 157: bk = 125; break;
            case 158: bk = 76; break;
            case 159: bk = 14; break;
            case 160: bk = 18; break;
            case 161: bk = 24; break;
            case 162: bk = 205; break;
            case 163: bk = 249; break;
            case 164: bk = 111; break;
            case 165: bk = 142; break;
            case 166: bk = 54; break;
            case 167: bk = 68; break;
            case 168: bk = 236; break;
            case 169: bk = 77; break;
            case 170: bk = 180; break;
            case 171: bk = 20; break;
            case 172: bk = 235; break;
            case 173: bk = 165; break;
            case 174: bk = 112; break;
            case 175: bk = 79; break;
            case 176: bk = 247; break;
            case 177: bk = 168; break;
            case 178: bk = 152; break;
            case 179: bk = 203; break;
            case 180: bk = 59; break;
            case 181: bk = 135; break;
            case 182: bk = 223; break;
            case 183: bk = 178; break;
            case 184: bk = 209; break;
            case 185: bk = 58; break;
            case 186: bk = 122; break;
            case 187: bk = 131; break;
            case 188: bk = 123; break;
            case 189: bk = 162; break;
            case 190: bk = 25; break;
            case 191: bk = 66; break;
            case 192: bk = 3; break;
            case 193: bk = 74; break;
            case 194: bk = 148; break;
            case 195: bk = 157; break;
            case 196: bk = 100; break;
            case 197: bk = 55; break;
            case 198: bk = 163; break;
            case 199: bk = 109; break;
            case 200: bk = 210; break;
            case 201: bk = 32; break;
            case 202: bk = 184; break;
            case 203: bk = 218; break;
            case 204: bk = 78; break;
            case 205: bk = 115; break;
            case 206: bk = 42; break;
            case 207: bk = 15; break;
            case 208: bk = 98; break;
            case 209: bk = 250; break;
            case 210: bk = 63; break;
            case 211: bk = 174; break;
            case 212: bk = 212; break;
            case 213: bk = 187; break;
            case 214: bk = 220; break;
            case 215: bk = 222; break;
            case 216: bk = 195; break;
            case 217: bk = 114; break;
            case 218: bk = 33; break;
            case 219: bk = 19; break;
            case 220: bk = 7; break;
            case 221: bk = 64; break;
            case 222: bk = 9; break;
            case 223: bk = 255; break;
            case 224: bk = 113; break;
            case 225: bk = 75; break;
            case 226: bk = 119; break;
            case 227: bk = 240; break;
            case 228: bk = 69; break;
            case 229: bk = 231; break;
            case 230: bk = 239; break;
            case 231: bk = 185; break;
            case 232: bk = 103; break;
            case 233: bk = 241; break;
            case 234: bk = 145; break;
            case 235: bk = 143; break;
            case 236: bk = 6; break;
            case 237: bk = 183; break;
            case 238: bk = 92; break;
            case 239: bk = 102; break;
            case 240: bk = 197; break;
            case 241: bk = 154; break;
            case 242: bk = 110; break;
            case 243: bk = 83; break;
            case 244: bk = 160; break;
            case 245: bk = 156; break;
            case 246: bk = 96; break;
            case 247: bk = 73; break;
            case 248: bk = 5; break;
            case 249: bk = 0; break;
            case 250: bk = 204; break;
            case 251: bk = 181; break;
            case 252: bk = 206; break;
            case 253: bk = 120; break;
            case 254: bk = 211; break;
            default: bk = 248; break;
            }

            // ek comes from the salt's low byte and wk from its next byte, each minus bk, wrapped
            // into 0 to 255. For example, salt -27541 masks to 0x946B, so the bytes are 107 and
            // 148; with bk = 161, ek = 107 - 161 + 256 = 202.
            int ek = (salt & 0x00FF) - bk;
            if (ek < 0) {
                ek += 256;
            }
            int wk = ((salt & 0xFFFF) >>> 8) - bk;
            if (wk < 0) {
                wk += 256;
            }

            // Even positions use ek and odd positions wk, so each key chain depends on every
            // earlier char of its own parity.
            for (int i = 0; i < chars.length; i = i + 1) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ ek);
                    // An 8-bit right rotation by 3: for example, 202 (11001010) becomes 25 | 64 =
                    // 89; the decoded char is then mixed in.
                    ek = (ek >>> 3 | ek << 5) & 0xFF;
                    ek = (ek ^ chars[i]) & 0xFF;
                } else {
                    chars[i] = (char) (chars[i] ^ wk);
                    wk = (wk >>> 3 | wk << 5) & 0xFF;
                    wk = (wk ^ chars[i]) & 0xFF;
                }
            }

            // Interned like the table entries, so equal decoded strings are one instance.
            decodeCache[index] = new String(chars).intern();
        }

        return decodeCache[index];
    }
}
