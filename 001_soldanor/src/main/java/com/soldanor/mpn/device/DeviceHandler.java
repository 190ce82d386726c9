/*
 * Keeps one device's live subscriptions as Listeners keyed by subscription id, each registered on
 * the registry's EventHub for every item of its subscription. An update becomes an ordered list of
 * field values. It is tested against the compiled trigger if there is one, and it fills the
 * subscription's format, which is queued on the PlatformHandler for the device's current
 * DeviceInfo. A matching trigger fires once; the listener then removes itself and saves the
 * subscription as Triggered.
 */
package com.soldanor.mpn.device;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.commons.compiler.CompileException;

import com.fasterxml.jackson.core.io.JsonStringEncoder;
import com.soldanor.init.Logger;
import com.soldanor.json.CallDepth;
import com.soldanor.mpn.platform.PlatformHandler;
import com.soldanor.mpn.registry.EventHub;
import com.soldanor.mpn.registry.ExpressionCallback;
import com.soldanor.mpn.registry.MpnRegistry;
import com.soldanor.mpndb.MpnDatabase;
import com.soldanor.mpndb.Transaction;
import com.soldanor.mpndb.enums.SubscriptionStatus;
import com.soldanor.mpndb.transport.AbstractDevice;
import com.soldanor.mpndb.transport.AbstractSubscription;
import com.soldanor.mpndb.transport.AbstractSubscriptionItem;
import com.soldanor.operations.DeviceInfo;

/**
 * One device served by this module: listens, on the registry's EventHub, to the items of the
 * device's active subscriptions and, for each update (or each one where the trigger expression
 * holds), sends the subscription's notification format, filled with the update's field values,
 * through the device's platform. A triggered subscription sends once, then is stored as Triggered
 * and stops.
 */
public class DeviceHandler {

    private static final Logger log = Logger.getLogger("soldanor.mpn.device");

    private final MpnRegistry registry;

    private final PlatformHandler platform;

    private final Map<String, Listener> subscriptions = new HashMap<String, Listener>();

    /**
     * Volatile, so onUpdate calls read the DeviceInfo last set by updateDevice without taking a
     * lock.
     */
    private volatile DeviceInfo info;

    private volatile long lastAccess;

    public DeviceHandler(MpnRegistry registry, AbstractDevice device, PlatformHandler platform)
    throws DeviceFailedException {
        // Refuses the device when no platform handler was given, or when the handler has no
        // service URL or does not list the application.
        if (platform == null || !platform.supportsApplication(device.getApplicationId())) {
            throw new DeviceFailedException("No " + device.getPlatformType() + " service for application "
                + device.getApplicationId());
        }
        this.registry = registry;
        this.platform = platform;
        this.info = new DeviceInfo(device);
    }

    public DeviceInfo getInfo() {
        return info;
    }

    public void touch(long ts) {
        lastAccess = ts;
    }

    /** Takes the device's new token after a stored change. */
    public void updateDevice(AbstractDevice device) {
        info = new DeviceInfo(device);
    }

    public void addSubscription(AbstractSubscription s) throws SubscriptionFailedException {
        // Built before the lock, so a trigger that does not compile throws
        // SubscriptionFailedException and leaves the map as it was.
        Listener l = new Listener(s);
        Listener old;
        synchronized (this) {
            old = subscriptions.put(s.getSubscriptionId(), l);
        }
        // The same id means replacement: the old listener is unregistered and its trigger released
        // before the new one starts, all outside the handler lock.
        if (old != null) {
            old.stop();
        }
        l.start();
    }

    public void updateSubscription(AbstractSubscription s) throws SubscriptionFailedException {
        addSubscription(s);
    }

    /** Stops the subscription; true when the device has none left. */
    public boolean removeSubscription(String subscriptionId) {
        Listener l;
        boolean empty;
        synchronized (this) {
            l = subscriptions.remove(subscriptionId);
            empty = subscriptions.isEmpty();
        }
        if (l != null) {
            l.stop();
        }
        return empty;
    }

    public void dispose() {
        List<Listener> all;
        synchronized (this) {
            // Copied and cleared under the lock, so that stop, which calls into the EventHub, runs
            // without holding it.
            all = new ArrayList<Listener>(subscriptions.values());
            subscriptions.clear();
        }
        for (Listener l : all) {
            l.stop();
        }
    }

    private class Listener implements EventHub.ItemListener {
        final String subscriptionId;
        final String adapterSet;
        final String dataAdapter;
        final List<String> items = new ArrayList<String>();
        final List<String> fields;
        final String format;
        final ExpressionCallback trigger;
        boolean done;

        Listener(AbstractSubscription s) throws SubscriptionFailedException {
            subscriptionId = s.getSubscriptionId();
            adapterSet = s.getAdapterSetName();
            dataAdapter = s.getDataAdapterName();
            for (AbstractSubscriptionItem item : s.getItems()) {
                items.add(item.getItemName());
            }
            fields = new ArrayList<String>(s.getFields());
            format = s.getNotificationFormat();
            if (s.getTriggerExpression() == null) {
                trigger = null;
                return;
            }
            // fields are the expression's String arguments f1..fn, in their order
            List<String> names = new ArrayList<String>();
            // For fields [bid, ask] the names are [f1, f2], and at update time args[0] and args[1]
            // carry the bid and ask values in that order.
            for (int i = 1; i <= fields.size(); i++) {
                names.add("f" + i);
            }
            try {
                trigger = registry.getExpressionCompiler().compile(
                    new CallDepth(s.getTriggerExpression()).apply(fields, names), names.toArray(new String[0]));
            } catch (CompileException e) {
                throw new SubscriptionFailedException("Trigger of subscription " + subscriptionId
                    + " does not compile: " + e.getMessage());
            }
        }

        void start() {
            for (String item : items) {
                // The same Listener instance is registered for every item, under the
                // subscription's adapter set and data adapter, so that stop can remove exactly
                // these registrations.
                registry.getEventHub().addListener(adapterSet, dataAdapter, item, this);
            }
        }

        void stop() {
            for (String item : items) {
                registry.getEventHub().removeListener(adapterSet, dataAdapter, item, this);
            }
            if (trigger != null) {
                trigger.release();
            }
        }

        @Override
        public void onUpdate(String item, Map<String, String> values) {
            String[] args = new String[fields.size()];
            List<String> quoted = new ArrayList<String>();
            for (int i = 0; i < args.length; i++) {
                // A field missing from the update gives the trigger a null argument and puts an
                // empty string into the filled format.
                args[i] = values.get(fields.get(i));
                // quoteAsString escapes the value for use inside a JSON string without adding the
                // surrounding quotes; for example, a value holding "Hi" in quotes becomes \"Hi\".
                quoted.add(args[i] == null ? "" : new String(JsonStringEncoder.getInstance().quoteAsString(args[i])));
            }
            synchronized (this) {
                // Checked and set under the listener's own lock, so that of two updates that
                // arrive together on a triggered subscription only one passes; without a trigger,
                // every update passes.
                if (done || (trigger != null && !trigger.matches(args))) {
                    return;
                }
                // True only for triggered subscriptions, which send once; plain subscriptions
                // leave it false and keep sending.
                done = trigger != null;
            }
            // The format is filled with the escaped values in field order and handed to the
            // platform's queue; the HTTP call happens later, on the platform's sender thread.
            platform.send(info, new CallDepth(format).apply(fields, quoted));
            if (done) {
                markTriggered();
            }
        }

        private void markTriggered() {
            // Removed first, so this listener stops hearing updates before the database is
            // touched.
            removeSubscription(subscriptionId);
            MpnDatabase db = registry.getDatabase();
            Transaction tx = null;
            try {
                tx = db.begin();
                AbstractSubscription s = db.getSubscription(tx, subscriptionId);
                // A subscription already deleted from the database is skipped, and the empty
                // transaction is still committed.
                if (s != null) {
                    Date now = new Date();
                    s.setStatus(SubscriptionStatus.Triggered);
                    s.setStatusChangeDate(now);
                    s.setTriggeredDate(now);
                    db.save(tx, s);
                }
                db.commit(tx);
            } catch (Exception e) {
                log.error("Subscription " + subscriptionId + " triggered but not stored as such: " + e.getMessage(), e);
                try {
                    db.rollback(tx);
                } catch (Exception ignored) {
                }
            }
        }
    }
}
