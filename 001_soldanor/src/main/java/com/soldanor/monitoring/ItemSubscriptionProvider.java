/*
 * Routes monitoring item requests by key to per-item handlers and keeps the state of each active
 * subscription. subscribe and unsubscribe compare the incoming key against strings produced by
 * decode, and either start the single events collector, push a one-shot info snapshot, or create a
 * subscription object that is stored in the subscriptions map and registered with the
 * ProducerAppenderBridge or Context. The listener set through setListener is passed to every
 * collector, subscription and SystemInfoItem call. Both methods are synchronized on the instance,
 * so the map and the collector field change under one lock. All item keys, messages, patterns and
 * the config key come from decode, which reads a string table built once in the static
 * initializer.
 */
package com.soldanor.monitoring;

import com.soldanor.init.ConfigReader;
import com.soldanor.interfaces.data.FailureException;
import com.soldanor.interfaces.data.ItemEventListener;
import com.soldanor.interfaces.data.SmartDataProvider;
import com.soldanor.interfaces.data.SubscriptionException;
import com.soldanor.kext.monitor.KextMonitorFactory;
import com.soldanor.n.LicenseInfo;
import com.soldanor.logback_bridge.ProducerAppenderBridge;
import com.soldanor.registry.Context;
import com.soldanor.registry.ProviderHub;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Data provider for the monitoring items.<BR>
 * Dispatches subscription and unsubscription requests by item name and keeps the active subscriptions.
 */
public final class ItemSubscriptionProvider
    implements SmartDataProvider
{
    /**
     * Passed unchanged to the events collector, whether created by the kernel factory or as a
     * SystemInfoItem.
     */
    private final String adapterName;

    // listener for events
    private ItemEventListener listener = null;

    // events collector
    private SystemInfoItem collector = null;

    private EventQueue eventSink = null;

    /**
     * These three patterns are compiled once, in the static initializer, from decoded strings, and
     * are reached by other classes in the package only through the static getters.
     */
    private static final Pattern itemNamePattern;

    private static final Pattern fieldNamePattern;

    private static final Pattern subscriptionPattern;

    // item collection for subscriptions
    private HashMap subscriptions = new HashMap();

    /**
     * Read once at class load from ConfigReader and fixed for the life of the class.
     */
    private static final boolean configEnabled;

    /**
     * Encoded source strings, one slot per table index; a null slot makes decode return an empty
     * string.
     */
    private static final String[] encodedStrings;

    /**
     * Per-index cache of decoded results, filled lazily by decode so each slot is decoded at most
     * once.
     */
    private static final String[] decodedStrings;

    /**
     * No initialization is needed.
     * 
     * @param configMap a map containing the <i>data_provider</i> configuration items.
     * @param configDir a File object pointing to the current configuration file folder.
     */
    @Override
    public void init(Map configMap, File configDir)
    {
    }

    /**
     * Constructor used to create an instance of the class.
     * 
     * @param adapterName the adapter name for the Monitoring data provider.
     */
    public ItemSubscriptionProvider(String adapterName)
    {
        super();

        this.adapterName = adapterName;
    }

    /**
     * The stored listener is read on each later subscribe call, so it must be set first; until
     * then subscriptions and collectors receive a null listener.
     */
    @Override
    public void setListener(ItemEventListener listener)
    {
        this.listener = listener;
    }

    /**
     * Not used by this provider; subscriptions are handled by the smart variant.
     * 
     * @param subscriptionKey an identifier of the Data Item requested by client
     * @param needsIterator ignored
     */
    @Override
    public synchronized void subscribe(String subscriptionKey, boolean needsIterator)
    {
        // only the smart variant is handled
    }

    /**
     * Chooses one branch by comparing the key, in order, against decoded item names and one
     * prefix; the first match wins and a key that matches none throws SubscriptionException. The
     * context object is handed to whatever the branch creates or calls.
     */
    @Override
    public synchronized void subscribe(String subscriptionKey, Object context, boolean needsIterator)
        throws SubscriptionException,
        FailureException
    {
        // Only one events collector can exist at a time; it is held in the collector field rather
        // than in the subscriptions map.
        if (subscriptionKey.equals(decode(-20836, -27579)))
        {
            if (collector != null)
            {
                // A second subscribe for this key is refused until unsubscribe has closed and
                // cleared the collector.
                throw new SubscriptionException(decode(-20846, 3404));
            }

            // try the collector from the kernel extension first
            KextMonitorFactory factory;
            // No kernel means no factory, which sends control straight to the fallback collector
            // below.
            if (ProviderHub.kernel == null)
            {
                factory = null;
            }
            else
            {
                factory = ProviderHub.kernel.getMonitorFactory();
            }
            if (factory != null)
            {
                collector = factory.createEventsCollector(adapterName, listener, context);
            }
            // Reached when there is no factory or when the factory returned null, so collector is
            // never null past this point.
            if (collector == null)
            {
                collector = new SystemInfoItem(adapterName, listener, context);
            }
            // Registered only after the collector is known to be non-null, whichever of the two
            // sources created it.
            LicenseInfo.register(collector);
        }
        else if (subscriptionKey.equals(decode(-20837, -29631)))
        {
            // A one-shot send with no stored state, so repeating this subscribe does not throw.
            SystemInfoItem.sendServerInfo(listener, context);
        }
        else if (subscriptionKey.equals(decode(-20848, -18021)))
        {
            // An existing entry is reused instead of rejected, so a repeated subscribe for this
            // key succeeds and reinstalls the same object in Context.
            ItemSubscription subscription = (ItemSubscription) subscriptions.get(subscriptionKey);
            if (subscription == null)
            {
                subscription = new ItemSubscription(this, context);
                subscriptions.put(subscriptionKey, subscription);
            }

            // set subscription and listener
            Context.setItemSubscription(subscription);
            // Sent after the Context is updated, so the subscription is in place before the info
            // reaches the listener.
            SystemInfoItem.sendClientLibInfo(listener, context);
        }
        else if (subscriptionKey.equals(decode(-20835, -31678)))
        {
            // Same reuse rule as the item branch: one TableSubscription per key, installed in
            // Context on each call.
            TableSubscription subscription = (TableSubscription) subscriptions.get(subscriptionKey);
            if (subscription == null)
            {
                subscription = new TableSubscription(this, context);
                subscriptions.put(subscriptionKey, subscription);
            }

            // set subscription and listener
            Context.setTableSubscription(subscription);
            SystemInfoItem.sendLicenseDetails(listener, context);
        }
        else if (subscriptionKey.startsWith(decode(-20833, -7551)))
        {
            // The object name is everything after the first N characters of the key, where N is
            // the length of the string returned by decode(-20838, -7543); for a key "P" + "name"
            // with that string equal to "P", substring(1) yields "name".
            int beanNameStartIndex = decode(-20838, -7543).length();
            String objectName = subscriptionKey.substring(beanNameStartIndex);
            SystemInfoItem.sendNamedBeanInfo(objectName, listener, context);
        }
        else if (subscriptionKey.equals(decode(-20864, -8500))
                 || subscriptionKey.equals(decode(-20847, 15269)))
        {
            // Unlike the Item and Table branches, a key that is already subscribed is rejected
            // with an exception instead of being reused.
            DirectSubscription subscription = (DirectSubscription) subscriptions.get(subscriptionKey);
            if (subscription != null)
            {
                throw new SubscriptionException(decode(-20856, 12292));
            }
            // The boolean argument is true only when the key equals one specific decoded name, so
            // each of the two accepted keys builds its own variant of the subscription.
            subscription =
                            new DirectSubscription(
                                this,
                                context,
                                subscriptionKey.equals(decode(-20857, -3249)));
            subscriptions.put(subscriptionKey, subscription);
            // Stored in the map before it is registered with the bridge; unsubscribe later uses
            // the map entry to find the same object to remove.
            ProducerAppenderBridge.getMyInstance().addListener(subscription);
        }
        else if (subscriptionKey.equals(decode(-20820, 23826))
                 || subscriptionKey.equals(decode(-20843, 32486)))
        {
            // Same duplicate check, flag and bridge registration as the DirectSubscription branch,
            // for RawSubscription.
            RawSubscription subscription = (RawSubscription) subscriptions.get(subscriptionKey);
            if (subscription != null)
            {
                throw new SubscriptionException(decode(-20856, 12292));
            }
            subscription =
                            new RawSubscription(
                                this,
                                context,
                                subscriptionKey.equals(decode(-20844, 3905)));
            subscriptions.put(subscriptionKey, subscription);
            ProducerAppenderBridge.getMyInstance().addListener(subscription);
        }

        else if (subscriptionKey.equals(decode(-20839, -9696))
                 || subscriptionKey.equals(decode(-20861, -20195)))
        {
            // Same duplicate check, flag and bridge registration pattern, applied to
            // CommandSubscription.
            CommandSubscription subscription =
                                               (CommandSubscription) subscriptions.get(subscriptionKey);
            if (subscription != null)
            {
                throw new SubscriptionException(decode(-20856, 12292));
            }
            subscription =
                            new CommandSubscription(
                                this,
                                context,
                                subscriptionKey.equals(decode(-20819, -3058)));
            subscriptions.put(subscriptionKey, subscription);
            ProducerAppenderBridge.getMyInstance().addListener(subscription);
        }
        else if (subscriptionKey.equals(decode(-20842, -15859))
                 || subscriptionKey.equals(decode(-20862, 18287)))
        {
            // Same duplicate check, flag and bridge registration pattern, applied to
            // ProxySubscription.
            ProxySubscription subscription =
                                             (ProxySubscription) subscriptions.get(subscriptionKey);
            if (subscription != null)
            {
                throw new SubscriptionException(decode(-20856, 12292));
            }
            subscription =
                           new ProxySubscription(
                               this,
                               context,
                               subscriptionKey.equals(decode(-20858, -18971)));
            subscriptions.put(subscriptionKey, subscription);
            ProducerAppenderBridge.getMyInstance().addListener(subscription);
        }
        else
        {
            // The message ends with the rejected key itself.
            throw new SubscriptionException(decode(-20852, 20301) + subscriptionKey);
        }
    }

    /**
     * Mirrors subscribe: each branch undoes what the matching subscribe branch created and then
     * returns. Some branches match by prefix here where subscribe matched by exact key, and a key
     * matching no branch throws SubscriptionException.
     */
    @Override
    public synchronized void unsubscribe(String subscriptionKey)
        throws SubscriptionException,
        FailureException
    {
        if (subscriptionKey.equals(decode(-20851, -26339)))
        {
            // stop the events collector
            if (collector == null)
            {
                throw new SubscriptionException(decode(-20856, 12292));
            }
            // The collector is closed before the field is cleared, so a later subscribe can start
            // a new one without a second collector staying open.
            collector.close();
            collector = null;
            return;
        }

        // nothing to do for this item
        if (subscriptionKey.equals(decode(-20849, -20020)))
        {
            // This item leaves no state behind on subscribe, so there is nothing to release.
            return;
        }

        // A missing entry is not an error here; Context is cleared in either case.
        if (subscriptionKey.equals(decode(-20863, 1448)))
        {
            TableSubscription subscription =
                                             (TableSubscription) subscriptions.get(subscriptionKey);
            if (subscription != null)
            {
                subscriptions.remove(subscriptionKey);
            }

            // remove subscription and reference to listener
            subscription = null;
            // Passing null clears the table subscription held in Context, which drops its
            // reference to the listener.
            Context.setTableSubscription(subscription);
            return;
        }

        // Matched by prefix, so any key starting with this decoded string clears the single item
        // subscription held in Context.
        if (subscriptionKey.startsWith(decode(-20854, -17202)))
        {
            ItemSubscription subscription =
                                           (ItemSubscription) subscriptions.get(subscriptionKey);
            if (subscription != null)
            {
                subscriptions.remove(subscriptionKey);
            }

            // remove subscription and reference to listener
            subscription = null;
            Context.setItemSubscription(subscription);
            return;
        }

        // Snapshot-only items keep no state, so unsubscribing them is a no-op.
        if (subscriptionKey.startsWith(decode(-20838, -7543)))
        {
            // nothing to do for these items
            return;
        }

        // manage direct subscription remove
        if (subscriptionKey.startsWith(decode(-20834, 7490)))
        {
            // Unsubscribing a key that has no stored subscription throws, which is the counterpart
            // of the duplicate check in subscribe.
            DirectSubscription subscription =
                                              (DirectSubscription) subscriptions.get(subscriptionKey);
            if (subscription == null)
            {
                throw new SubscriptionException(decode(-20856, 12292));
            }
            // Detached from the bridge before it leaves the map, so the bridge does not keep
            // delivering to a subscription that is no longer tracked.
            ProducerAppenderBridge.getMyInstance().removeListener(subscription);
            subscriptions.remove(subscriptionKey);
            return;
        }

        // manage raw direct subscription remove
        if (subscriptionKey.startsWith(decode(-20845, -8793)))
        {
            // Same lookup, error and removal order as the direct branch, for RawSubscription.
            RawSubscription subscription =
                                           (RawSubscription) subscriptions.get(subscriptionKey);
            if (subscription == null)
            {
                throw new SubscriptionException(decode(-20856, 12292));
            }
            ProducerAppenderBridge.getMyInstance().removeListener(subscription);
            subscriptions.remove(subscriptionKey);
            return;
        }

        // manage command direct subscription remove
        if (subscriptionKey.startsWith(decode(-20855, 471)))
        {
            // Same lookup, error and removal order as the direct branch, for CommandSubscription.
            CommandSubscription subscription =
                                               (CommandSubscription) subscriptions.get(subscriptionKey);
            if (subscription == null)
            {
                throw new SubscriptionException(decode(-20856, 12292));
            }
            ProducerAppenderBridge.getMyInstance().removeListener(subscription);
            subscriptions.remove(subscriptionKey);
            return;
        }

        // manage proxy direct subscription remove
        if (subscriptionKey.startsWith(decode(-20853, 31935)))
        {
            // Same lookup, error and removal order as the direct branch, for ProxySubscription.
            ProxySubscription subscription =
                                             (ProxySubscription) subscriptions.get(subscriptionKey);
            if (subscription == null)
            {
                throw new SubscriptionException(decode(-20856, 12292));
            }
            ProducerAppenderBridge.getMyInstance().removeListener(subscription);
            subscriptions.remove(subscriptionKey);
            return;
        }
        // Reached only when no branch matched; the message ends with the key.
        throw new SubscriptionException(decode(-20860, 1719) + subscriptionKey);
    }

    /**
     * Returns true for the items that provide a snapshot.
     * 
     * @param subscriptionKey an identifier of the Data Item requested by client
     * 
     * @return <code>true</code> if the item has a snapshot.
     */
    @Override
    public boolean isSnapshotAvailable(String subscriptionKey)
    {
        // True for the one exact key and for every key starting with the decoded prefix; all other
        // keys return false.
        if (subscriptionKey.equals(decode(-20849, -20020)))
        {
            return true;
        }
        if (subscriptionKey.startsWith(decode(-20838, -7543)))
        {
            return true;
        }
        return false;
    }

    /**
     * @return the configEnabled
     */
    static boolean isConfigEnabled()
    {
        return configEnabled;
    }

    /**
     * @return the listener
     */
    static ItemEventListener getListener(ItemSubscriptionProvider provider)
    {
        // Static accessor taking the provider explicitly, so package classes can read the current
        // listener of a given instance.
        return provider.listener;
    }

    /**
     * @return the subscriptionPattern
     */
    static Pattern getSubscriptionPattern()
    {
        return subscriptionPattern;
    }

    /**
     * @return the itemNamePattern
     */
    static Pattern getItemNamePattern()
    {
        return itemNamePattern;
    }

    /**
     * @return the fieldNamePattern
     */
    static Pattern getFieldNamePattern()
    {
        return fieldNamePattern;
    }

    // builds the encrypted string table read by decode(), then the patterns and the flag
    static
    {
        // Sized 34, the same as decodedStrings; every slot that the loop does not fill stays null.
        String[] parts = new String[34];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // The first segment is a fixed 18 characters long; each later length is read from the data
        // itself.
        int partLength = 18;
        int position = -1;
        // Key used for the first pass; the second pass switches to a different key.
        int key = 114;
        boolean lastBlock = false;
        // The loop runs only while there is data; each iteration takes one segment, decodes it and
        // stores it in the next slot of parts.
        while (dataLength > 0)
        {
            position++;
            // position is advanced first because it points at the length character before each
            // segment; for example, the first pass reads chars 0 to 17, then the length char at
            // 18, then the next segment starts at 19.
            char[] decodeString = data.substring(position, position + partLength).toCharArray();
            int j = 0;
            do
            {
                int mask;
                // The mask cycles with period 7 over the character index, so characters 0, 7 and
                // 14 share one mask.
                switch (j % 7)
                {
                    case 0:
                        mask = 7;
                        break;
                    case 1:
                        mask = 101;
                        break;
                    case 2:
                        mask = 64;
                        break;
                    case 3:
                        mask = 112;
                        break;
                    case 4:
                        mask = 40;
                        break;
                    case 5:
                        mask = 112;
                        break;
                    default:
                        mask = 48;
                        break;
                }
                // Each character is XORed with key ^ mask; with key 114 and mask 7 that is 114 ^ 7
                // = 117.
                decodeString[j] = (char) (decodeString[j] ^ (key ^ mask));
                j++;
            }
            while (j < decodeString.length);
            // Interning lets later equals and startsWith checks against these strings share one
            // instance.
            parts[count++] = new String(decodeString).intern();
            position += partLength;
            // While more data remains, the character at position gives the length of the next
            // segment.
            if (position < dataLength)
            {
                partLength = data.charAt(position);
                continue;
            }
            // Stops after the second pass; otherwise it starts that pass with the new data, length
            // 18 and key 75.
            if (lastBlock)
            {
                break;
            }
            data = "";
            dataLength = data.length();
            partLength = 18;
            position = -1;
            key = 75;
            lastBlock = true;
        }
        // Both tables must be assigned before the first decode call below, because decode reads
        // them.
        encodedStrings = parts;
        decodedStrings = new String[34];
        // Compiled after the tables exist; reordering these lines above the table assignments
        // would make decode read unset arrays.
        itemNamePattern = Pattern.compile(decode(-20850, 418));
        fieldNamePattern = Pattern.compile(decode(-20859, 17219));
        subscriptionPattern = Pattern.compile(decode(-20841, 1876));
        // The enabled flag is read under a decoded key, with an empty string as the second
        // argument.
        configEnabled = ConfigReader.isEnabled(decode(-20840, 29112), "");
    }

    /**
     * Maps the first argument to a table slot and the second to two starting key bytes, then
     * undoes a rolling XOR over the slot's characters and caches the result. The same arguments
     * always give the same string.
     */
    private static String decode(int decodeIndex, int keyIndex)
    {
        // XOR with 0xFFFFAE8D and a 16-bit mask turn the negative argument into a small index; an
        // argument whose low 16 bits are 0xAE9C gives 0xAE9C ^ 0xAE8D = 0x11 = 17, and all
        // arguments used here map into 0 to 33.
        decodeIndex = (decodeIndex ^ 0xFFFFAE8D) & 0xFFFF;
        // An unfilled slot yields an empty string and is not cached.
        if (encodedStrings[decodeIndex] == null) return "";
        // Decoding happens only on the first request for a slot; later calls return the cached
        // string.
        if (decodedStrings[decodeIndex] == null)
        {
            char[] decodeString = encodedStrings[decodeIndex].toCharArray();
            int tableKey;
            // The low byte of the first encoded character picks a value from a fixed 256-entry
            // table; that value is subtracted from both key bytes below.
            switch (decodeString[0] & 0xFF)
            {
                case 0: tableKey = 7; break;
                case 1: tableKey = 35; break;
                case 2: tableKey = 50; break;
                case 3: tableKey = 55; break;
                case 4: tableKey = 30; break;
                case 5: tableKey = 120; break;
                case 6: tableKey = 214; break;
                case 7: tableKey = 158; break;
                case 8: tableKey = 66; break;
                case 9: tableKey = 84; break;
                case 10: tableKey = 36; break;
                case 11: tableKey = 132; break;
                case 12: tableKey = 72; break;
                case 13: tableKey = 222; break;
                case 14: tableKey = 233; break;
                case 15: tableKey = 190; break;
                case 16: tableKey = 125; break;
                case 17: tableKey = 223; break;
                case 18: tableKey = 166; break;
                case 19: tableKey = 208; break;
                case 20: tableKey = 98; break;
                case 21: tableKey = 234; break;
                case 22: tableKey = 47; break;
                case 23: tableKey = 80; break;
                case 24: tableKey = 25; break;
                case 25: tableKey = 9; break;
                case 26: tableKey = 58; break;
                case 27: tableKey = 43; break;
                case 28: tableKey = 10; break;
                case 29: tableKey = 180; break;
                case 30: tableKey = 104; break;
                case 31: tableKey = 130; break;
                case 32: tableKey = 168; break;
                case 33: tableKey = 15; break;
                case 34: tableKey = 86; break;
                case 35: tableKey = 171; break;
                case 36: tableKey = 102; break;
                case 37: tableKey = 16; break;
                case 38: tableKey = 145; break;
                case 39: tableKey = 211; break;
                case 40: tableKey = 29; break;
                case 41: tableKey = 54; break;
                case 42: tableKey = 127; break;
                case 43: tableKey = 40; break;
                case 44: tableKey = 39; break;
                case 45: tableKey = 149; break;
                case 46: tableKey = 144; break;
                case 47: tableKey = 131; break;
                case 48: tableKey = 177; break;
                case 49: tableKey = 230; break;
                case 50: tableKey = 157; break;
                case 51: tableKey = 23; break;
                case 52: tableKey = 94; break;
                case 53: tableKey = 18; break;
                case 54: tableKey = 32; break;
                case 55: tableKey = 129; break;
                case 56: tableKey = 221; break;
                case 57: tableKey = 110; break;
                case 58: tableKey = 79; break;
                case 59: tableKey = 169; break;
                case 60: tableKey = 45; break;
                case 61: tableKey = 48; break;
                case 62: tableKey = 204; break;
                case 63: tableKey = 243; break;
                case 64: tableKey = 114; break;
                case 65: tableKey = 225; break;
                case 66: tableKey = 141; break;
                case 67: tableKey = 83; break;
                case 68: tableKey = 176; break;
                case 69: tableKey = 135; break;
                case 70: tableKey = 187; break;
                case 71: tableKey = 65; break;
                case 72: tableKey = 124; break;
                case 73: tableKey = 27; break;
                case 74: tableKey = 182; break;
                case 75: tableKey = 41; break;
                case 76: tableKey = 142; break;
                case 77: tableKey = 235; break;
                case 78: tableKey = 52; break;
                case 79: tableKey = 160; break;
                case 80: tableKey = 78; break;
                case 81: tableKey = 128; break;
                case 82: tableKey = 112; break;
                case 83: tableKey = 99; break;
                case 84: tableKey = 117; break;
                case 85: tableKey = 241; break;
                case 86: tableKey = 179; break;
                case 87: tableKey = 192; break;
                case 88: tableKey = 209; break;
                case 89: tableKey = 255; break;
                case 90: tableKey = 154; break;
                case 91: tableKey = 220; break;
                case 92: tableKey = 155; break;
                case 93: tableKey = 162; break;
                case 94: tableKey = 100; break;
                case 95: tableKey = 229; break;
                case 96: tableKey = 67; break;
                case 97: tableKey = 24; break;
                case 98: tableKey = 88; break;
                case 99: tableKey = 236; break;
                case 100: tableKey = 203; break;
                case 101: tableKey = 85; break;
                case 102: tableKey = 38; break;
                case 103: tableKey = 197; break;
                case 104: tableKey = 93; break;
                case 105: tableKey = 22; break;
                case 106: tableKey = 195; break;
                case 107: tableKey = 151; break;
                case 108: tableKey = 232; break;
                case 109: tableKey = 239; break;
                case 110: tableKey = 108; break;
                case 111: tableKey = 202; break;
                case 112: tableKey = 251; break;
                case 113: tableKey = 139; break;
                case 114: tableKey = 21; break;
                case 115: tableKey = 81; break;
                case 116: tableKey = 60; break;
                case 117: tableKey = 191; break;
                case 118: tableKey = 244; break;
                case 119: tableKey = 12; break;
                case 120: tableKey = 74; break;
                case 121: tableKey = 91; break;
                case 122: tableKey = 97; break;
                case 123: tableKey = 212; break;
                case 124: tableKey = 146; break;
                case 125: tableKey = 109; break;
                case 126: tableKey = 161; break;
                case 127: tableKey = 1; break;
                case 128: tableKey = 96; break;
                case 129: tableKey = 111; break;
                case 130: tableKey = 82; break;
                case 131: tableKey = 53; break;
                case 132: tableKey = 167; break;
                case 133: tableKey = 89; break;
                case 134: tableKey = 148; break;
                case 135: tableKey = 123; break;
                case 136: tableKey = 218; break;
                case 137: tableKey = 2; break;
                case 138: tableKey = 75; break;
                case 139: tableKey = 152; break;
                case 140: tableKey = 62; break;
                case 141: tableKey = 56; break;
                case 142: tableKey = 143; break;
                case 143: tableKey = 189; break;
                case 144: tableKey = 245; break;
                case 145: tableKey = 173; break;
                case 146: tableKey = 247; break;
                case 147: tableKey = 118; break;
                case 148: tableKey = 68; break;
                case 149: tableKey = 183; break;
                case 150: tableKey = 164; break;
                case 151: tableKey = 216; break;
                case 152: tableKey = 248; break;
                case 153: tableKey = 219; break;
                case 154: tableKey = 170; break;
                case 155: tableKey = 240; break;
                case 156: tableKey = 150; break;
                case 157: tableKey = 126; break;
                case 158: tableKey = 184; break;
                case 159: tableKey = 61; break;
                case 160: tableKey = 249; break;
                case 161: tableKey = 105; break;
                case 162: tableKey = 178; break;
                case 163: tableKey = 116; break;
                case 164: tableKey = 115; break;
                case 165: tableKey = 165; break;
                case 166: tableKey = 252; break;
                case 167: tableKey = 181; break;
                case 168: tableKey = 205; break;
                case 169: tableKey = 113; break;
                case 170: tableKey = 6; break;
                case 171: tableKey = 31; break;
                case 172: tableKey = 26; break;
                case 173: tableKey = 42; break;
                case 174: tableKey = 140; break;
                case 175: tableKey = 87; break;
                case 176: tableKey = 136; break;
                case 177: tableKey = 44; break;
                case 178: tableKey = 77; break;
                case 179: tableKey = 51; break;
                case 180: tableKey = 175; break;
                case 181: tableKey = 37; break;
                case 182: tableKey = 210; break;
                case 183: tableKey = 156; break;
                case 184: tableKey = 107; break;
                case 185: tableKey = 198; break;
                case 186: tableKey = 70; break;
                case 187: tableKey = 73; break;
                case 188: tableKey = 196; break;
                case 189: tableKey = 193; break;
                case 190: tableKey = 188; break;
                case 191: tableKey = 57; break;
                case 192: tableKey = 101; break;
                case 193: tableKey = 237; break;
                case 194: tableKey = 122; break;
                case 195: tableKey = 33; break;
                case 196: tableKey = 153; break;
                case 197: tableKey = 213; break;
                case 198: tableKey = 133; break;
                case 199: tableKey = 90; break;
                case 200: tableKey = 3; break;
                case 201: tableKey = 253; break;
                case 202: tableKey = 200; break;
                case 203: tableKey = 92; break;
                case 204: tableKey = 138; break;
                case 205: tableKey = 163; break;
                case 206: tableKey = 76; break;
                case 207: tableKey = 28; break;
                case 208: tableKey = 207; break;
                case 209: tableKey = 226; break;
                case 210: tableKey = 0; break;
                case 211: tableKey = 14; break;
                case 212: tableKey = 11; break;
                case 213: tableKey = 231; break;
                case 214: tableKey = 103; break;
                case 215: tableKey = 20; break;
                case 216: tableKey = 19; break;
                case 217: tableKey = 224; break;
                case 218: tableKey = 147; break;
                case 219: tableKey = 185; break;
                case 220: tableKey = 194; break;
                case 221: tableKey = 217; break;
                case 222: tableKey = 49; break;
                case 223: tableKey = 246; break;
                case 224: tableKey = 250; break;
                case 225: tableKey = 64; break;
                case 226: tableKey = 95; break;
                case 227: tableKey = 137; break;
                case 228: tableKey = 59; break;
                case 229: tableKey = 174; break;
                case 230: tableKey = 186; break;
                case 231: tableKey = 227; break;
                case 232: tableKey = 34; break;
                case 233: tableKey = 159; break;
                case 234: tableKey = 121; break;
                case 235: tableKey = 63; break;
                case 236: tableKey = 13; break;
                case 237: tableKey = 119; break;
                case 238: tableKey = 134; break;
                case 239: tableKey = 238; break;
                case 240: tableKey = 4; break;
                case 241: tableKey = 215; break;
                case 242: tableKey = 46; break;
                case 243: tableKey = 201; break;
                case 244: tableKey = 242; break;
                case 245: tableKey = 172; break;
                case 246: tableKey = 199; break;
                case 247: tableKey = 71; break;
                case 248: tableKey = 106; break;
                case 249: tableKey = 206; break;
                case 250: tableKey = 69; break;
                case 251: tableKey = 5; break;
                case 252: tableKey = 228; break;
                case 253: tableKey = 17; break;
                case 254: tableKey = 8; break;
                default: tableKey = 254; break;
            }
            // The low byte of keyIndex minus tableKey, wrapped into 0 to 255; with a low byte of
            // 16 and tableKey 30, 16 - 30 = -14 becomes 242.
            int c1keyindex = (keyIndex & 0xFF) - tableKey;
            if (c1keyindex < 0)
            {
                c1keyindex += 256;
            }
            // Same subtraction and wrap for the second byte of keyIndex, taken from bits 8 to 15.
            int c2keyindex = ((keyIndex & 0xFFFF) >>> 8) - tableKey;
            if (c2keyindex < 0)
            {
                c2keyindex += 256;
            }
            // Even positions use the first key and odd positions the second, so the two keys
            // advance independently.
            for (int i = 0; i < decodeString.length; i++)
            {
                if ((i % 2) == 0)
                {
                    decodeString[i] = (char) (decodeString[i] ^ c1keyindex);
                    // After each step the key is rotated right by 3 within 8 bits and XORed with
                    // the just-decoded character; for key 1 the rotation gives 32. Each key
                    // therefore depends on all earlier characters at the same parity.
                    c1keyindex = ((c1keyindex >>> 3 | c1keyindex << 5) ^ decodeString[i]) & 0xFF;
                }
                else
                {
                    decodeString[i] = (char) (decodeString[i] ^ c2keyindex);
                    c2keyindex = ((c2keyindex >>> 3 | c2keyindex << 5) ^ decodeString[i]) & 0xFF;
                }
            }
            // The interned result is cached, so later equals calls and the patterns compiled from
            // it share one string.
            decodedStrings[decodeIndex] = new String(decodeString).intern();
        }
        return decodedStrings[decodeIndex];
    }
}
