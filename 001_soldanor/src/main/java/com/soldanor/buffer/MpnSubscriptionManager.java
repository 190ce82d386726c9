package com.soldanor.buffer;

import com.soldanor.init.Logger;
import com.soldanor.interfaces.metadata.CreditsException;
import com.soldanor.interfaces.metadata.MpnDeviceInfo;
import com.soldanor.interfaces.metadata.NotificationException;
import com.soldanor.session2.ConnectionHandle;
import com.soldanor.mpn.MpnException;
import com.soldanor.mpn.RequestException;
import com.soldanor.g.cache.CacheException;
import com.soldanor.g.cache.ItemGroup;
import com.soldanor.g.cache.Subscription;
import com.soldanor.registry.Singleton;
import com.soldanor.table.internal.Diagnostics;
import com.soldanor.registry.internal.MetadataInitException;
import com.soldanor.registry.internal.MetadataRequestException;
import com.soldanor.registry.internal.MetadataServiceException;
import com.soldanor.table.internal.TableDescriptor;
import com.soldanor.registry.internal.TaskQueueException;
import com.soldanor.session.SessionException;
import com.soldanor.session.SessionInfo;
import com.soldanor.subscription.SubscriptionRequest;
import com.soldanor.subscription.SubscriptionSetup;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MpnSubscriptionManager
{
    private final SessionSubscriptions subscriptions;
    private final SubscriptionRequest session;
    private final NotificationQueue throttle;
    private final Map<String, MpnDeviceInfo> devicesById;
    private final Map<MpnDeviceInfo, Boolean> deviceStates;

    // Key lookup used by decodeString, indexed by the first character of an encoded string
    private final static int[] decodeKeys = {
        175, 142, 41, 217, 174, 193, 184, 160, 243, 209,
        95, 139, 244, 188, 0, 186, 144, 114, 88, 197,
        9, 182, 195, 135, 255, 30, 55, 100, 98, 96,
        115, 173, 151, 86, 42, 11, 170, 143, 4, 83,
        34, 179, 31, 90, 248, 172, 225, 154, 23, 204,
        60, 187, 126, 73, 157, 21, 106, 234, 81, 63,
        36, 102, 158, 226, 206, 148, 194, 245, 67, 227,
        113, 125, 145, 48, 210, 133, 216, 169, 94, 2,
        134, 65, 246, 105, 149, 85, 199, 26, 116, 76,
        237, 62, 240, 215, 146, 120, 239, 181, 71, 124,
        138, 205, 68, 130, 40, 28, 122, 14, 5, 93,
        218, 118, 219, 251, 200, 252, 97, 69, 18, 7,
        45, 79, 101, 78, 183, 44, 3, 250, 74, 121,
        147, 190, 159, 207, 232, 35, 185, 189, 224, 236,
        231, 241, 150, 24, 99, 59, 229, 89, 66, 27,
        49, 61, 153, 228, 208, 38, 128, 196, 238, 54,
        19, 58, 91, 109, 191, 161, 39, 110, 29, 201,
        163, 46, 223, 8, 51, 222, 25, 213, 214, 127,
        15, 254, 119, 12, 180, 72, 176, 56, 221, 117,
        155, 104, 249, 192, 177, 132, 198, 13, 178, 168,
        70, 220, 112, 166, 136, 50, 20, 156, 16, 53,
        107, 203, 92, 253, 140, 37, 230, 165, 247, 33,
        57, 52, 82, 167, 6, 129, 22, 87, 171, 1,
        80, 111, 77, 164, 242, 108, 10, 152, 84, 64,
        233, 162, 211, 43, 212, 103, 202, 123, 131, 137,
        235, 47, 17, 75, 32, 141
    };

    private final static String[] encodedStrings,
                                  decodedStrings;
    // Unpacks the encoded string table from its two packed blocks
    static
    {
        String[] tempStrings = new String[16];
        int currentIndex = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = '\u000b';
        int position = -1;
        int key = 93;
        boolean lastBlock = false;
        while (true)
        {
            if (packed.length() == 0) break; // the string table was left empty
            position++;
            char[] chunk = packed.substring(position, position + chunkLength).toCharArray();
            int pos = 0;
            do
            {
                int mask;
                switch (pos % 7)
                {
                    case 0:
                        mask = 94;
                        break;
                    case 1:
                        mask = 58;
                        break;
                    case 2:
                        mask = 96;
                        break;
                    case 3:
                        mask = 30;
                        break;
                    case 4:
                        mask = 30;
                        break;
                    case 5:
                        mask = 102;
                        break;
                    default:
                        mask = 115;
                        break;
                }
                chunk[pos] = (char)(chunk[pos] ^ (key ^ mask));
                pos++;
            }
            while (pos < chunk.length);
            tempStrings[currentIndex++] = new String(chunk).intern();
            if ((position += chunkLength) < packedLength)
            {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastBlock)
                break;
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0002';
            position = -1;
            key = 6;
            lastBlock = true;
        }
        encodedStrings = tempStrings;
        decodedStrings = new String[16];
    }

    private final static Logger log = Logger.getLogger(decodeString(-683, 7107));
    private final static MpnSettings settings = Singleton.get(MpnSettings.class, log);

    public MpnSubscriptionManager(SessionSubscriptions pSubscriptions, SubscriptionRequest pSession) throws MetadataServiceException, MetadataInitException
    {
        devicesById = new ConcurrentHashMap<String, MpnDeviceInfo>();
        deviceStates = new LinkedHashMap<MpnDeviceInfo, Boolean>();

        subscriptions = pSubscriptions;
        session = pSession;

        Diagnostics credits = pSession.getMetadata();
        if (credits.isEnabledFor(SessionInfo.getUser(pSession.getSessionInfo())))
        {
            if (credits.isConnected())
                throttle = new ConnectedHandler(null);
            else
                throttle = new DisconnectedHandler(null);
        }
        else
            throttle = null;
    }

    public String getSessionId()
    {
        return subscriptions.getSessionId();
    }

    public SubscriptionRequest getSession()
    {
        return session;
    }

    public SessionInfo getSessionInfo()
    {
        return session.getSessionInfo();
    }

    public Diagnostics getSessionCredits()
    {
        return session.getMetadata();
    }

    public MpnDeviceInfo getDevice(String deviceId)
    {
        return devicesById.get(deviceId);
    }

    public void putDevice(String deviceId, MpnDeviceInfo deviceInfo)
    {
        devicesById.put(deviceId, deviceInfo);
    }

    public boolean isActive(MpnDeviceInfo deviceInfo)
    {
        boolean result = false;
        synchronized (deviceStates)
        {
            Boolean state = deviceStates.get(deviceInfo);
            result = state != null && state.booleanValue();
        }
        return result;
    }

    public void setDeviceState(MpnDeviceInfo deviceInfo, boolean active)
    {
        synchronized (deviceStates)
        {
            // evict the oldest entries while the cache is over its limit
            for (Iterator i = deviceStates.keySet().iterator(); deviceStates.size() > settings.maxDeviceStates; )
            {
                i.next();
                i.remove();
            }

            deviceStates.put(deviceInfo, Boolean.valueOf(active));
        }
    }

    public void subscribeAll(SubscriptionSetup setup) throws CacheException
    {
        for (Iterator groupIter = setup.groupIterator(); groupIter.hasNext();)
        {
            ItemGroup group = (ItemGroup)groupIter.next();
            assert group.isDetached();
            ItemGroup parent = subscriptions.findGroup(group);
            if (parent == null)
                throw new CacheException(decodeString(-676, 19212) + group.getId());
            if (parent.getLevel() == 0)
                throw new CacheException(decodeString(-674, 13966) + group.getId());
            for (Iterator subIter = parent.subscriptionIterator(); subIter.hasNext();)
            {
                Subscription child = (Subscription)subIter.next();
                group.addSubscription(new Subscription(child));
            }
        }
    }

    public SlotRegistry processSubscription(SubscriptionSetup setup) throws CacheException, RequestException, SessionException, MetadataServiceException, MetadataRequestException
    {
        SlotRegistry rc = null;
        for (Iterator i = setup.groupIterator(); i.hasNext();)
        {
            ItemGroup group = (ItemGroup)i.next();
            boolean published = false;
            try
            {
                if (throttle != null && (setup.isMultiItem() || setup.isExactKind()))
                {
                    throttle.acquire();
                    published = true;
                }
                boolean sent = false;
                TableDescriptor tables[] = null;
                if (throttle != null && setup.isMultiItem())
                    synchronized (subscriptions)
                    {
                        if (subscriptions.isClosed())
                        {
                            rc = subscriptions.getSlotRegistry();
                            return rc;
                        }
                        ItemGroup existing = subscriptions.findGroup(group);
                        if (existing == null)
                        {
                            subscriptions.reserveGroup(group);
                            sent = true;
                            tables = group.collectStates();
                        }
                    }
                if (tables != null)
                {
                    boolean flag = false;
                    try
                    {
                        getSessionCredits().notifyActivation(SessionInfo.getUser(getSessionInfo()), getSessionId(), tables);
                        group.setActive(true);
                    }
                    catch (MpnException mex)
                    {
                        RequestException rex = new RequestException(getSessionInfo(), mex.getMessage(), mex.getErrorCode());
                        rex.setGroup(group);
                        throw rex;
                    }
                    catch (CreditsException cex)
                    {
                        int code = cex.getClientErrorCode();
                        RequestException rex = new RequestException(getSessionInfo(), cex.getMessage(), code, cex.getClientErrorMsg());
                        rex.setGroup(group);
                        throw rex;
                    }
                    catch (NotificationException nex)
                    {
                        log.warn(decodeString(-679, 5233) + session.getName() + decodeString(-684, 9323) + nex.getMessage());
                        throw new SessionException(decodeString(-673, -31662) + nex.toString(), flag);
                    }
                    finally
                    {
                        // a reserved group that could not be notified is given back
                        if (!group.isActive())
                        {
                            assert sent;
                            synchronized (subscriptions)
                            {
                                subscriptions.releaseGroup(group);
                            }
                        }
                    }
                }
                ItemGroup oldGroup = null;
                synchronized (subscriptions)
                {
                    if (subscriptions.isClosed())
                    {
                        rc = subscriptions.getSlotRegistry();
                        return rc;
                    }
                    oldGroup = resolveSubscription(setup, group, sent);
                    if (oldGroup != null)
                    {
                        if (group.getSinks() != null)
                        {
                            ConnectionHandle dests[] = group.getSinks();
                            for (int j = dests.length - 1; j >= 0; j--)
                                subscriptions.dispatcher.release(dests[j], true);
                            group.setSinks((ConnectionHandle[]) null);
                        }
                        if (group.getSink() != null)
                            subscriptions.dispatcher.register(group.getSink(), false);
                    }
                    else
                    {
                        assert !sent;
                        log.debug(decodeString(-681, 12533) + getSessionId());
                    }
                }
                if (throttle != null && setup.isExactKind() && oldGroup != null)
                {
                    assert oldGroup.isActive();
                    boolean flag1 = false;
                    TableDescriptor tables1[] = oldGroup.collectStates();
                    try
                    {
                        getSessionCredits().notifyDeactivation(getSessionId(), tables1);
                        oldGroup.setActive(false);
                    }
                    catch (NotificationException nex)
                    {
                        log.warn(decodeString(-678, -94) + session.getName() + decodeString(-682, 9323) + nex.getMessage());
                        throw new SessionException(decodeString(-685, 28284) + nex.toString(), flag1);
                    }
                }
            }
            finally
            {
                if (published)
                    throttle.release();
            }
        }

        return null;
    }

    private ItemGroup resolveSubscription(SubscriptionSetup setup, ItemGroup group, boolean sent) throws CacheException, SessionException
    {
        ItemGroup rc = subscriptions.findGroup(group);
        if (!setup.isMultiItem())
        {
            if (rc == null)
                throw new CacheException(decodeString(-680, 7371) + setup.getModeName() + decodeString(-687, 8164) + group.getId());
            if (rc.getLevel() == 0)
                throw new CacheException(decodeString(-677, 32282) + setup.getModeName() + decodeString(-686, 3091) + group.getId());
            if (rc.getLimit() != null && group.getLimit() != null && rc.getLimit().intValue() != group.getLimit().intValue())
                return null;
        } else
        {
            if (rc == null)
            {
                assert !sent;
                group.initialize();
                group.setLabel(getSessionId());
                subscriptions.addGroup(group, sent);
                rc = group;
            } else
            if (sent)
            {
                assert rc == group;
                group.setLabel(getSessionId());
                subscriptions.addGroup(group, sent);
            } else
            {
                if (rc.getLevel() == 0)
                    return null;
                boolean sameLevel = rc.getLimit() != null && group.getLimit() != null && rc.getLimit().intValue() == group.getLimit().intValue();
                if (sameLevel)
                    return null;
                rc.setDescriptor(group.getDescriptor());
                rc.setLimit(group.getLimit());
                rc.setSink(group.getSink());
                subscriptions.refreshGroup(rc);
            }
            assert rc != null;
            assert rc.getLevel() != 0;
            assert rc.getLimit() == group.getLimit();
        }
        if (setup.isExactKind())
        {
            subscriptions.removeGroup(rc);
            return rc;
        }
        if (setup.isAliasKind())
        {
            subscriptions.mergeGroup(rc, group);
            return rc;
        }
        if (!setup.needsConnector())
            return rc;
        rc.setDescriptor(group.getDescriptor());
        rc.setLimit(group.getLimit());
        rc.setSink(group.getSink());
        subscriptions.reconfigureGroup(rc);
        return rc;
    }

    public void start() throws TaskQueueException
    {
        if (throttle != null)
            throttle.enqueue(new ShutdownTask(this));
    }

    public void runOnConnection(Runnable callback) throws TaskQueueException
    {
        if (throttle != null)
            throttle.enqueue(new RunnableAction(this, callback));
        else
            runCallback(callback);
    }

    private void runCallback(Runnable callback) throws TaskQueueException
    {
        try
        {
            getSessionCredits().notifySession(getSessionId());
        }
        catch (NotificationException nex)
        {
            log.warn(decodeString(-688, -19380) + session.getName() + decodeString(-682, 9323) + nex.getMessage());
        }
        catch (MetadataServiceException se)
        {
            log.error(decodeString(-675, 15615) + session.getName() + decodeString(-682, 9323) + se.getMessage() + "", se.getCause());
        }
        finally
        {
          if (callback != null)
            callback.run();
        }
    }

    static SessionSubscriptions getSubscriptionsOf(MpnSubscriptionManager mpnsubscriptionmanager)
    {
        return mpnsubscriptionmanager.subscriptions;
    }

    static SubscriptionRequest getSessionOf(MpnSubscriptionManager mpnsubscriptionmanager)
    {
        return mpnsubscriptionmanager.session;
    }

    static Logger getLog()
    {
        return log;
    }

    static void runCallbackOf(MpnSubscriptionManager mpnsubscriptionmanager, Runnable runnable) throws TaskQueueException
    {
        mpnsubscriptionmanager.runCallback(runnable);
    }

    // Decodes an encoded string constant on first use and caches it
    private static String decodeString(int id, int seed)
    {
        int index = (id ^ 0xfffffd58) & 0xffff;
        if (decodedStrings[index] == null)
        {
            if (encodedStrings[index] == null) return ""; // empty table
            char[] temp = encodedStrings[index].toCharArray();
            int key = decodeKeys[temp[0] & 0xff];
            int key_lo = (seed & 0xff) - key;
            if (key_lo < 0)
                key_lo += 256;
            int key_hi = ((seed & 0xffff) >>> 8) - key;
            if (key_hi < 0)
                key_hi += 256;
            for (int pos = 0; pos < temp.length; pos++)
            {
                if (pos % 2 == 0)
                {
                    temp[pos] = (char)(temp[pos] ^ key_lo);
                    key_lo = ((key_lo >>> 3 | key_lo << 5) ^ temp[pos]) & 0xff;
                }
                else
                {
                    temp[pos] = (char)(temp[pos] ^ key_hi);
                    key_hi = ((key_hi >>> 3 | key_hi << 5) ^ temp[pos]) & 0xff;
                }
            }
            decodedStrings[index] = new String(temp).intern();
        }
        return decodedStrings[index];
    }
}
