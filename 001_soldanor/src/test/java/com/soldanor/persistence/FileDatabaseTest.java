/*
 * Runs the file-backed MpnDatabase from FileStoreFactory over a JUnit temporary folder, with every
 * read and write inside a transaction from begin that ends in commit or rollback. Persistence is
 * checked by opening a second database over the same folder and reading what the first committed.
 * The tests cover devices, subscriptions and queued commands surviving that reopen, subscription
 * lookup by trigger, deletion, and the takeover of a device from a module whose last activity lies
 * before a deadline.
 */
package com.soldanor.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import com.soldanor.mpndb.MpnDatabase;
import com.soldanor.mpndb.Transaction;
import com.soldanor.mpndb.enums.CommandType;
import com.soldanor.mpndb.enums.PlatformType;
import com.soldanor.mpndb.enums.SubscriptionStatus;
import com.soldanor.mpndb.transport.AbstractDevice;
import com.soldanor.mpndb.transport.AbstractModule;
import com.soldanor.mpndb.transport.AbstractSubscription;
import com.soldanor.mpndb.transport.ParameterType;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileDatabaseTest {

    /**
     * JUnit gives each test a new empty folder here, so only a reopen within the same test sees
     * earlier commits.
     */
    @TempDir
    File dir;

    @Test
    void devicesSubscriptionsAndCommandsSurviveReopeningTheStore() throws Exception {
        MpnDatabase db = new FileStoreFactory().open(dir);
        Transaction tx = db.begin();
        AbstractModule module = db.createModule(tx);
        AbstractDevice device = db.createDevice(tx, module, PlatformType.Apple, "token-1", "app");
        // Two items go in, each with one entry in the two lists of zeros that follow; after the
        // reopen only the item names, in order, and the field list are checked.
        AbstractSubscription sub = db.createSubscription(tx, device, "DEMO", "QUOTES", "g1",
            Arrays.asList("item1", "item2"), Arrays.asList(0, 0), Arrays.asList(0L, 0L), "last_price",
            Arrays.asList("last_price"), "MERGE", "Double.parseDouble(${last_price}) > 10", "{\"aps\":{}}");
        // After the reopen, getNextCommand is expected to return this command, so queued commands
        // must be stored as well.
        db.sendCommand(tx, module, CommandType.startSubscription, device.getDeviceId(), sub.getSubscriptionId());
        db.commit(tx);

        // re-registration with a new token updates the stored device
        tx = db.begin();
        // Found by platform, token and app name, the device gets token-2 and is written back with
        // save; after the reopen token-1 finds nothing, and the same id holds token-2 and its one
        // subscription.
        AbstractDevice found = db.findDevices(tx, PlatformType.Apple, "token-1", "app").get(0);
        found.setDeviceToken("token-2");
        db.save(tx, found);
        db.commit(tx);

        // A second database over the same folder, opened while the first is still open, reads what
        // the two commits left there.
        MpnDatabase reopened = new FileStoreFactory().open(dir);
        tx = reopened.begin();
        assertTrue(reopened.findDevices(tx, PlatformType.Apple, "token-1", "app").isEmpty());
        AbstractDevice read = reopened.getDevice(tx, device.getDeviceId());
        assertEquals("token-2", read.getDeviceToken());
        assertEquals(1, read.getSubscriptions().size());
        AbstractSubscription readSub = reopened.getSubscription(tx, sub.getSubscriptionId());
        assertEquals(Arrays.asList("item1", "item2"), Arrays.asList(readSub.getItems().get(0).getItemName(),
            readSub.getItems().get(1).getItemName()));
        assertEquals(Collections.singletonList("last_price"), readSub.getFields());
        assertEquals(CommandType.startSubscription,
            reopened.getNextCommand(tx, reopened.getModule(tx, module.getModuleId())).getCommandType());
        // With the epoch as deadline no module is returned; the third test expects the call to
        // return a module whose last activity lies before the deadline.
        assertEquals(0, reopened.getActiveModules(tx, new Date(0)).size());
        reopened.rollback(tx);
    }

    @Test
    void coalescingMatchesTheTriggerAndDeletesRemoveSubscriptions() throws Exception {
        MpnDatabase db = new FileStoreFactory().open(dir);
        Transaction tx = db.begin();
        AbstractDevice device = db.createDevice(tx, db.createModule(tx), PlatformType.Google, "t", "app");
        AbstractSubscription plain = db.createSubscription(tx, device, "DEMO", "QUOTES", "g1",
            Collections.singletonList("item1"), Collections.singletonList(0), Collections.singletonList(0L), "f",
            Collections.singletonList("f"), "MERGE", null, "{}");
        db.commit(tx);

        tx = db.begin();
        AbstractDevice d = db.getDevice(tx, device.getDeviceId());
        // A null trigger matches the stored subscription, whose trigger is null, while the trigger
        // "true" finds nothing, so the trigger takes part in the match.
        assertEquals(plain, db.findSubscription(tx, d, "DEMO", "QUOTES", "g1", "f", null));
        assertNull(db.findSubscription(tx, d, "DEMO", "QUOTES", "g1", "f", "true"));
        assertTrue(db.findSubscriptions(tx, d, SubscriptionStatus.Triggered).isEmpty());
        // With a null status the list holds the one subscription created above; it is deleted and,
        // after the commit, reads back as null.
        db.delete(tx, db.findSubscriptions(tx, d, null).get(0));
        db.commit(tx);

        tx = db.begin();
        assertNull(db.getSubscription(tx, plain.getSubscriptionId()));
        db.rollback(tx);
        assertEquals(1024, db.getMaxLength(ParameterType.DEVICE_TOKEN));
        assertEquals(255, db.getMaxLength(ParameterType.FIELD));
    }
    @Test
    void aSecondStartTakesOverTheDevicesOfTheModuleGoneSilent() throws Exception {
        MpnDatabase first = new FileStoreFactory().open(dir);
        Transaction tx = first.begin();
        AbstractModule old = first.createModule(tx);
        AbstractDevice device = first.createDevice(tx, old, PlatformType.Google, "t", "app");
        first.commit(tx);

        MpnDatabase second = new FileStoreFactory().open(dir);
        tx = second.begin();
        AbstractModule current = second.createModule(tx);
        second.commit(tx);
        // The pause puts now at least 5 ms after anything stamped before it, so with the deadline
        // 2 ms before now, an old time t gives deadline ≥ t + 3 > t.
        Thread.sleep(5);
        tx = second.begin();
        AbstractModule self = second.getModule(tx, current.getModuleId());
        Date now = new Date();
        self.setLastActivity(now);
        // Storing the fresh activity keeps this module out of the list: its time equals now, which
        // is later than the deadline.
        second.updateModule(tx, self);
        Date deadline = new Date(now.getTime() - 2);
        List<AbstractModule> silent = second.getActiveModules(tx, deadline);
        assertEquals(1, silent.size());
        assertEquals(old.getModuleId(), silent.get(0).getModuleId());
        // The old module's one device moves to self; a new transaction then reads it back under
        // the current module's id.
        assertEquals(1, second.takeOverDevices(tx, silent.get(0), self, 10).size());
        second.commit(tx);

        tx = second.begin();
        assertEquals(current.getModuleId(), second.getDevice(tx, device.getDeviceId()).getModule().getModuleId());
        second.rollback(tx);
    }
}
