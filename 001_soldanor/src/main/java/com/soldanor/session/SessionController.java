package com.soldanor.session;

import com.soldanor.async2.ProcessorHandle2;
import com.soldanor.subscription.ErrorCode;
import com.soldanor.subscription.KeyNotFoundException;
import com.soldanor.core.ProtocolException;
import com.soldanor.core.RequestException;
import com.soldanor.core.Schemas;
import com.soldanor.client.SessionContext;
import com.soldanor.subscription.SubscriptionNotAllowedException;
import com.soldanor.subscription.SubscriptionSetup;
import com.soldanor.engine.SessionStateException;
import com.soldanor.session.api.ControlSession;
import com.soldanor.session.api.SessionFilters;
import com.soldanor.engine.api.SessionTable;
import com.soldanor.buffer.SlotRegistry;
import com.soldanor.engine.buffer.SlotRegistryFactory;
import com.soldanor.g.cache.CacheException;
import com.soldanor.g.cache.ItemGroup;
import com.soldanor.init.ConfigReader;
import com.soldanor.net.channel.Channel;
import com.soldanor.table.internal.AbstractPollingHandler;
import com.soldanor.table.internal.AbstractRequestHandler;
import com.soldanor.net.handler.AdapterException;
import com.soldanor.util.Diagnostics;
import com.soldanor.util.FormatException;
import com.soldanor.util.ItemEventListener;
import com.soldanor.util.Label;
import com.soldanor.util.LogHelper;
import com.soldanor.util.SafeString;
import com.soldanor.util.ServiceException;
import com.soldanor.timer.WorkerGroup;
import com.soldanor.http.StatusException;

import java.util.Iterator;

public class SessionController extends AbstractSessionHandler {

    private final SessionContext sessionContext;

    private static boolean debugEnabled;

    private final StateListener stateListener = new SessionStateListener(this, null);

    private final EventHandler eventHandler = new SessionEventHandler(this, null);

    private final BatchService updateHandler = new SessionBatchService(this, null);

    private static final String[] encodedStrings;

    private static final String[] decodedStrings;

    // Unpacks the encoded string table, then reads the configuration flag.
    static {
        String[] strings = new String[36];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '1';
        int position = -1;
        int seed = 76;
        boolean lastBlock = false;
        while (true) {
            if (packed.length() == 0) break; // the string table was left empty
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0: mask = 12; break;
                    case 1: mask = 123; break;
                    case 2: mask = 14; break;
                    case 3: mask = 23; break;
                    case 4: mask = 9; break;
                    case 5: mask = 112; break;
                    default: mask = 107; break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ mask));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0003';
            position = -1;
            seed = 16;
            lastBlock = true;
        }
        encodedStrings = strings;
        decodedStrings = new String[36];
        debugEnabled = ConfigReader.getFlag(decodeString(-15710, 262), "", false);
    }

    public SessionController() {
        this.sessionContext = null;
    }

    public SessionController(SessionContext sessionContext) {
        this.sessionContext = sessionContext;
    }

    @Override
    public StateListener getStateHandler() {
        return this.stateListener;
    }

    private boolean process(ItemEntry itemEntry) throws ServiceException, ProtocolException, StatusException, AbstractPollingHandler {
        if (itemEntry.error != null) {
            throw itemEntry.error;
        }
        SafeString clientParameter = itemEntry.request.getClientParameter();
        String requestName = itemEntry.request.getRequestName();
        assert clientParameter != null;
        String clientName;
        try {
            clientName = this.parseName(clientParameter, decodeString(-15694, 24571));
        } catch (FormatException ex) {
            throw new RequestException(requestName, decodeString(-15690, -8462) + ex.getMessage());
        }
        try {
            itemEntry.client = ClientState.clients.open(clientName, itemEntry.source);
            assert itemEntry.client != null;
            itemEntry.client.touch();
            ControlSession controlSession = itemEntry.client.getControlSession();
            this.checkOwner(itemEntry.origin.getOwner(), controlSession.getOwner());
            if (itemEntry.reporter != null) {
                itemEntry.reporter.attach(controlSession);
            }

            if (itemEntry.request.isOpen()) {
                if (itemEntry.reporter != null) {
                    itemEntry.reporter.begin(new Label(decodeString(-15700, 1265)), null);
                }

                this.registerSubscription(itemEntry, clientName);

                if (itemEntry.reporter != null) {
                    itemEntry.reporter.succeeded(requestName);
                    itemEntry.callback.complete();
                }
                return true;
            } else if (itemEntry.request.isClose()) {

                this.stopSubscription(itemEntry);

                if (itemEntry.reporter != null) {
                    itemEntry.reporter.succeeded(requestName);
                    itemEntry.callback.complete();
                }
                return true;
            } else if (itemEntry.request.isMessage()) {

                if (itemEntry.reporter != null) {
                    itemEntry.reporter.begin(new Label(decodeString(-15684, -25869)), null);
                }

                this.notifyClient(itemEntry);

                if (itemEntry.reporter != null) {
                    itemEntry.reporter.succeeded(requestName);
                    itemEntry.callback.complete();
                }
                return true;
            } else {
                assert itemEntry.request.isSubscription();
                itemEntry.request.apply(itemEntry.origin, itemEntry.client.getHandle());

                if (itemEntry.request.isUpdate()) {
                    return false;
                }

                itemEntry.client.getTable().update(itemEntry.request.getSetup());
                return false;
            }
        } catch (RequestException de) {
            throw de;
        } catch (ProtocolException e) {
            throw new RequestException(requestName, e);
        } catch (KeyNotFoundException nke) {
            assert itemEntry.request.isSubscription();
            String currentName = itemEntry.request.getRequestName();
            if (itemEntry.reporter != null) {
                assert nke.getItem() != null;
                itemEntry.client.getTable().fail(nke.getItem(), itemEntry.request.getSetup(), nke.getErrorCode());
                LogHelper.log(logger, decodeString(-15708, -3460) + nke.getMessage(), itemEntry.source.getLogTag());
                itemEntry.reporter.failed(currentName, nke.getErrorCode(), nke.getErrorCode().description);
                itemEntry.callback.abort();
                return true;
            }
            throw new ServiceException(decodeString(-15734, 11519) + nke.getMessage());
        } catch (SessionStateException ie) {
            String currentName = itemEntry.request.getRequestName();
            if (itemEntry.reporter != null) {
                if (itemEntry.request.isOpen()) {
                    LogHelper.trace(logger, ie.getDetail(), itemEntry.source.getLogTag());
                } else {
                    LogHelper.log(logger, ie.getDetail(), itemEntry.source.getLogTag());
                }
                itemEntry.reporter.failed(currentName, ie.isRecoverable());
                itemEntry.callback.abort();
                return true;
            }
            throw new ServiceException(decodeString(-15698, -32659));
        }
    }


    private boolean processResponse(ItemEntry itemEntry, ProcessorHandle2 processorHandle2) throws ResponseException, ServiceException, AbstractRequestHandler {
        String itemName = itemEntry.request.getRequestName();
        try {
            assert itemEntry.request.isSubscription();
            if (itemEntry.request.isUpdate()) {
                if (itemEntry.reporter == null) {
                    throw new ProtocolException(decodeString(-15686, -25235));
                }
                if (processorHandle2 == null) {
                    throw new ServiceException(decodeString(-15685, -10879));
                }
                this.forwardUpdate(itemEntry, processorHandle2);
                return false;
            }
            this.startSubscription(itemEntry);
            if (itemEntry.reporter != null) {
                itemEntry.reporter.succeeded(itemName);
                itemEntry.callback.complete();
            }
            return true;
        } catch (ProtocolException e) {
            assert !(e instanceof RequestException) || e.getRequestName() == itemName;
            if (itemEntry.reporter != null && itemEntry.reporter.isActive()) {
                logger.warn(decodeString(-15709, -26904) + e.getMessage() + "");
                itemEntry.reporter.failed(itemName, ErrorCode.PROTOCOL_ERROR, e.getMessage());
                itemEntry.callback.abort();
                return true;
            } else {
                throw new ResponseException(e);
            }
        } catch (AdapterException situation) {
            logger.error(situation.getMessage() + "", situation.getCause());
            if (itemEntry.reporter != null) {
                if (itemEntry.reporter.isActive()) {
                    itemEntry.reporter.failed(itemName, ErrorCode.ADAPTER_ERROR, situation.getMessage());
                    itemEntry.callback.abort();
                    return true;
                }
                String itemNameString = itemName != null ? decodeString(-15705, 16818) + itemName : decodeString(-15706, 22829);
                throw new ServiceException(decodeString(-15697, -6394) + itemNameString + decodeString(-15687, -29884) + situation.getMessage(),
                        false);
            }
            if (itemName != null) {
                throw new ServiceException(decodeString(-15711, 6895) + itemName + decodeString(-15703, -11663) + situation.getMessage(),
                        false);
            }
            throw new ServiceException(decodeString(-15681, 27885) + situation.getMessage(), false);
        } catch (KeyNotFoundException nke) {
            if (itemEntry.reporter != null) {
                LogHelper.log(logger, decodeString(-15707, 21151) + nke.getMessage(), itemEntry.source.getLogTag());
                itemEntry.reporter.failed(itemName, nke.getErrorCode(), nke.getErrorCode().description);
                itemEntry.callback.abort();
                return true;
            }
            throw new ServiceException(decodeString(-15701, -21795) + nke.getMessage());
        } catch (SessionStateException ie) {
            if (itemEntry.reporter != null) {
                LogHelper.log(logger, ie.getDetail(), itemEntry.source.getLogTag());
                assert !ie.isRecoverable();
                itemEntry.reporter.failed(itemName, false);
                itemEntry.callback.abort();
                return true;
            }
            throw new ServiceException(decodeString(-15736, 6396));
        } catch (CacheException ce) {
            if (itemEntry.reporter != null) {
                LogHelper.log(logger, ce.getMessage(), itemEntry.source.getLogTag());
                itemEntry.reporter.failed(itemName, ErrorCode.CACHE_ERROR, ce.getMessage());
                itemEntry.callback.abort();
                return true;
            }
            throw new ServiceException(decodeString(-15704, -12313));
        }
    }

    private void registerSubscription(ItemEntry itemEntry, String clientName) throws SessionStateException, AbstractPollingHandler {
        assert itemEntry.request.isOpen();
        ItemEventListener lock = Diagnostics.acquire(Diagnostics.root.getContext(), decodeString(-15682, -32419));

        Integer schemaId = itemEntry.request.getSchemaId();
        boolean acceptQualifier = itemEntry.request.isQualified();

        try {
            SlotRegistry registry;
            if (schemaId == null) {
                registry = SlotRegistryFactory.DEFAULT.newRegistry();
                LogHelper.log(logger, decodeString(-15693, 1414) + clientName, itemEntry.source.getLogTag());
            } else {
                String schemaString = SafeString.format(itemEntry.request.getSchema());
                registry = new SlotRegistry(Schemas.create(schemaId.intValue(), schemaString));
                LogHelper.log(logger, decodeString(-15688, 19780) + clientName + decodeString(-15702, -30609) + schemaId + "",
                        itemEntry.source.getLogTag());
            }

            boolean locked = ClientState.clients.lock(clientName, registry, true, acceptQualifier);
            if (!locked) {
                ClientState.clients.bind(clientName, (Channel) null);
                throw new SessionStateException(SessionFilters.LOCK_FAILED.getCode(), decodeString(-15683, -25333));
            }
        } finally {
            lock.release();
        }
    }


    private void startSubscription(ItemEntry itemEntry) throws CacheException, ServiceException, ProtocolException, KeyNotFoundException, SessionStateException, AdapterException, AbstractRequestHandler {
        assert itemEntry.request.isSubscription();
        assert itemEntry.client != null;
        String clientName = itemEntry.client.getName();

        LogHelper.log(logger, decodeString(-15699, -28404) + clientName, itemEntry.source.getLogTag());
        SessionTable table = itemEntry.client.getTable();
        WorkerGroup worker = WorkerGroup.currentWorker();
        try {
            if (ClientState.closing) {
                throw new SubscriptionNotAllowedException(decodeString(-15691, -24077), ErrorCode.INVALID_STATE);
            }

            assert !itemEntry.request.getSetup().isStarted();

            itemEntry.request.activate(itemEntry.origin, itemEntry.client.getHandle(), clientName, worker);

            SubscriptionSetup setup = itemEntry.request.getSetup();
            if (setup.isShared()) {
                table.register(setup);

                setup.bind(itemEntry.client.getHandle());
            }
        } catch (KeyNotFoundException nke) {
            if (itemEntry.reporter != null) {
                if (itemEntry.request.isClose()) {
                    assert false;
                    assert nke.getItem() == null;
                    table.fail(nke.getErrorCode());
                } else {
                    assert nke.getItem() != null;
                    table.fail(nke.getItem(), itemEntry.request.getSetup(), nke.getErrorCode());
                }
            }
            throw nke;
        }

        deliverMessage(itemEntry.request.getSetup(), table);
    }

    private void forwardUpdate(ItemEntry itemEntry, ProcessorHandle2 processorHandle2) throws ServiceException, ProtocolException, KeyNotFoundException, AdapterException, AbstractRequestHandler {
        if (!ClientState.active) {
            throw new SubscriptionNotAllowedException(decodeString(-15735, -25213), ErrorCode.NOT_ACTIVE);
        }
        if (itemEntry.request.getState().isDone()) {
            throw new ProtocolException(decodeString(-15712, 22887));
        }
        assert itemEntry.client != null;
        String clientName = itemEntry.client.getName();
        LogHelper.log(logger, decodeString(-15696, -11231) + clientName + decodeString(-15695, 22468), itemEntry.source.getLogTag());
        ProtocolUpdater.forward(itemEntry, processorHandle2, clientName);
    }


    private void stopSubscription(ItemEntry itemEntry) throws SessionStateException, AbstractPollingHandler {
        assert itemEntry.request.isClose();
        assert itemEntry.client != null;

        String clientName = itemEntry.client.getName();
        LogHelper.log(logger, decodeString(-15696, -11231) + clientName, itemEntry.source.getLogTag());

        SessionTable table = itemEntry.client.getTable();

        if (itemEntry.client.getControlSession().isExclusive()) {
            itemEntry.request.getTarget().detach();
        }
        table.unsubscribe(itemEntry.request.getTarget());
    }


    private void notifyClient(ItemEntry itemEntry) throws SessionStateException, AbstractPollingHandler {
        assert itemEntry.request.isMessage();
        assert itemEntry.client != null;

        String clientName = itemEntry.client.getName();
        LogHelper.log(logger, decodeString(-15692, 21294) + clientName, itemEntry.source.getLogTag());
        itemEntry.client.getTable().send(itemEntry.request.getMessage());
    }


    private void deliverMessage(SubscriptionSetup setup, SessionTable table) throws ProtocolException, CacheException, KeyNotFoundException, ServiceException, SessionStateException, AdapterException, AbstractRequestHandler {
        if (!setup.isSnapshotOnly() && !setup.hasItemGroups() && !setup.isDirect() && !setup.isShared()) {
            throw new ProtocolException(decodeString(-15689, -24525));
        }

        if (setup.hasItemGroups()) {
            Iterator iterator = setup.groupIterator();
            while (iterator.hasNext()) {
                ItemGroup group = (ItemGroup) iterator.next();
                assert !group.isClosed();
                if (!group.isHandled()) {
                    continue;
                }

                // handled items need a table able to take them
                if (!table.canHandleItems()) {
                    throw new ProtocolException(decodeString(-15733, -23812));
                }
            }
        }

        try {
            table.subscribe(setup);
        } catch (KeyNotFoundException nke) {
            assert nke.getItem() != null;
            table.fail(nke.getItem(), setup, nke.getErrorCode());
            throw nke;
        } catch (SessionStateException ie) {
            assert !ie.isRecoverable();
            if (!setup.isSnapshotOnly()) {
                table.fail(null, setup, ErrorCode.SESSION_CLOSED);
            }
            throw ie;
        }
    }

    static SessionContext getSessionContext(SessionController controller) {
        return controller.sessionContext;
    }

    static EventHandler getEventHandler(SessionController controller) {
        return controller.eventHandler;
    }


    static boolean handleRequest(SessionController controller, ItemEntry itemEntry) throws ServiceException, ProtocolException, StatusException, AbstractPollingHandler {
        return controller.process(itemEntry);
    }

    static BatchService getUpdateHandler(SessionController controller) {
        return controller.updateHandler;
    }

    static boolean isDebugEnabled() {
        return debugEnabled;
    }

    static boolean handleResponse(SessionController controller, ItemEntry itemEntry, ProcessorHandle2 processorHandle2) throws ResponseException, ServiceException, AbstractRequestHandler {
        return controller.processResponse(itemEntry, processorHandle2);
    }


    private static Exception asException(Exception exc) {
        return exc;
    }


    // Decodes and caches the string stored at the given id.
    private static String decodeString(int id, int key) {
        int index = (id ^ 0xffffc2ab) & 0xffff;
        if (decodedStrings[index] == null) {
            if (encodedStrings[index] == null) return ""; // empty table
            char[] t = encodedStrings[index].toCharArray();
            int i;
            switch (t[0] & 0xff) {
                case 0: i=40; break;
                case 1: i=93; break;
                case 2: i=240; break;
                case 3: i=139; break;
                case 4: i=155; break;
                case 5: i=59; break;
                case 6: i=68; break;
                case 7: i=73; break;
                case 8: i=200; break;
                case 9: i=49; break;
                case 10: i=89; break;
                case 11: i=8; break;
                case 12: i=190; break;
                case 13: i=28; break;
                case 14: i=85; break;
                case 15: i=248; break;
                case 16: i=143; break;
                case 17: i=21; break;
                case 18: i=149; break;
                case 19: i=131; break;
                case 20: i=166; break;
                case 21: i=55; break;
                case 22: i=141; break;
                case 23: i=158; break;
                case 24: i=84; break;
                case 25: i=124; break;
                case 26: i=105; break;
                case 27: i=79; break;
                case 28: i=154; break;
                case 29: i=60; break;
                case 30: i=135; break;
                case 31: i=214; break;
                case 32: i=211; break;
                case 33: i=123; break;
                case 34: i=176; break;
                case 35: i=104; break;
                case 36: i=130; break;
                case 37: i=202; break;
                case 38: i=63; break;
                case 39: i=119; break;
                case 40: i=242; break;
                case 41: i=228; break;
                case 42: i=199; break;
                case 43: i=46; break;
                case 44: i=34; break;
                case 45: i=136; break;
                case 46: i=97; break;
                case 47: i=243; break;
                case 48: i=0; break;
                case 49: i=13; break;
                case 50: i=156; break;
                case 51: i=22; break;
                case 52: i=30; break;
                case 53: i=125; break;
                case 54: i=101; break;
                case 55: i=188; break;
                case 56: i=144; break;
                case 57: i=26; break;
                case 58: i=39; break;
                case 59: i=255; break;
                case 60: i=205; break;
                case 61: i=160; break;
                case 62: i=227; break;
                case 63: i=191; break;
                case 64: i=3; break;
                case 65: i=162; break;
                case 66: i=193; break;
                case 67: i=67; break;
                case 68: i=32; break;
                case 69: i=43; break;
                case 70: i=76; break;
                case 71: i=82; break;
                case 72: i=237; break;
                case 73: i=91; break;
                case 74: i=217; break;
                case 75: i=14; break;
                case 76: i=27; break;
                case 77: i=71; break;
                case 78: i=58; break;
                case 79: i=133; break;
                case 80: i=174; break;
                case 81: i=167; break;
                case 82: i=140; break;
                case 83: i=216; break;
                case 84: i=226; break;
                case 85: i=69; break;
                case 86: i=111; break;
                case 87: i=11; break;
                case 88: i=6; break;
                case 89: i=225; break;
                case 90: i=148; break;
                case 91: i=83; break;
                case 92: i=151; break;
                case 93: i=45; break;
                case 94: i=42; break;
                case 95: i=209; break;
                case 96: i=175; break;
                case 97: i=65; break;
                case 98: i=194; break;
                case 99: i=24; break;
                case 100: i=250; break;
                case 101: i=54; break;
                case 102: i=198; break;
                case 103: i=219; break;
                case 104: i=66; break;
                case 105: i=233; break;
                case 106: i=218; break;
                case 107: i=51; break;
                case 108: i=118; break;
                case 109: i=146; break;
                case 110: i=165; break;
                case 111: i=178; break;
                case 112: i=116; break;
                case 113: i=210; break;
                case 114: i=72; break;
                case 115: i=117; break;
                case 116: i=74; break;
                case 117: i=195; break;
                case 118: i=251; break;
                case 119: i=57; break;
                case 120: i=187; break;
                case 121: i=157; break;
                case 122: i=106; break;
                case 123: i=9; break;
                case 124: i=161; break;
                case 125: i=221; break;
                case 126: i=201; break;
                case 127: i=25; break;
                case 128: i=168; break;
                case 129: i=33; break;
                case 130: i=172; break;
                case 131: i=186; break;
                case 132: i=61; break;
                case 133: i=163; break;
                case 134: i=247; break;
                case 135: i=38; break;
                case 136: i=197; break;
                case 137: i=215; break;
                case 138: i=95; break;
                case 139: i=50; break;
                case 140: i=75; break;
                case 141: i=231; break;
                case 142: i=88; break;
                case 143: i=185; break;
                case 144: i=108; break;
                case 145: i=120; break;
                case 146: i=87; break;
                case 147: i=137; break;
                case 148: i=220; break;
                case 149: i=44; break;
                case 150: i=122; break;
                case 151: i=208; break;
                case 152: i=98; break;
                case 153: i=249; break;
                case 154: i=48; break;
                case 155: i=16; break;
                case 156: i=100; break;
                case 157: i=177; break;
                case 158: i=142; break;
                case 159: i=4; break;
                case 160: i=203; break;
                case 161: i=12; break;
                case 162: i=184; break;
                case 163: i=47; break;
                case 164: i=37; break;
                case 165: i=224; break;
                case 166: i=213; break;
                case 167: i=244; break;
                case 168: i=128; break;
                case 169: i=189; break;
                case 170: i=31; break;
                case 171: i=180; break;
                case 172: i=229; break;
                case 173: i=35; break;
                case 174: i=129; break;
                case 175: i=81; break;
                case 176: i=53; break;
                case 177: i=134; break;
                case 178: i=179; break;
                case 179: i=52; break;
                case 180: i=86; break;
                case 181: i=181; break;
                case 182: i=18; break;
                case 183: i=78; break;
                case 184: i=253; break;
                case 185: i=138; break;
                case 186: i=102; break;
                case 187: i=241; break;
                case 188: i=113; break;
                case 189: i=159; break;
                case 190: i=56; break;
                case 191: i=236; break;
                case 192: i=245; break;
                case 193: i=223; break;
                case 194: i=153; break;
                case 195: i=206; break;
                case 196: i=1; break;
                case 197: i=252; break;
                case 198: i=29; break;
                case 199: i=64; break;
                case 200: i=145; break;
                case 201: i=114; break;
                case 202: i=182; break;
                case 203: i=132; break;
                case 204: i=164; break;
                case 205: i=99; break;
                case 206: i=204; break;
                case 207: i=239; break;
                case 208: i=232; break;
                case 209: i=147; break;
                case 210: i=77; break;
                case 211: i=171; break;
                case 212: i=5; break;
                case 213: i=212; break;
                case 214: i=121; break;
                case 215: i=103; break;
                case 216: i=234; break;
                case 217: i=235; break;
                case 218: i=170; break;
                case 219: i=23; break;
                case 220: i=115; break;
                case 221: i=110; break;
                case 222: i=126; break;
                case 223: i=107; break;
                case 224: i=7; break;
                case 225: i=96; break;
                case 226: i=70; break;
                case 227: i=150; break;
                case 228: i=62; break;
                case 229: i=15; break;
                case 230: i=112; break;
                case 231: i=192; break;
                case 232: i=17; break;
                case 233: i=20; break;
                case 234: i=127; break;
                case 235: i=80; break;
                case 236: i=152; break;
                case 237: i=94; break;
                case 238: i=222; break;
                case 239: i=90; break;
                case 240: i=207; break;
                case 241: i=10; break;
                case 242: i=254; break;
                case 243: i=19; break;
                case 244: i=183; break;
                case 245: i=230; break;
                case 246: i=173; break;
                case 247: i=246; break;
                case 248: i=2; break;
                case 249: i=109; break;
                case 250: i=238; break;
                case 251: i=92; break;
                case 252: i=196; break;
                case 253: i=169; break;
                case 254: i=41; break;
                default: i=36; break;
            }
            int even = (key & 0xff) - i;
            if (even < 0) {
                even += 256;
            }
            int odd = ((key & 0xffff) >>> 8) - i;
            if (odd < 0) {
                odd += 256;
            }
            for (int x = 0; x < t.length; x++) {
                if (x % 2 == 0) {
                    t[x] = (char) ((int) t[x] ^ even);
                    even = ((even >>> 3 | even << 5) ^ t[x]) & 0xff;
                } else {
                    t[x] = (char) ((int) t[x] ^ odd);
                    odd = ((odd >>> 3 | odd << 5) ^ t[x]) & 0xff;
                }
            }
            decodedStrings[index] = new String(t).intern();
        }
        return decodedStrings[index];
    }

}
